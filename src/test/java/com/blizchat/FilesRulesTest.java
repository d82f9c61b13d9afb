/*
 * Checks the country list loaded with the flag true: entries of type 1 act as index titles, each
 * title may appear only once, and the entry with region code AX must fall under the title A.
 */
package com.blizchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.share.CountryCode;
import app.share.LanguageSupport;

/** The rules the pickers' lists rest on. */
@RunWith(RobolectricTestRunner.class)
public class FilesRulesTest {

    @Test
    public void theCountryIndexHasEachInitialOnceWithAccentedNamesUnderTheirLetter() {
        List<String> titles = new ArrayList<>();
        String aland = null;
        // The list is walked in order, so titles holds every title seen so far.
        for (CountryCode country : LanguageSupport.loadCountryCodes(RuntimeEnvironment.getApplication(), true)) {
            if (country.type == 1) {
                assertTrue("one title for " + country.name + " in " + titles, !titles.contains(country.name));
                titles.add(country.name);
            } else if ("AX".equals(country.regionCode)) {
                // The AX entry takes the latest title above it; for the accented name Åland this
                // must be A, not a separate letter.
                aland = titles.get(titles.size() - 1);
            }
        }
        assertEquals("A", aland);
    }
}
