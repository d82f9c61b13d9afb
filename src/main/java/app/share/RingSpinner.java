/*
 * Draws a rotating arc that alternately grows and shrinks and cycles through a list of colors, as
 * a SpinnerStrategy for a SpinnerDrawable host. A repeating rotate animator drives endAngle. The
 * grow and shrink animators hand off to each other in their end listeners and shift baseAngle at
 * each hand-off so the arc never jumps. Each setter calls host.refresh so draw reads the new
 * state. start resets the fade and launches rotation and growth; stop cancels every animator, and
 * the cancel-aware listeners keep the grow/shrink chain from restarting.
 */
package app.share;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class RingSpinner implements SpinnerStrategy {
    private static final ArgbEvaluator colorEvaluator = new ArgbEvaluator();
    private static final Interpolator linearInterpolator = new LinearInterpolator();
    /**
     * baseAngle accumulates across cycles; draw subtracts it from endAngle to place the arc.
     */
    private float baseAngle = 0;
    private float endAngle = 0;
    private Interpolator growInterpolator, rotateInterpolator;
    private int[] colors;
    private float sweepSpeed, rotateSpeed;
    private int minSweep, maxSweep;
    private ValueAnimator rotateAnimator, sweepGrowAnimator, sweepShrinkAnimator;
    /**
     * growing picks how draw anchors the arc: at its start while growing, at its end while
     * shrinking.
     */
    private boolean growing;
    private float sweepAngle;
    private int colorIndex, currentColor;
    private SpinnerDrawable host;
    private float fadeFactor = 1.f;
    private ValueAnimator fadeAnimator;
    /**
     * reversed is true from start until the first grow ends; while set, the grow animator scales
     * maxSweep by the whole fraction instead of adding to minSweep.
     */
    private boolean reversed;

    public RingSpinner(SpinnerDrawable host, SpinnerParams params) {
        this.host = host;
        growInterpolator = params.growInterpolator;
        rotateInterpolator = params.rotateInterpolator;
        colorIndex = 0;
        colors = params.colors;
        // colors must hold at least one entry, since the first one is read here.
        currentColor = colors[colorIndex];

        sweepSpeed = params.sweepSpeed;
        rotateSpeed = params.rotateSpeed;
        minSweep = params.minSweep;
        maxSweep = params.maxSweep;

        initAnimators();
    }

    private void resetFade(){
        // Re-arms the first-grow behaviour, restores full arc length and puts the current color
        // back on the host paint.
        reversed = true;
        fadeFactor = 1.f;
        host.getPaint().setColor(currentColor);
    }
    @Override
    public void draw(Canvas canvas, Paint arcPaint) {
        // While shrinking, the start is pushed forward by 360 - sweepAngle so the arc's end stays
        // put; e.g. endAngle 100, baseAngle 20 and sweep 50 give (80 + 310) % 360 = 30.
        float baseStart = endAngle - baseAngle;
        float baseSweep = sweepAngle;
        if (!growing) {
            baseStart += (360 - sweepAngle);
        }
        baseStart = baseStart % 360;
        float start = baseStart;
        float sweep = baseSweep;
        // A fadeFactor below 1 shortens the arc from its start and keeps its end; e.g. start 30,
        // sweep 60 and fade 0.5 give sweep 30 starting at 60.
        if (fadeFactor < 1.f) {
            sweep = baseSweep * fadeFactor;
            start = (baseStart + (baseSweep - sweep)) % 360;
        }

        canvas.drawArc(host.getArcRect(), start, sweep, false, arcPaint);
    }

    @Override
    public void start() {
        // Cancels any running fade before the reset, so a fade update cannot overwrite the
        // restored fadeFactor.
        fadeAnimator.cancel();
        resetFade();

        rotateAnimator.start();
        sweepGrowAnimator.start();
    }

    @Override
    public void stop() {
        stopAnimators();
    }

    private void stopAnimators() {
        rotateAnimator.cancel();
        sweepGrowAnimator.cancel();
        sweepShrinkAnimator.cancel();
        fadeAnimator.cancel();
    }

    private void beginSweep() {
        growing = true;
        // Adding minSweep keeps the start where the shrink left it: endAngle - baseAngle + 360 -
        // minSweep equals endAngle - (baseAngle + minSweep) modulo 360.
        baseAngle += minSweep;
    }

    private void endSweep() {
        growing = false;
        // At the end of growth sweepAngle is maxSweep, so this shift makes the shrinking start
        // formula give the same angle the growing one did.
        baseAngle += (360 - maxSweep);
    }

    public void setSweepAngle(float sweep) {
        sweepAngle = sweep;
        host.refresh();
    }

    public void setEndAngle(float angle) {
        endAngle = angle;
        host.refresh();
    }

    private void setFadeFactor(float fade) {
        this.fadeFactor = fade;
        host.refresh();
    }

    private void initAnimators() {
        rotateAnimator = ValueAnimator.ofFloat(0, 360);
        rotateAnimator.setInterpolator(rotateInterpolator);
        // Durations scale inversely with speed: rotateSpeed 1 gives a 2000 ms turn, 2 gives 1000
        // ms; sweep phases likewise take 600 ms at speed 1.
        rotateAnimator.setDuration((long) (2000 / rotateSpeed));
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float angle = AnimatorUtils.fractionOf(animation) * 360;
                setEndAngle(angle);
            }
        });
        // Rotation repeats without end and stops only through the cancel in stopAnimators.
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);

        sweepGrowAnimator = ValueAnimator.ofFloat(minSweep, maxSweep);
        sweepGrowAnimator.setInterpolator(growInterpolator);
        sweepGrowAnimator.setDuration((long) (600 / sweepSpeed));
        sweepGrowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = AnimatorUtils.fractionOf(animation);
                float arcSweepAngle;
                if (reversed) {
                    arcSweepAngle = maxSweep * fraction;
                } else {
                    arcSweepAngle = minSweep + (maxSweep - minSweep) * fraction;
                }
                setSweepAngle(arcSweepAngle);
            }
        });
        sweepGrowAnimator.addListener(new CancelAwareAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                growing = true;
            }

            @Override
            protected void onAnimationFinished(Animator animation) {
                // isActive is false when this end follows a cancel, so stop does not start the
                // shrink phase.
                if (isActive()) {
                    reversed = false;
                    endSweep();
                    sweepShrinkAnimator.start();
                }
            }
        });
        sweepShrinkAnimator = ValueAnimator.ofFloat(maxSweep, minSweep);
        sweepShrinkAnimator.setInterpolator(growInterpolator);
        sweepShrinkAnimator.setDuration((long) (600 / sweepSpeed));
        sweepShrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = AnimatorUtils.fractionOf(animation);
                setSweepAngle(maxSweep - fraction * (maxSweep - minSweep));

                long duration = animation.getDuration();
                long playTime = animation.getCurrentPlayTime();
                // Uses raw play time rather than the interpolated fraction; e.g. 510 ms of 600
                // gives 0.85, which blends (0.85 - 0.7) / 0.3 = 0.5 of the way to the next color.
                float durationPlayed = (float) playTime / duration;
                if (colors.length > 1) {
                    // blend towards the next color during the last 30% of the shrink
                    if (durationPlayed > 0.7f) {
                        int color = (int) colorEvaluator.evaluate((durationPlayed - 0.7f) / 0.3f,
                                currentColor, colors[(colorIndex + 1) % colors.length]);
                        host.getPaint().setColor(color);
                    }
                }
            }
        });
        sweepShrinkAnimator.addListener(new CancelAwareAnimatorListener() {
            @Override
            protected void onAnimationFinished(Animator animation) {
                if (isActive()) {
                    beginSweep();
                    // Advances to the next color and wraps at the end of the list, so the paint
                    // lands on the color the shrink was blending toward.
                    colorIndex = (colorIndex + 1) % colors.length;
                    currentColor = colors[colorIndex];
                    host.getPaint().setColor(currentColor);
                    sweepGrowAnimator.start();
                }
            }
        });
        // The fade runs linearly over 200 ms, and setFadeFactor receives 1 minus the fraction.
        fadeAnimator = ValueAnimator.ofFloat(1.f, 0.f);
        fadeAnimator.setInterpolator(linearInterpolator);
        fadeAnimator.setDuration(200);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = 1 - AnimatorUtils.fractionOf(animation);
                setFadeFactor(fraction);
            }
        });
    }

}
