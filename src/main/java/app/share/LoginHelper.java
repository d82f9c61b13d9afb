package app.share;

import android.content.Context;

/**
 * What follows a successful phone sign-in (or phone binding): the country it was made with becomes
 * the one the phone screens offer first, and the sign-in is reported with that country.
 */
public final class LoginHelper {

    private LoginHelper() {
    }

    public static void onLoginSuccess(Context context, CountryCode country) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        CountryStore.save(app, country);
        StatsReporter.onEvent(app, "login_success", country == null ? null : country.regionCode);
    }
}
