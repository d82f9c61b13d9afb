package app.share;

import android.content.Context;

/**
 * The country last chosen on the phone sign-in screens, kept in the "country_store" preferences
 * (region code, dial code and name).
 */
public final class CountryStore {
    private static final String NAME = "country_store";

    private CountryStore() {
    }

    public static void save(Context context, CountryCode country) {
        if (country == null) {
            return;
        }
        PrefStore store = new PrefStore(context, NAME);
        store.putString("region_code", country.regionCode);
        store.putString("dial_code", country.dialCode);
        store.putString("name", country.name);
    }

    public static void saveCountry(Context context, CountryCode country) {
        save(context, country);
    }

    /** The saved country, or null when none was saved. */
    public static CountryCode getCached(Context context) {
        PrefStore store = new PrefStore(context, NAME);
        if (!store.contains("dial_code")) {
            return null;
        }
        CountryCode country = new CountryCode();
        country.regionCode = store.getString("region_code");
        country.dialCode = store.getString("dial_code");
        country.name = store.getString("name");
        return country;
    }

    public static CountryCode getSavedCountry(Context context) {
        return getCached(context);
    }
}
