/*
 * Draws three filled dots across the drawable, each scaled about its own centre by its entry in
 * scales. One endlessly repeating animator per dot writes into that entry and redraws. The
 * staggered start delays make the shrink travel from left to right.
 */
package app.share;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.meldalia.uikit.widget.indicators.Indicator;

import java.util.ArrayList;

/**
 * Three dots in a row that swell and shrink one after the other, the loading animation of
 * LoadingDialog2.
 */
public class LoadingIndicator extends Indicator {

    private static final int DOTS = 3;
    private static final long DURATION = 750;
    private static final long[] DELAYS = {120, 240, 360};

    private final float[] scales = {1f, 1f, 1f};

    @Override
    public void draw(Canvas canvas, Paint paint) {
        float spacing = 4;
        // Three diameters plus two gaps fill the shorter side: 6r + 8 = min. With a 60x30 area, r
        // = (30 - 8) / 6 ≈ 3.67.
        float radius = (Math.min(getWidth(), getHeight()) - spacing * 2) / (DOTS * 2);
        // The middle dot sits on the centre, so the first lies one diameter plus one gap to its
        // left.
        float x = exactCenterX() - radius * 2 - spacing;
        float y = exactCenterY();
        for (int i = 0; i < DOTS; i++) {
            canvas.save();
            float cx = x + (radius * 2 + spacing) * i;
            // Translating before scaling makes each dot shrink about its own centre; save and
            // restore stop the transforms from piling up across dots.
            canvas.translate(cx, y);
            canvas.scale(scales[i], scales[i]);
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        for (int i = 0; i < DOTS; i++) {
            final int index = i;
            // Each cycle runs from full size down to 30% and back over DURATION.
            ValueAnimator animator = ValueAnimator.ofFloat(1f, 0.3f, 1f);
            animator.setDuration(DURATION);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setStartDelay(DELAYS[i]);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scales[index] = (float) animation.getAnimatedValue();
                    invalidateSelf();
                }
            });
            animators.add(animator);
        }
        return animators;
    }
}
