package app.share;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders for content lists: by display name ({@link #defaultComparator}), and for grouped folders
 * by the priority that the folder rules put in "extras_priority" (higher first), then by name
 * ({@link #comparator}).
 */
public final class ItemComparators {

    private ItemComparators() {
    }

    public static <T extends ContentEntry> Comparator<T> defaultComparator() {
        final Collator collator = Collator.getInstance(Locale.getDefault());
        return new Comparator<T>() {
            @Override
            public int compare(T lhs, T rhs) {
                return collator.compare(nameOf(lhs), nameOf(rhs));
            }
        };
    }

    public static <T extends ContentEntry> Comparator<T> comparator() {
        final Comparator<T> byName = defaultComparator();
        return new Comparator<T>() {
            @Override
            public int compare(T lhs, T rhs) {
                int lp = lhs.getIntExtra("extras_priority", 0);
                int rp = rhs.getIntExtra("extras_priority", 0);
                if (lp != rp) {
                    return lp > rp ? -1 : 1;
                }
                return byName.compare(lhs, rhs);
            }
        };
    }

    private static String nameOf(ContentEntry entry) {
        String name = entry.getName();
        return name == null ? "" : name;
    }
}
