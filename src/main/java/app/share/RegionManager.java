package app.share;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The regions a user can pick, built from the countries the platform knows (ISO 3166), named in
 * the device's language and sorted by name. Sub-regions are kept per parent once loaded; the
 * platform lists no provinces or cities, so a country has none and is picked directly.
 */
public final class RegionManager {

    private static final String ROOT_PATH = "0,1";
    private static final int LEVEL_COUNTRY = 2;

    private static RegionManager instance;

    private List<Region> countries;
    private final Map<Integer, Region> byId = new HashMap<>();
    private final Map<Integer, List<Region>> children = new HashMap<>();

    public static synchronized RegionManager getInstance() {
        if (instance == null) {
            instance = new RegionManager();
        }
        return instance;
    }

    private RegionManager() {
    }

    /**
     * Drops what was loaded; the next getInstance starts afresh.
     */
    public synchronized void release() {
        countries = null;
        byId.clear();
        children.clear();
        synchronized (RegionManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    public synchronized List<Region> getCountries() {
        if (countries == null) {
            List<Region> list = new ArrayList<>();
            Locale display = Locale.getDefault();
            for (String code : Locale.getISOCountries()) {
                Locale country = new Locale("", code);
                int id = countryId(code);
                String name = country.getDisplayCountry(display);
                Region region = new Region(id, name, country.getDisplayCountry(Locale.ENGLISH), LEVEL_COUNTRY,
                        ROOT_PATH + "," + id);
                list.add(region);
                byId.put(id, region);
            }
            final Collator collator = Collator.getInstance(display);
            Collections.sort(list, new Comparator<Region>() {
                @Override
                public int compare(Region a, Region b) {
                    return collator.compare(a.getName(), b.getName());
                }
            });
            countries = list;
        }
        return new ArrayList<>(countries);
    }

    /**
     * The sub-regions of a region, empty when it has none (or they are not loaded).
     */
    public synchronized List<Region> getChildren(int id) {
        loadChildren(id);
        List<Region> list = children.get(id);
        return list == null ? new ArrayList<Region>() : new ArrayList<>(list);
    }

    /**
     * Makes the sub-regions of a region known (so their names resolve by id).
     */
    public synchronized void loadChildren(int id) {
        getCountries();
        if (!children.containsKey(id)) {
            children.put(id, new ArrayList<Region>());
        }
        for (Region child : children.get(id)) {
            byId.put(child.getId(), child);
        }
    }

    /**
     * The region with this name, in the device's language or in English, ignoring case.
     */
    public synchronized Region findByName(String name) {
        if (name == null) {
            return null;
        }
        getCountries();
        for (Region region : byId.values()) {
            if (name.equalsIgnoreCase(region.getName()) || name.equalsIgnoreCase(region.getEnglishName())) {
                return region;
            }
        }
        return null;
    }

    public synchronized String getNameById(int id) {
        getCountries();
        Region region = byId.get(id);
        return region == null ? "" : region.getName();
    }

    /**
     * A stable id from the two-letter code: "AA" is 1, "AB" 2 ... "ZZ" 676.
     */
    private static int countryId(String code) {
        return (code.charAt(0) - 'A') * 26 + (code.charAt(1) - 'A') + 1;
    }
}
