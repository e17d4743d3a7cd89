package api.common.amfscp.util;

import java.util.UUID;

import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;

/**
 * Stand-in for the maker's common API module: one random CSRF token per portlet session.
 */
public class CSRFValidationUtil {

	private static final String TOKEN = "CSRF_AUTH_TOKEN";

	public static String authToken(PortletRequest request) {
		PortletSession session = request.getPortletSession();
		String token = (String)session.getAttribute(TOKEN);
		if(token == null) {
			token = UUID.randomUUID().toString();
			session.setAttribute(TOKEN, token);
		}
		return token;
	}

}
