/*
 * Float geometry helpers: distance uses hypot, maxCornerDistance takes the largest
 * center-to-corner distance of a rectangle, and lerp blends linearly, giving a at factor 0 and b
 * at factor 1.
 */
package app.share;

public final class GeometryUtils {

    public static float distance(float centerX, float centerY, float x, float y) {
        return (float) Math.hypot(centerX - x, centerY - y);
    }

    public static float maxCornerDistance(float centerX, float centerY, float l, float t, float r, float b) {
        return max(distance(centerX, centerY, l, t), distance(centerX, centerY, r, t), distance(centerX, centerY, r, b), distance(centerX, centerY, l, b));
    }

    public static boolean isWithinReach(float a, float b, float threshold) {
        return a + threshold >= b;
    }

    public static float lerp(float a, float b, float factor) {
        return a * (1.0f - factor) + b * factor;
    }

    private static float max(float a, float b, float c, float d) {

        // On a tie the later argument wins: max(3, 3, 1, 1) skips a and returns b. The result is
        // always one of the four inputs.
        if (a > b && a > c && a > d) {
            return a;
        } else if (b > c && b > d) {
            return b;
        } else {
            return c > d ? c : d;
        }
    }
}
