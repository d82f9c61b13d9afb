package app.share;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The name of a content language ("en", "pt-BR") in the language the app is shown in; "" for an
 * empty or unknown code.
 */
public final class LanguageNameUtils {

    private LanguageNameUtils() {
    }

    public static String getLanguageName(Context context, String code) {
        if (TextUtils.isEmpty(code)) {
            return "";
        }
        Locale display = context.getResources().getConfiguration().locale;
        Locale language = Locale.forLanguageTag(code.replace('_', '-'));
        String name = language.getDisplayLanguage(display != null ? display : Locale.getDefault());
        if (TextUtils.isEmpty(name) || name.equalsIgnoreCase(language.getLanguage())) {
            return "";
        }
        return name;
    }
}
