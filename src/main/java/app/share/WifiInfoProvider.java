/*
 * Registers a PeerConfigLoader.Provider that describes this device using the signed-in account and
 * the current Wi-Fi connection. Nothing is cached: every getter reads AccountManager, WifiManager
 * or FeatureSwitch2 at the moment it is called, so the answers follow sign-in and network changes.
 */
package app.share;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

public class WifiInfoProvider {

    public static void installWifiProvider() {
        PeerConfigLoader.setProvider(new PeerConfigLoader.Provider() {
            @Override
            public String getDeviceName() {
                UserProfile account = AccountManager.getInstance().getAccount();
                if (account != null && !TextUtils.isEmpty(account.getNickname())) {
                    // The nickname is cut to at most 18 chars: a 25-char name keeps its first 18,
                    // and a 10-char name is unchanged. With no account or no nickname, a fixed
                    // default name is used instead.
                    return account.getNickname().substring(0, Math.min(account.getNickname().length(), 18));
                }
                return "DemoApp_Lite";
            }

            @Override
            public int getMode() {
                return 1;
            }

            @Override
            public String getIcon() {
                return null;
            }

            @Override
            public String getUserId() {
                // The String form of the current uid, read again on each call.
                return String.valueOf(AccountManager.getInstance().getUid());
            }

            @Override
            public AppConfig.WifiEntry getWifiInfo() {
                return currentWifi();
            }

            @Override
            public String getExtra() {
                return "";
            }

            private AppConfig.WifiEntry currentWifi() {
                WifiManager wifiManager = (WifiManager) AppContext.get().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // Returns null when there is no connection info, when the SSID is empty, or when
                // networkId is -1. Otherwise only the SSID and the current FeatureSwitch2 value
                // are filled in.
                if (wifiInfo == null) {
                    return null;
                }
                String ssid = wifiInfo.getSSID();

                int networkId = wifiInfo.getNetworkId();
                if (TextUtils.isEmpty(ssid) || networkId == -1) {
                    return null;
                }

                AppConfig.WifiEntry saveWifi = new AppConfig.WifiEntry();
                saveWifi.ssid = ssid;
                int banbandMult = FeatureSwitch2.getValue();
                saveWifi.bandMult = banbandMult;
                return saveWifi;
            }

        });
    }
}
