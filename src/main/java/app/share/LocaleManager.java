/*
 * Applies the user's saved language to Android contexts along two paths split at API 25. On later
 * versions, wrapContext returns a new context built from a configuration that carries the saved
 * locale. On API 25 and below, applyLocaleLegacy rewrites the given context's resources in place
 * through LocaleUtils. An empty saved selection leaves the context untouched on both paths.
 */
package app.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocaleManager {

    private static Map<String, String> languageCache = new LinkedHashMap<>();
    private static String language;
    public static Locale currentLocale;
    private static final List<String> supportedLanguages = Arrays.asList(
            new String[]{"en", "in", "ar", "fa", "hi", "ru", "fr", "es", "pt-BR", "pt-PT", "mr",
                    "ms", "th", "tr", "ta", "uk", "bn", "te", "kn", "de", "zh-CN", "zh-HK", "zh-TW",
                    "pa", "vi", "ur", "cs", "it", "bg", "fi", "pl", "ro", "et", "ko", "ml", "el",
                    "hu", "sk", "hr", "sr", "iw", "lv", "fi", "lt", "sl"});


    /**
     * The first read is kept in a static field for the life of the process, even when it is empty,
     * so later changes to the preference are not seen here.
     */
    public static String getLanguage() {
        if (language == null) {
            language = LanguagePrefs.getLanguageSelection();
        }
        return language;
    }


    @SuppressLint("NewApi")
    public static Context wrapContext(Context context) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            return context;
        }
        // Reads the preference through the given context on every call instead of using the value
        // cached by getLanguage.
        String lang = LanguagePrefs.getLanguageSelection(context);
        if (TextUtils.isEmpty(lang)) {
            return context;
        }
        Locale locale = LocaleUtils.parseLocale(lang);


        Configuration config = context.getResources().getConfiguration();
        config.setLocale(locale);
        Context ctx = context.createConfigurationContext(config);
        return ctx;
    }

    public static void applyLocaleLegacy(Context context) {
        // Newer versions get the locale through wrapContext instead
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            return;
        } else {
            applySavedLocale(context);
        }
    }

    public static void applySavedLocale(Context context) {
        String saved = getLanguage();

        if (TextUtils.isEmpty(saved)) return;

        LocaleUtils.setLocale(context, saved);
    }
}
