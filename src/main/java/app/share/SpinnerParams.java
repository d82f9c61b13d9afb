package app.share;

import android.view.animation.Interpolator;

/**
 * The settings a RingSpinner is built from: its interpolators, the colours it steps through (at
 * least one), the sweep and rotation speeds, and the smallest and largest arc in degrees.
 */
public class SpinnerParams {
    public final Interpolator growInterpolator;
    public final Interpolator rotateInterpolator;
    public final int[] colors;
    public final float sweepSpeed;
    public final float rotateSpeed;
    public final int minSweep;
    public final int maxSweep;

    public SpinnerParams(Interpolator growInterpolator, Interpolator rotateInterpolator, int[] colors,
                         float sweepSpeed, float rotateSpeed, int minSweep, int maxSweep) {
        this.growInterpolator = growInterpolator;
        this.rotateInterpolator = rotateInterpolator;
        this.colors = colors;
        this.sweepSpeed = sweepSpeed;
        this.rotateSpeed = rotateSpeed;
        this.minSweep = minSweep;
        this.maxSweep = maxSweep;
    }
}
