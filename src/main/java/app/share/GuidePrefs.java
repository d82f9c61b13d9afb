/*
 * Reads and writes two boolean guide flags, building a new PrefStore from the application context
 * on each call rather than using the inherited cached store. The QR code guide defaults to true,
 * so it shows until it is turned off. The toolbar guide defaults to false, so it stays hidden
 * until it is turned on.
 */
package app.share;

/**
 * Manage the shared preferences
 * 
 */
public class GuidePrefs extends PrefsStore {
    /**
     * Held only in memory, so the value is lost when the process ends.
     */
    private static long guideTime;


    public static void setGuideTime(long guideTime) {
        GuidePrefs.guideTime = guideTime;
    }

    public static boolean shouldShowQrcodeGuide() {
        PrefStore prefs = new PrefStore(AppContext.get());
        return prefs.getBoolean("trans_show_qrcode_guide", true);
    }

    public static void setShouldShowQrcodeGuide(boolean shouldShowQrcode) {
        PrefStore prefs = new PrefStore(AppContext.get());
        prefs.putBoolean("trans_show_qrcode_guide", shouldShowQrcode);
    }

    public static void setShouldShowToolbarGuide(boolean shouldShowToolbarGuide) {
        PrefStore prefs = new PrefStore(AppContext.get());
        prefs.putBoolean("key_show_toolbar_guide", shouldShowToolbarGuide);
    }

    public static boolean shouldShowToolbarGuide() {
        PrefStore prefs = new PrefStore(AppContext.get());
        return prefs.getBoolean("key_show_toolbar_guide", false);
    }

}
