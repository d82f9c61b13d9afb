/*
 * Reads the saved language code from the content_preference store, with an empty-string default.
 * It uses either a lazily created static store or a fresh store for a given context.
 */
package app.share;

import android.content.Context;

public class LanguagePrefs {

    private static PrefStore prefs;
    private static PrefStore prefs()
    {
        if (prefs == null)
            prefs = new PrefStore(AppContext.getContext(),"content_preference");

        return prefs;
    }

    public static String getLanguageSelection()
    {
        return prefs().getString("language_select_value_v3","");
    }

    public static String getLanguageSelection(Context context)
    {
        return new PrefStore(context,"content_preference").getString("language_select_value_v3","");
    }
}
