package api.impl.amfscp;

import com.liferay.portal.kernel.json.JSONObject;

import stubs.StubData;

/**
 * Stand-in for the maker's EIP API module: the policy details answer for a policy number, from
 * the records of policies.json in the stand-ins' data folder.
 */
public class EIPImplApiUtil {

	public static JSONObject getPolicyDetails(String policyNo) throws Exception {
		return StubData.answer("policies.json", "IcAx_AXAAsiaCustomer_Type",
			policy -> policy.getString("policyNO").equals(policyNo));
	}

}
