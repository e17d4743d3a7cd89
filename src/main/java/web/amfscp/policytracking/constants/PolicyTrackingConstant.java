/*
 * Holds the string constants shared across the portlet: a date pattern, role and permission names,
 * and the tracking type codes. EmailTrackingDto and HardcopyPolicyDto stamp each mapped record
 * with the EMAIL and HARDCOPY_POLICY type codes.
 */
package web.amfscp.policytracking.constants;

/**
 * Kumpulan konstanta yang akan digunakan di seluruh aplikasi
 *
 */
public class PolicyTrackingConstant {

    /**
     * A pattern of two-digit day, short month name and four-digit year.
     */
    public static final String NEW_FORMAT_DATE                = "dd MMM yyyy";

    // PERMISSION - ROLE //
    public static final String ROLE_VIEW                      = "VIEW_POLICY_TRACKING";

    /**
     * Plain role and permission names, matched as exact strings wherever they are checked.
     */
    public static final String ROLE_ADMINISTRATOR             = "Administrator";
    public static final String ROLE_CUSTOMER                  = "Customer";
    public static final String PERMISSION_RESOURCES_NAME      = "policy.tracking";

    // ============ //
    // TYPE TRACKING//
    // ============ //
    // HARDCOPY POLICY//
    public static final String TRACKING_TYPE_HARDCOPY_POLICY  = "HARDCOPY_POLICY";
    // SMS//
    public static final String TRACKING_TYPE_SMS              = "SMS";
    // EMAIL//
    public static final String TRACKING_TYPE_EMAIL            = "EMAIL";
    // HEALTH CARD//
    public static final String TRACKING_TYPE_HEALTH_CARD      = "HEALTH_CARD";

}
