/*
 * Answers the FETCH_RESOURCE resource request with one policy's delivery tracking as JSON. After a
 * security check, isUserPolicy confirms that the requested policyNo belongs to the signed-in user.
 * A TrackingThread then runs on a single-thread executor, and this request waits for its
 * PolicyTrackingDto. The SMS, hard copy, health card and email parts are each written as a
 * presence flag plus their Gson form, next to the echoed policy number, plan code and plan name.
 * Any failure yields a body with status 500 and empty data.
 */
package web.amfscp.policytracking.resource;

import api.common.amfscp.util.GsonUtil;
import api.common.amfscp.util.SecurityHandlerUtil;

import com.liferay.portal.kernel.json.JSONFactoryUtil;
import com.liferay.portal.kernel.json.JSONObject;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCResourceCommand;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.PrintWriter;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.portlet.PortletException;
import javax.portlet.ResourceRequest;
import javax.portlet.ResourceResponse;

import org.osgi.service.component.annotations.Component;

import svc.amfscp.loyalty.dto.PolicyDto;
import svc.amfscp.loyalty.service.LoyaltyLocalServiceUtil;

import web.amfscp.policytracking.constants.MVCCommandNames;
import web.amfscp.policytracking.constants.PolicyTrackingPortletKeys;
import web.amfscp.policytracking.dto.PolicyTrackingDto;
import web.amfscp.policytracking.thread.TrackingThread;

@Component(
	immediate = true,
	property = {
		"javax.portlet.name=" + PolicyTrackingPortletKeys.POLICY_TRACKING_PORTLET,
		"mvc.command.name=" + MVCCommandNames.FETCH_RESOURCE
	},
	service = MVCResourceCommand.class
)
public class PolicyTrackingResource implements MVCResourceCommand {
	
	private static Log log = LogFactoryUtil.getLog(PolicyTrackingResource.class);

	@Override
	public boolean serveResource(ResourceRequest resourceRequest,
			ResourceResponse resourceResponse) throws PortletException {
		PrintWriter pw = null;
		
		try {
			
			log.info("==== Fetch Policy Tracking Start ====");
			
			resourceResponse.setContentType("application/json");
			pw = resourceResponse.getWriter();
			
			ThemeDisplay themeDisplay = (ThemeDisplay) 
				resourceRequest.getAttribute(WebKeys.THEME_DISPLAY);
			
			SecurityHandlerUtil.check(resourceRequest, resourceResponse, true);
			
			String policyNo = ParamUtil.getString(resourceRequest, "policyNo");
			String planCode = ParamUtil.getString(resourceRequest, "planCode");
			String planName = ParamUtil.getString(resourceRequest, "planName");
			log.info("policyNo : "+policyNo);
			log.info("planCode : "+planCode);
			log.info("planName : "+planName);
			
			// A blank policyNo, or one not in the user's list, throws here; the catch turns that
			// into the status 500 body.
			if(!isUserPolicy(themeDisplay, policyNo)) {
				throw new PortletException("Policy is not available for the current user");
			}
			
			// A new executor is made per request. shutdown right after submit still lets the
			// queued task finish and then frees its thread. ft.get() blocks until the result is
			// ready; an exception from the task arrives wrapped in ExecutionException and reaches
			// the catch below.
			ExecutorService executor = Executors.newSingleThreadExecutor();
			TrackingThread trd = new TrackingThread(resourceRequest, themeDisplay, policyNo);
			Future<PolicyTrackingDto> ft = executor.submit(trd);
			executor.shutdown();
			
			PolicyTrackingDto pt = ft.get();
			
			JSONObject obj = JSONFactoryUtil.createJSONObject();
			
			// Each flag lets the client tell which tracking parts exist; it is false when that
			// part of the DTO is null, as happens after a failed lookup.
			obj.put("flagSms", Validator.isNotNull(pt.getSmsTracking()));
			obj.put("smsTracking",
				JSONFactoryUtil.createJSONObject(GsonUtil.toJson(pt.getSmsTracking())));
			
			obj.put("flagHardcopy", Validator.isNotNull(pt.getHardcopyPolicy()));
			obj.put("hardCopy",
				JSONFactoryUtil.createJSONObject(GsonUtil.toJson(pt.getHardcopyPolicy())));
			
			obj.put("flagHealthCard", Validator.isNotNull(pt.getHealthCard()));
			obj.put("healthCard",
				JSONFactoryUtil.createJSONObject(GsonUtil.toJson(pt.getHealthCard())));
			
			obj.put("flagEmail", Validator.isNotNull(pt.getEmailTracking()));
			obj.put("emailTracking",
				JSONFactoryUtil.createJSONObject(GsonUtil.toJson(pt.getEmailTracking())));
			
			obj.put("policyNo", policyNo);
			obj.put("planCode", planCode);
			obj.put("planName", planName);
			
			JSONObject jsonResponse = JSONFactoryUtil.createJSONObject();

			jsonResponse.put("data", obj);
			// The status goes only into the JSON body as 200 or 500; the HTTP status of the
			// response is not set here.
			jsonResponse.put("status", 200);
			
			pw.println(jsonResponse.toString());
			
			log.info("==== Fetch Policy Tracking End ====");
			
		} catch (Exception e) {
			log.error("Error While Fetch Policy Tracking : "+e.getLocalizedMessage());
			
			JSONObject jsonResponse = JSONFactoryUtil.createJSONObject();
			jsonResponse.put("data", JSONFactoryUtil.createJSONObject());
			jsonResponse.put("status", 500);
			
			pw.println(jsonResponse.toString());
			
			return true;
		} finally {
			// Runs after either branch has written its body, so the writer is flushed and closed
			// whether the request succeeded or failed.
			pw.flush();
			pw.close();
		}

		return false;
	}

	// Reloads the user's policy list by screen name and matches by exact string equality; a blank
	// policyNo returns false without a lookup.
	private boolean isUserPolicy(ThemeDisplay themeDisplay, String policyNo) throws Exception {
		if(Validator.isNull(policyNo)) {
			return false;
		}
		List<PolicyDto> policies =
			LoyaltyLocalServiceUtil.getPolicyByUsername(themeDisplay.getUser().getScreenName());
		for(PolicyDto policy : policies) {
			if(policyNo.equals(policy.getPolicyNumber())) {
				return true;
			}
		}
		return false;
	}

}
