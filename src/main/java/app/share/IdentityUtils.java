/*
 * Returns the status text that the NetworkStatus singleton reports for the application context.
 */
package app.share;

public class IdentityUtils {
    public static String getIdentity() {
        return NetworkStatus.getInstance(AppContext.getContext()).getStatusText();
    }
}
