package app.share;

/**
 * A numeric server switch of Wi-Fi sharing: the band setting ("wifi_band_mult") a device reports
 * with the Wi-Fi network it shares on, 0 unless the server sets it.
 */
public final class FeatureSwitch2 {

    private FeatureSwitch2() {
    }

    public static int getValue() {
        return ConfigStore.getInt(AppContext.get(), "wifi_band_mult", 0);
    }
}
