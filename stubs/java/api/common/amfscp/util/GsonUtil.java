package api.common.amfscp.util;

import com.google.gson.Gson;

/**
 * Stand-in for the maker's common API module: JSON text of an object through Gson; null gives an
 * empty JSON object.
 */
public class GsonUtil {

	private static final Gson GSON = new Gson();

	public static String toJson(Object object) {
		return object == null ? "{}" : GSON.toJson(object);
	}

}
