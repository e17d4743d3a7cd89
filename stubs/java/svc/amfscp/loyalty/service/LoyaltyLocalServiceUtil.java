package svc.amfscp.loyalty.service;

import com.liferay.portal.kernel.json.JSONArray;
import com.liferay.portal.kernel.json.JSONFactoryUtil;

import java.util.ArrayList;
import java.util.List;

import stubs.StubData;
import svc.amfscp.loyalty.dto.PolicyDto;

/**
 * Stand-in for the maker's loyalty service module: the policies of a user, by screen name, from
 * loyalty.json in the stand-ins' data folder.
 */
public class LoyaltyLocalServiceUtil {

	public static List<PolicyDto> getPolicyByUsername(String screenName) throws Exception {
		JSONArray policyNumbers =
			JSONFactoryUtil.createJSONObject(StubData.read("loyalty.json")).getJSONArray(screenName);
		List<PolicyDto> list = new ArrayList<>();
		for(int i=0; policyNumbers != null && i<policyNumbers.length(); i++) {
			list.add(new PolicyDto(policyNumbers.getString(i)));
		}
		return list;
	}

}
