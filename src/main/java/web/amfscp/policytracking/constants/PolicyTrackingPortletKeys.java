/*
 * Holds this portlet's key as a single public constant.
 */
package web.amfscp.policytracking.constants;

/**
 * Kumpulan PortletKey aplikasi
 *
 */
public class PolicyTrackingPortletKeys {

    public static final String POLICY_TRACKING_PORTLET = "policy_tracking_portlet";
}
