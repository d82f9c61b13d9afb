package app.share;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.EnumMap;
import java.util.Map;

/**
 * Keeps the newest offer of this app in another version that this phone has heard of (from a
 * peer, the server or a running transfer) and the dispatchers that look for such offers.
 */
public final class UpgradeCenter {

    private static volatile UpgradeTask localTask;
    private static final Map<ShareTypes.ConnectionKind, ShareTypes.ShareDispatcher> dispatchers =
            new EnumMap<ShareTypes.ConnectionKind, ShareTypes.ShareDispatcher>(ShareTypes.ConnectionKind.class);

    private UpgradeCenter() {
    }

    /**
     * The newest offer kept so far, or null.
     */
    public static UpgradeTask getLocalTask() {
        return localTask;
    }

    public static synchronized ShareTypes.ShareDispatcher getDispatcher(ShareTypes.ConnectionKind kind) {
        ShareTypes.ShareDispatcher dispatcher = dispatchers.get(kind);
        if (dispatcher == null) {
            dispatcher = new Dispatcher(kind);
            dispatchers.put(kind, dispatcher);
        }
        return dispatcher;
    }

    private static long installedVersion() {
        try {
            Context context = AppContext.get();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * Accepts a source only when it can run a newer version than this phone: for a peer, one
     * that is reachable and runs a newer version. A dispatched offer replaces the kept one when it
     * is newer.
     */
    private static final class Dispatcher implements ShareTypes.ShareDispatcher {
        private final ShareTypes.ConnectionKind kind;

        Dispatcher(ShareTypes.ConnectionKind kind) {
            this.kind = kind;
        }

        @Override
        public boolean accept(Object object) {
            if (kind == ShareTypes.ConnectionKind.Peer) {
                if (!(object instanceof AppConfig)) {
                    return false;
                }
                AppConfig peer = (AppConfig) object;
                return peer.isPeerReady() && peer.appVersion > installedVersion();
            }
            return object != null;
        }

        @Override
        public UpgradeTask create(ShareTypes.ShareRequestSource request) {
            return request != null ? request.get() : null;
        }

        @Override
        public void dispatch(UpgradeTask task) {
            if (task == null) {
                return;
            }
            synchronized (UpgradeCenter.class) {
                if (task.isNewerThan(localTask)) {
                    localTask = task;
                    Logger.info("UpgradeCenter", "upgrade offer from " + task.kind + ": version " + task.appVersion);
                }
            }
        }
    }
}
