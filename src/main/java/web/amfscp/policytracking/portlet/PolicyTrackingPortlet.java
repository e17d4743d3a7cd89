/*
 * Prepares the policy tracking view. On a plain render, meaning no mvcRenderCommandName, it runs a
 * security check and loads the signed-in user's policies by screen name. It then asks the
 * policy-details call for each policy and builds a list of policy number, plan code and plan name.
 * That list, a CSRF auth token and the requested policyNo are set as request attributes before
 * MVCPortlet renders. doView then includes either the configured view template or a path from the
 * mvcPath request attribute.
 */
package web.amfscp.policytracking.portlet;

import api.common.amfscp.exception.SecurityCheckException;
import api.common.amfscp.util.CSRFValidationUtil;
import api.common.amfscp.util.SecurityHandlerUtil;
import api.impl.amfscp.EIPImplApiUtil;
import api.impl.amfscp.constants.ClaimSubmissionConstants;

import com.liferay.portal.kernel.json.JSONArray;
import com.liferay.portal.kernel.json.JSONObject;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCPortlet;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.portlet.Portlet;
import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.osgi.service.component.annotations.Component;

import svc.amfs.product.model.Product;
import svc.amfs.product.service.ProductLocalServiceUtil;
import svc.amfscp.loyalty.dto.PolicyDto;
import svc.amfscp.loyalty.service.LoyaltyLocalServiceUtil;

import web.amfscp.policytracking.constants.MVCCommandNames;
import web.amfscp.policytracking.constants.PolicyTrackingPortletKeys;
import web.amfscp.policytracking.dto.ListPolicyDto;

@Component(immediate = true, property = {
		"com.liferay.portlet.display-category=AMFSCP Policy Tracking",
		"com.liferay.portlet.instanceable=true",
		"javax.portlet.display-name=Policy Tracking",
		"javax.portlet.init-param.template-path=/",
		"javax.portlet.init-param.view-template=" + MVCCommandNames.JSP_VIEW,
		"javax.portlet.name=" + PolicyTrackingPortletKeys.POLICY_TRACKING_PORTLET,
		"javax.portlet.resource-bundle=content.Language",
		"javax.portlet.security-role-ref=power-user,user",
		"javax.portlet.version=3.0" 
	}, service = Portlet.class)
public class PolicyTrackingPortlet extends MVCPortlet {

	private static Log log = LogFactoryUtil.getLog(PolicyTrackingPortlet.class);
	// Request parameter read for a preselected policy; its value goes back to the view unchanged
	// as the "policyNo" attribute.
	private static String fieldPolicyNo = "policyNo";
	
	@Override
	public void render(RenderRequest renderRequest,
			RenderResponse renderResponse) throws IOException, PortletException {
		try {
			
			String mvcRenderCommandName = 
					ParamUtil.getString(renderRequest, "mvcRenderCommandName");
	
			// Only the default view is prepared here; when a render command is named, no
			// attributes are set and super.render alone handles the request.
			if(Validator.isNull(mvcRenderCommandName)){
				
				// Runs before any data is loaded; if it throws, the outer catch logs the error and
				// control goes straight to super.render with none of the attributes set.
				SecurityHandlerUtil.check(renderRequest, renderResponse, true);
				
				ThemeDisplay themeDisplay = 
						(ThemeDisplay)renderRequest.getAttribute(WebKeys.THEME_DISPLAY);
				String authToken = CSRFValidationUtil.authToken(renderRequest);
				String policyNo = ParamUtil.getString(renderRequest, fieldPolicyNo);
				
				List<ListPolicyDto> listPolicies = new ArrayList<ListPolicyDto>();
				
				Set<String> statusClaim = ClaimSubmissionConstants.STATUS_POLICY;
				List<PolicyDto> list = LoyaltyLocalServiceUtil.getPolicyByUsername(themeDisplay.getUser().getScreenName());
				
				if(!list.isEmpty()){
					for(int i=0; i<list.size(); i++){
						// Any exception while loading one policy is logged and drops only that
						// entry, so listPolicy can be shorter than the user's policy list.
						try {
							
							JSONObject response = EIPImplApiUtil.getPolicyDetails(list.get(i).getPolicyNumber());
							
							// Only a Body status of "1" adds a list entry; any other status skips
							// the policy without a log line.
							if(response.getJSONObject("Body").getString("status").equals("1")){
								
								JSONObject policy =  response.getJSONObject("Body").getJSONObject("IcAx_AXAAsiaCustomer_Type");
								JSONArray listPolicy = policy.getJSONArray("hasPolicyAccount");
								
								JSONArray listPolicyProduct = listPolicy.getJSONObject(0).getJSONArray("isAssociatedWithLifeInsuranceProduct");
								
								String status = listPolicy.getJSONObject(0).getString("policyStatusCD").trim();
		
								// Takes the text between the first "[" and "]", e.g. "Inforce
								// [Premium Paying]" gives "Premium Paying" and then
								// "Premium_Paying". A status without brackets makes substring(0,
								// -1) throw, which drops this policy through the inner catch.
								String subStatus = status.substring(status.indexOf("[")+1,status.indexOf("]"));
								subStatus = subStatus.replaceAll(" ", "_");
								
									String planCd = listPolicyProduct.getJSONObject(0).getString("planCd").trim();
									// The plan name comes from the website name of the first
									// product with this plan code; with no match it falls back to
									// the response's insuranceProductRk.
									List<Product> listPro = ProductLocalServiceUtil.getProductByPlanCode(planCd);
									
									String insuranceProduct = "";
									
									if(!listPro.isEmpty()){
										insuranceProduct = listPro.get(0).getProductNameAtWebsite();
									}else{
										insuranceProduct = listPolicyProduct.getJSONObject(0).getString("insuranceProductRk").trim();
	
									}
									ListPolicyDto dto = new ListPolicyDto();
									dto.setPolicyNo(list.get(i).getPolicyNumber());
									dto.setPlanCode(planCd);
									dto.setPlanName(insuranceProduct);
									
									listPolicies.add(dto);
							}
							
						} catch(Exception e) {
							log.error("Failed while load policy "+list.get(i).getPolicyNumber()+", error:"+e.getMessage());
						}
					}
				}
	
				
				renderRequest.setAttribute("authToken", authToken);
				renderRequest.setAttribute("listPolicy", listPolicies);
				renderRequest.setAttribute("policyNo", policyNo);
			}
		} catch(Exception e) {
			// Errors are only logged; rendering still goes on through super.render with whatever
			// attributes were set before the failure.
			log.error("Failed while render policy tracking, error:"+e.getMessage());
			
			if(e instanceof SecurityCheckException) {
			}
		} 
		super.render(renderRequest, renderResponse);
	}
	
	@Override
	public void doView(RenderRequest renderRequest, RenderResponse renderResponse)
			throws IOException, PortletException {
		
		// "view-template" is the init parameter set from MVCCommandNames.JSP_VIEW in the component
		// properties; a non-null mvcPath request attribute replaces it and must be a String, or
		// the cast throws.
		String mvcPath = getInitParameter("view-template");
		Object newMvcPath = renderRequest.getAttribute("mvcPath");
		
		if (newMvcPath != null) {
			mvcPath = (String) newMvcPath;
		}
		
		super.include(mvcPath, renderRequest, renderResponse);
	}

}
