package api.common.amfscp.util;

import api.common.amfscp.exception.SecurityCheckException;

import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.WebKeys;

import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;

/**
 * Stand-in for the maker's common API module (the sign-in check): refuses a request whose user
 * is not signed in, as its theme display says, when signed-in users are required.
 */
public class SecurityHandlerUtil {

	public static void check(PortletRequest request, PortletResponse response, boolean signedInOnly)
		throws SecurityCheckException {
		ThemeDisplay themeDisplay = (ThemeDisplay)request.getAttribute(WebKeys.THEME_DISPLAY);
		if(signedInOnly && (themeDisplay == null || !themeDisplay.isSignedIn())) {
			throw new SecurityCheckException("User is not signed in");
		}
	}

}
