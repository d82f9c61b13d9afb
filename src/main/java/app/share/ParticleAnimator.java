/*
 * Animates an explosion of a bitmap. The constructor splits the bitmap into a grid of colored
 * circles centered on a point, and the animator runs a value from 0 to 1 over 500 ms. Each update
 * asks the target view to redraw, and draw paints every particle on a given canvas, jittering and
 * shrinking it. The view is held weakly: the animation cancels once the view is gone or hidden,
 * and onExplosionEnd is called on it at the end.
 */
package app.share;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import java.lang.ref.WeakReference;
import java.util.Random;

public class ParticleAnimator extends ValueAnimator {

    private Particle[][] particles;

    private WeakReference<BadgeViewBuilder> viewRef;

    public ParticleAnimator(Bitmap bitmap, PointF center, BadgeViewBuilder view) {
        this.viewRef = new WeakReference<>(view);
        setFloatValues(0f, 1f);
        setDuration(500);
        particles = createParticles(bitmap, center);
        addUpdateListener(new AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                // Cancelling also ends the animator, so the end listener below still calls
                // onExplosionEnd when the view exists but is no longer shown.
                BadgeViewBuilder target = viewRef.get();
                if (target != null && target.isShown()) {
                    target.invalidate();
                } else {
                    cancel();
                }
            }
        });
        addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                BadgeViewBuilder target = viewRef.get();
                if (target != null) {
                    target.onExplosionEnd();
                }
            }
        });
    }

    public void draw(Canvas canvas) {
        for (int i = 0; i < particles.length; i++) {
            for (int j = 0; j < particles[i].length; j++) {
                // The animated value is a boxed Float running from 0 to 1, and it drives the
                // shrinking radius.
                particles[i][j].drawFrame(Float.parseFloat(getAnimatedValue().toString()), canvas);
            }
        }
    }

    /**
     * The cell size is one sixth of the shorter side, so the grid has height/cell rows and
     * width/cell columns. Example: a 60x30 bitmap gives cells of 5 and a 6 by 12 grid, where each
     * particle takes the pixel color at its cell's top-left corner. Positions are offset so that
     * the bitmap is centered on center.
     */
    private Particle[][] createParticles(Bitmap bmp, PointF center) {
        int size = bmp.getWidth() > bmp.getHeight() ? bmp.getWidth() : bmp.getHeight();
        float mOneAreaSize = Math.min(bmp.getWidth(), bmp.getHeight()) / 6.0F;
        float startX = center.x - bmp.getWidth() / 2.0F;
        float startY = center.y - bmp.getHeight() / 2.0F;
        Particle[][] result = new Particle[(int) (bmp.getHeight() / mOneAreaSize)][(int) (bmp.getWidth() / mOneAreaSize)];
        for (int i = 0; i < result.length; i++) {
            for (int j = 0; j < result[i].length; j++) {
                Particle p = new Particle();
                float x = (float) j * mOneAreaSize;
                float y = (float) i * mOneAreaSize;
                p.color = bmp.getPixel((int) x, (int) y);
                p.x = x + startX;
                p.y = y + startY;
                p.radius = mOneAreaSize;
                // life is the longer side of the bitmap, and it bounds the random jitter in each
                // frame.
                p.life = size;
                result[i][j] = p;
            }
        }

        // The bitmap is recycled here, so callers must not use it after constructing the animator.
        bmp.recycle();
        return result;
    }

    class Particle {
        float x;
        float y;
        float radius;
        int color;
        int life;
        Paint paint;
        Random random;

        public Particle() {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            random = new Random();
        }

        /**
         * On each axis, each frame moves the particle by nextInt(life) times 0.1 times a factor in
         * [-0.5, 0.5), so the jitter grows with bitmap size. The circle is drawn with radius
         * radius*(1-value), which reaches zero when value is 1.
         */
        public void drawFrame(float value, Canvas canvas) {
            paint.setColor(color);
            x += (float) random.nextInt(life) * 0.1F * (random.nextFloat() - 0.5F);
            y += (float) random.nextInt(life) * 0.1F * (random.nextFloat() - 0.5F);
            canvas.drawCircle(x, y, radius - radius * value, paint);
        }
    }
}
