/*
 * Formats a Bundle for logs, and null as "null".
 */
package app.share;

import android.os.Bundle;

/**
 * Writes a Bundle's entries as "{key=value, ...}" for logs.
 */
public final class BundleFormatter {

    private BundleFormatter() {
    }

    public static String format(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            // A length above 1 means an entry already follows the brace. Keys a and b give "{a=1,
            // b=2}"; an empty bundle gives "{}".
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append(key).append('=').append(bundle.get(key));
        }
        return sb.append('}').toString();
    }
}
