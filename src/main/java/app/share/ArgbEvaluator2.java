/*
 * Blends two packed ARGB colours for property animations. Red, green and blue are mixed after an
 * approximate 2.2 gamma decode, and alpha is mixed directly. The class keeps no state, so
 * getInstance hands out one shared instance.
 */
package app.share;

import android.animation.TypeEvaluator;

public class ArgbEvaluator2 implements TypeEvaluator {
    private static final ArgbEvaluator2 INSTANCE = new ArgbEvaluator2();

    public static ArgbEvaluator2 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        int startInt = (Integer) startValue;
        float startA = (startInt >> 24 & 255) / 255.0F;
        float startR = (float)Math.pow((double)((float)(startInt >> 16 & 255) / 255.0F), 2.2D);
        float startG = (float)Math.pow((double)((float)(startInt >> 8 & 255) / 255.0F), 2.2D);
        float startB = (float)Math.pow((double)((float)(startInt & 255) / 255.0F), 2.2D);
        int endInt = (Integer) endValue;
        float endA = (endInt >> 24 & 255) / 255.0F;
        float endR = (float)Math.pow((double)((float)(endInt >> 16 & 255) / 255.0F), 2.2D);
        float endG = (float)Math.pow((double)((float)(endInt >> 8 & 255) / 255.0F), 2.2D);
        float endB = (float)Math.pow((double)((float)(endInt & 255) / 255.0F), 2.2D);
        float a = startA + fraction * (endA - startA);
        float r = startR + fraction * (endR - startR);
        float g = startG + fraction * (endG - startG);
        float b = startB + fraction * (endB - startB);
        a = a * 255.0F;
        r = (float)Math.pow((double)r, 0.45454545454545453D) * 255.0F;
        g = (float)Math.pow((double)g, 0.45454545454545453D) * 255.0F;
        b = (float)Math.pow((double)b, 0.45454545454545453D) * 255.0F;
        return Math.round(a) << 24 | Math.round(r) << 16 | Math.round(g) << 8 | Math.round(b);
    }
}
