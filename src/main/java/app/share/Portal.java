/*
 * Holds one process-wide portal name. getInstance lazily creates an unknown_portal instance.
 * fromPortalName replaces the shared instance on every call. matchesPortal compares against
 * whichever instance is shared at the time rather than against the receiver.
 */
package app.share;

import android.text.TextUtils;

public class Portal {

    private static final String UNKNOWN_PORTAL = "unknown_portal";
    private static Portal instance;
    private String portalName;

    public static Portal getInstance () {
        if (instance == null)
            instance = new Portal(UNKNOWN_PORTAL);
        return instance;
    }

    /**
     * A null or empty name yields unknown_portal. References handed out earlier keep their old
     * name in toString.
     */
    public static Portal fromPortalName(String portalName){
        if (!TextUtils.isEmpty(portalName)) {
            instance = new Portal(portalName);
        } else {
            instance = new Portal(UNKNOWN_PORTAL);
        }

        return instance;
    }

    private Portal(String portalName) {
        this.portalName = portalName;
    }

    @Override
    public String toString() {
        return TextUtils.isEmpty(portalName) ? UNKNOWN_PORTAL : portalName;
    }

    public boolean matchesPortal(String portal){
        // The comparison ignores case, and null or empty input always gives false; after
        // fromPortalName("Home"), matchesPortal("home") is true.
        return !TextUtils.isEmpty(portal) && portal.equalsIgnoreCase(instance.portalName);
    }
}
