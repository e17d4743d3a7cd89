package stubs;

import com.liferay.portal.kernel.json.JSONArray;
import com.liferay.portal.kernel.json.JSONFactoryUtil;
import com.liferay.portal.kernel.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Predicate;

/**
 * Stand-in helper, not part of the module: reads the JSON data files of the stand-ins for the
 * maker's back-end modules from the folder named by the system property "amfscp.data" (default
 * stubs/data).
 */
public class StubData {

	public static String read(String file) throws Exception {
		return new String(Files.readAllBytes(
			Paths.get(System.getProperty("amfscp.data", "stubs/data"), file)), StandardCharsets.UTF_8);
	}

	/**
	 * The records of a data file that match, as the back end answers them: Body.status "1" with
	 * the records under Body.[customerKey].hasPolicyAccount, or status "0" when none match.
	 */
	public static JSONObject answer(String file, String customerKey, Predicate<JSONObject> match)
		throws Exception {
		JSONArray records = JSONFactoryUtil.createJSONArray(read(file));
		JSONArray found = JSONFactoryUtil.createJSONArray();
		for(int i=0; i<records.length(); i++) {
			if(match.test(records.getJSONObject(i))) {
				found.put(records.getJSONObject(i));
			}
		}
		JSONObject body = JSONFactoryUtil.createJSONObject();
		body.put("status", found.length() > 0 ? "1" : "0");
		body.put(customerKey, JSONFactoryUtil.createJSONObject().put("hasPolicyAccount", found));
		return JSONFactoryUtil.createJSONObject().put("Body", body);
	}

}
