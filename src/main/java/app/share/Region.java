package app.share;

/**
 * A place to pick: a country (level 2), a province (3) or a city (4). The id path lists the ids
 * from the root down to it, comma separated ("0,1,<country>[,<province>[,<city>]]").
 */
public class Region {
    private final int id;
    private final String name;
    private final String englishName;
    private final int level;
    private final String idPath;
    private double latitude;
    private double longitude;

    public Region(int id, String name, String englishName, int level, String idPath) {
        this.id = id;
        this.name = name;
        this.englishName = englishName;
        this.level = level;
        this.idPath = idPath;
    }

    public int getId() {
        return id;
    }

    /**
     * The name in the device's language.
     */
    public String getName() {
        return name;
    }

    public String getEnglishName() {
        return englishName;
    }

    public int getLevel() {
        return level;
    }

    public String getIdPath() {
        return idPath;
    }

    /**
     * The region's position where known; 0 when the region list carries none.
     */
    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setPosition(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return name;
    }
}
