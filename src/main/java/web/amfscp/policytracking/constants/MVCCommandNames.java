package web.amfscp.policytracking.constants;

/**
 * Kumpulan MVCCommand ID untuk ActionURL di aplikasi
 *
 */
public class MVCCommandNames {

    /**
     * View page path; the leading slash makes it relative to the portlet's root.
     */
    public static final String JSP_VIEW                        = "/view.jsp";

    // SERVE RESOURCE//
    public static final String FETCH_RESOURCE                  = "/fetch";
}
