package app.share;

import android.content.pm.PackageManager;

/**
 * Mars link settings chosen by the build flavour, as AuthApi chooses its base URL: RELEASE and
 * PRE have their own hosts and every other flavour uses the test host.
 */
public class MarsParamsImpl implements MarsParams {

    private static final int LONGLINK_PORT = 8081;
    private static final int SHORTLINK_PORT = 8080;

    @Override
    public String getLonglinkHost() {
        if (AppFlavor.localServer() != null) {
            return AppFlavor.localServer();
        }
        switch (AppFlavor.current()) {
            case RELEASE:
                return "api.chat.example";
            case PRE:
                return "api-pre.chat.example";
            default:
                return "203.0.113.10";
        }
    }

    @Override
    public int[] getLonglinkPort() {
        return new int[]{LONGLINK_PORT};
    }

    @Override
    public int getShortlinkPort() {
        return SHORTLINK_PORT;
    }

    /**
     * The app's version code, 0 when the package cannot be read.
     */
    @Override
    public int getClientVersion() {
        try {
            return AppContext.get().getPackageManager()
                    .getPackageInfo(AppContext.get().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    @Override
    public String toString() {
        return "MarsParams{" + getLonglinkHost() + ":" + LONGLINK_PORT + ", short " + SHORTLINK_PORT + "}";
    }
}
