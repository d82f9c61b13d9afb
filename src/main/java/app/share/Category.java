/*
 * Maps lowercase labels to categories through a lookup table that is filled once, when the class
 * loads, from each constant's label.
 */
package app.share;

import java.util.HashMap;
import java.util.Map;

public enum Category {
    HOME("home"),
    MUSIC("music"),
    PICTURE("picture"),
    HOT("hot"),
    MOVIE("movie");

    private static final Map<String, Category> lookup = new HashMap<>();

    static {
        for (Category category : Category.values()) {
            lookup.put(category.toString(), category);
        }
    }

    private String label;

    Category(String label) {
        this.label = label;
    }

    /**
     * Lowercases the input, so "Music" finds MUSIC; unknown labels and a null label both give
     * null.
     */
    public static Category fromLabel(String label) {
        try {
            return lookup.get(label.toLowerCase());
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return label;
    }
}
