package app.share;

import android.text.TextUtils;
import android.util.Pair;

/**
 * Reads an HTTP "Range: bytes=START-END" header against a file's length.
 */
public final class RangeParser {
    private RangeParser() {
    }

    /**
     * The first and last byte asked for, within the file; a missing end means up to the last
     * byte and "bytes=-N" means the last N bytes. Null when there is no usable range.
     */
    public static Pair<Long, Long> parse(String header, long length) {
        if (TextUtils.isEmpty(header) || length <= 0) {
            return null;
        }
        String value = header.trim();
        if (!value.startsWith("bytes=")) {
            return null;
        }
        String spec = value.substring("bytes=".length());
        int comma = spec.indexOf(',');
        if (comma >= 0) {
            spec = spec.substring(0, comma);
        }
        int dash = spec.indexOf('-');
        if (dash < 0) {
            return null;
        }
        try {
            String first = spec.substring(0, dash).trim();
            String last = spec.substring(dash + 1).trim();
            long start;
            long end;
            if (first.isEmpty()) {
                long suffix = Long.parseLong(last);
                start = Math.max(0, length - suffix);
                end = length - 1;
            } else {
                start = Long.parseLong(first);
                end = last.isEmpty() ? length - 1 : Math.min(Long.parseLong(last), length - 1);
            }
            if (start < 0 || start > end) {
                return null;
            }
            return new Pair<Long, Long>(start, end);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
