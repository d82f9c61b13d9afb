package app.share;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Countries for phone sign-in (region, localized name, calling code from libphonenumber), the country
 * the phone is in, and whether content languages can be chosen there (India).
 */
public final class LanguageSupport {

    private static final PhoneNumberUtil PHONE_UTIL = PhoneNumberUtil.getInstance();

    private LanguageSupport() {
    }

    /**
     * Every country sorted by its name in the current language. withTitles adds a title row
     * (type 1, the initial letter) before each letter's countries; each entry's index is its
     * position in the list.
     */
    public static List<CountryCode> loadCountryCodes(Context context, boolean withTitles) {
        List<CountryCode> countries = new ArrayList<CountryCode>();
        for (String region : PHONE_UTIL.getSupportedRegions()) {
            CountryCode country = new CountryCode();
            country.regionCode = region;
            country.dialCode = String.valueOf(PHONE_UTIL.getCountryCodeForRegion(region));
            country.name = new Locale("", region).getDisplayCountry();
            // The initial without its accent, so that "Åland" files under A, where the collator sorts it.
            country.sortKey = country.name.isEmpty() ? "#" : java.text.Normalizer.normalize(country.name.substring(0, 1),
                    java.text.Normalizer.Form.NFD).substring(0, 1).toUpperCase(Locale.getDefault());
            countries.add(country);
        }
        final Collator collator = Collator.getInstance();
        Collections.sort(countries, new Comparator<CountryCode>() {
            @Override
            public int compare(CountryCode a, CountryCode b) {
                return collator.compare(a.name, b.name);
            }
        });
        List<CountryCode> result = new ArrayList<CountryCode>();
        String letter = null;
        for (CountryCode country : countries) {
            if (withTitles && !TextUtils.equals(letter, country.sortKey)) {
                letter = country.sortKey;
                CountryCode title = new CountryCode();
                title.type = 1;
                title.name = letter;
                title.sortKey = letter;
                title.index = result.size();
                result.add(title);
            }
            country.index = result.size();
            country.id = country.index;
            result.add(country);
        }
        return result;
    }

    public static List<CountryCode> getCountryList(Context context, boolean withTitles) {
        return loadCountryCodes(context, withTitles);
    }

    /** The region of the SIM card, or "" without one. */
    public static String getSimCountryIso(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm != null ? tm.getSimCountryIso() : null;
        return iso != null ? iso.toUpperCase(Locale.US) : "";
    }

    /** The country of the SIM card, else of the phone's locale (region, name and dial code). */
    public static CountryCode getCurrentCountry(Context context) {
        String region = getSimCountryIso(context);
        if (TextUtils.isEmpty(region) || PHONE_UTIL.getCountryCodeForRegion(region) == 0) {
            region = Locale.getDefault().getCountry().toUpperCase(Locale.US);
        }
        CountryCode country = new CountryCode();
        country.regionCode = region;
        int dialCode = PHONE_UTIL.getCountryCodeForRegion(region);
        country.dialCode = dialCode == 0 ? null : String.valueOf(dialCode);
        country.name = new Locale("", region).getDisplayCountry();
        country.type = 2;
        return country;
    }

    /** Content languages can be chosen in India. */
    public static boolean isSupported(Context context) {
        return "IN".equals(getCurrentCountry(context).regionCode);
    }
}
