package api.impl.amfscp;

import com.liferay.portal.kernel.json.JSONObject;

import stubs.StubData;

/**
 * Stand-in for the maker's delivery tracking API module: every delivery record of a policy for
 * one issue type ("e-Policy", "Hardcopy Policy", "Kartu Kesehatan"), from tracking.json in the
 * stand-ins' data folder.
 */
public class DeliveryTrackingApiUtil {

	public static JSONObject getTracking(String policyNo, String issueType) throws Exception {
		return StubData.answer("tracking.json", "Customer",
			record -> record.getString("policyNO").equals(policyNo)
				&& record.getString("issueTypeCD").equals(issueType));
	}

}
