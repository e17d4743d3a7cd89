/*
 * Wraps one policy-tracking lookup as a Callable so it can run on an executor thread. call()
 * builds a ServiceContext from the stored portlet request and pushes it onto that thread's
 * ServiceContextThreadLocal. It then delegates to PolicyTrackingUtil.getPolicyTracking with the
 * stored request, theme display and policy number.
 */
package web.amfscp.policytracking.thread;

import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.service.ServiceContextFactory;
import com.liferay.portal.kernel.service.ServiceContextThreadLocal;
import com.liferay.portal.kernel.theme.ThemeDisplay;

import java.util.concurrent.Callable;

import javax.portlet.PortletRequest;

import web.amfscp.policytracking.dto.PolicyTrackingDto;
import web.amfscp.policytracking.util.PolicyTrackingUtil;

public class TrackingThread implements Callable<PolicyTrackingDto> {
	
	private PortletRequest request;
	private ThemeDisplay td;
	private String policyNo;
	
	public TrackingThread(PortletRequest request, ThemeDisplay td, String policyNo){
		this.request = request;
		this.td = td;
		this.policyNo = policyNo;
	}

	@Override
	public PolicyTrackingDto call() throws Exception {
		ServiceContext serviceContext = ServiceContextFactory.getInstance(getClass().getName(), this.request);
        // The push happens inside call(), on the executor's thread, because thread-locals set on
        // the request thread are not visible there.
        ServiceContextThreadLocal.pushServiceContext(serviceContext);
        
		return PolicyTrackingUtil.getPolicyTracking(this.request, this.td, this.policyNo);
	}

}
