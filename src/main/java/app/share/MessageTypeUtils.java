/*
 * Treats only message types 1 and 5 as supported.
 */
package app.share;

public class MessageTypeUtils {
    public static boolean isSupportedType(long type) {
        if (1L == type || 5L == type) {
            return true;
        }

        return false;
    }
}
