/*
 * Turns saved language codes into Locale objects and pushes one into a context's resources by
 * updating its configuration.
 */
package app.share;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

public class LocaleUtils {
    protected static Locale parseLocale(String locale) {
        // A code with exactly one hyphen splits into language and region, so pt-BR gives pt plus
        // BR. Any other count, such as a-b-c, keeps the whole string as the language.
        String[] splits = locale.split("-");
        if (splits.length == 2)
            return new Locale(splits[0], splits[1]);
        else
            return new Locale(locale);
    }

    @TargetApi(17)
    protected static void setLocale(Context context, String locale) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        Locale loc = parseLocale(locale);

        config.locale = loc;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(loc);
        }
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
