/*
 * Runs the 300 ms slide-and-fade that shows or hides a panel made of a header, a body and an
 * arrow. open() parks the header one height above its place, makes all three views visible, then
 * slides the header down while the body fades in and the arrow turns to -180 degrees. close()
 * plays the reverse and then hides the header and body. Both drive all three views from one
 * ValueAnimator running from 0 to the header height, and call the optional Callback when it ends.
 */
package app.share;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * 面板展开，收起动画
 */
public class PanelAnimator {
    /**
     * 动画持续时间 ms
     */
    private static final long ANIMATOR_DURATION = 300;

    /**
     * 头部视图往下移动到底部，同时主体透明度alpha恢复1，列表展开
     *
     * @param header  头部视图
     * @param body    要处理的主体视图
     * @param arrow   方向箭头
     * @param callback 回调接口
     */
    public static void open(final View header, final View body, final View arrow, final Callback callback) {
        // Starting at minus the height puts the header just above its resting spot, and zero alpha
        // hides the body, so the first frame matches fraction 0 of the animation.
        ViewAnimUtils.setTranslationY(header, -header.getHeight());
        ViewAnimUtils.setAlpha(body, 0f);

        header.setVisibility(View.VISIBLE);
        body.setVisibility(View.VISIBLE);
        arrow.setVisibility(View.VISIBLE);

        // The animator is built in a posted runnable, so header.getHeight() is read on a later
        // UI-thread turn, after the views just made visible may have been laid out.
        header.post(new Runnable() {
            @Override
            public void run() {
                ValueAnimator animator = ValueAnimator.ofFloat(0, header.getHeight());
                animator.setDuration(ANIMATOR_DURATION);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float percent = animation.getAnimatedFraction();
                        float y = (float) animation.getAnimatedValue();

                        // For a 200 px header at fraction 0.5, y is 100, the translation is -100,
                        // body alpha is 0.5 and the arrow rotation is -90. At fraction 1 the
                        // header rests at 0 and the arrow at -180.
                        ViewAnimUtils.setTranslationY(header, y - header.getHeight());
                        ViewAnimUtils.setAlpha(body, percent);
                        ViewAnimUtils.setRotation(arrow, (int) (-percent * 180));
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (callback != null) {
                            callback.onFinished();
                        }
                    }
                });
                animator.start();
            }
        });
    }

    /**
     * 头部视图往上移动到消失，同时透明度变为0，主体关于头部，所以也消失不见
     *
     * @param header 头部视图
     * @param body   要处理的主体视图
     * @param arrow   方向箭头
     * @param callback 回调接口
     */
    public static void close(final View header, final View body, final View arrow, final Callback callback) {
        ValueAnimator animator = ValueAnimator.ofFloat(0, header.getHeight());
        animator.setDuration(ANIMATOR_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = animation.getAnimatedFraction();
                float y = (float) animation.getAnimatedValue();

                // Mirror of open. With a 200 px header at fraction 0.25, the translation is -50,
                // alpha is 0.75 and rotation is -135, ending at -200, 0 and 0.
                ViewAnimUtils.setTranslationY(header, -y);
                ViewAnimUtils.setAlpha(body, 1 - percent);
                ViewAnimUtils.setRotation(arrow, (int) ((1 - percent) * -180));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only the header and body are set to GONE. The arrow keeps its visibility and
                // ends at 0 degrees.
                header.setVisibility(View.GONE);
                body.setVisibility(View.GONE);
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
        animator.start();
    }

    public interface Callback {
        void onFinished();
    }
}
