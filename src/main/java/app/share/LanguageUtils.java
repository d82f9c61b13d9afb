package app.share;

import android.content.Context;

import java.util.Locale;

/**
 * The user's language: the language code sent to the server, and whether the app runs in
 * Chinese.
 */
public final class LanguageUtils {

    private LanguageUtils() {
    }

    /** The device language and country, "en_US" style, or the language alone without a country. */
    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "_" + country;
    }

    public static boolean isChinese(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale != null && "zh".equalsIgnoreCase(locale.getLanguage());
    }
}
