/*
 * Keeps upgrade state in the "upgrade_setting" preference store: online and peer upgrade info
 * strings and the last online check time. Each static accessor builds a fresh instance on the
 * application context, so callers hold no instance.
 */
package app.share;

import android.content.Context;

public class UpgradeSettings extends PrefStore {
	
	UpgradeSettings(Context context) {
		super(context, "upgrade_setting");
	}

	static String getOnlineUpgradeInfo() {
		return new UpgradeSettings(AppContext.get()).getString("online_upgrade_info");
	}
	
	static void setOnlineUpgradeInfo(String info) {
		new UpgradeSettings(AppContext.get()).putString("online_upgrade_info", info);
	}

	static String getPeerUpgradeInfo() {
		return new UpgradeSettings(AppContext.get()).getString("peer_upgrade_info");
	}
	
	static void setPeerUpgradeInfo(String info) {
		new UpgradeSettings(AppContext.get()).putString("peer_upgrade_info", info);
	}

	/**
	 * Returns 0 when no check time has been saved.
	 */
	static long getLastOnlineCheckTime() {
		return new UpgradeSettings(AppContext.get()).getLong("last_online_check_time",
				0L);
	}

	static void setLastOnlineCheckTime(long time) {
		new UpgradeSettings(AppContext.get()).putLong("last_online_check_time", time);
	}
}
