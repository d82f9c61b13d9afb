/*
 * Shows one step of a walkthrough: a dimmed full-window mask with a cut-out around one view and a
 * piece of guide content next to it. A Builder collects the settings, and build hands that same
 * instance to the overlay, which keeps reading it, so later builder changes still apply. show
 * attaches a MaskView to the activity's decor view and posts the placing of the hole and content
 * to the anchor; dismiss detaches both. Touch-up and back-key events on the mask go to the next
 * and skip listeners, or dismiss the overlay when no listener is set.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * One step of an on-screen guide: a mask over the whole window with a hole around the anchor view,
 * and the guide content placed above or below the anchor. A tap on the screen (when cancelable)
 * moves on to the next step; the back key skips the guide.
 */
public class GuideOverlay {

    public enum Direction {
        TOP, BOTTOM
    }

    public enum GuideShape {
        RECTANGULAR, CIRCULAR
    }

    public interface GuideListener {
        void onNext();
    }

    public interface GuideSkipListener {
        void onSkip();
    }

    private final Builder builder;
    private MaskView maskView;

    private GuideOverlay(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        Activity activity = findActivity(builder.context);
        // Nothing happens without an activity or an anchor, and a second show while a mask is
        // attached is ignored rather than stacking another mask.
        if (activity == null || builder.anchor == null || maskView != null) {
            return;
        }
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        maskView = new MaskView(activity);
        decor.addView(maskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The anchor's place is known only once it is laid out.
        builder.anchor.post(new Runnable() {
            @Override
            public void run() {
                // The mask may have been dismissed before the posted step runs; in that case
                // nothing is placed.
                if (maskView != null) {
                    maskView.placeContent();
                }
            }
        });
    }

    public void dismiss() {
        if (maskView != null) {
            // Free the content so a later show can put it on a new mask.
            maskView.removeAllViews();
        }
        if (maskView != null && maskView.getParent() instanceof ViewGroup) {
            ((ViewGroup) maskView.getParent()).removeView(maskView);
        }
        // Clearing the reference lets show attach a new mask and makes isShowing return false.
        maskView = null;
    }

    public boolean isShowing() {
        return maskView != null;
    }

    private static Activity findActivity(Context context) {
        // Unwraps wrapper contexts until it finds an activity; a chain that ends without one gives
        // null, and show then does nothing.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private class MaskView extends FrameLayout {
        private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF hole = new RectF();

        MaskView(Context context) {
            super(context);
            // FrameLayout skips onDraw by default, and the mask is painted in onDraw. Focus is
            // needed so the back key reaches dispatchKeyEvent.
            setWillNotDraw(false);
            setFocusable(true);
            setFocusableInTouchMode(true);
            maskPaint.setColor(builder.maskColor);
            if (builder.content != null) {
                addView(builder.content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                // Kept hidden until placeContent sets its position, so it does not flash at the
                // mask's top-left corner.
                builder.content.setVisibility(INVISIBLE);
            }
        }

        /**
         * Cuts the hole around the anchor and puts the content on the side the direction names,
         * margin away from the hole, moved by the offsets.
         */
        void placeContent() {
            int[] anchorPos = new int[2];
            int[] selfPos = new int[2];
            builder.anchor.getLocationInWindow(anchorPos);
            getLocationInWindow(selfPos);
            // Window positions minus the mask's own position give the anchor in mask coordinates.
            // For example, an anchor at (100, 400), a mask at (0, 0), an anchor size of 200 by 80
            // and padding 10 give a hole from (90, 390) to (310, 490).
            Rect anchorRect = new Rect(anchorPos[0] - selfPos[0], anchorPos[1] - selfPos[1],
                    anchorPos[0] - selfPos[0] + builder.anchor.getWidth(),
                    anchorPos[1] - selfPos[1] + builder.anchor.getHeight());
            hole.set(anchorRect.left - builder.padding, anchorRect.top - builder.padding,
                    anchorRect.right + builder.padding, anchorRect.bottom + builder.padding);

            View content = builder.content;
            if (content != null) {
                // Only content that has not been measured is measured here, bounded by the mask's
                // size, so its height is known for the TOP case.
                if (content.getMeasuredHeight() == 0) {
                    content.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                            MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
                }
                // With the hole from the example above, margin 20 and content 150 high, BOTTOM
                // puts the content's top at 490 + 20 = 510 and TOP puts it at 390 - 20 - 150 =
                // 220.
                float top = builder.direction == Direction.TOP
                        ? hole.top - builder.margin - content.getMeasuredHeight()
                        : hole.bottom + builder.margin;
                content.setTranslationY(top + builder.verticalOffset);
                // Only the offset moves the content sideways, so its horizontal place does not
                // follow the anchor.
                content.setTranslationX(builder.horizontalOffset);
                content.setVisibility(VISIBLE);
            }
            requestFocus();
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Path path = new Path();
            // With even-odd filling, the area covered by both the full rectangle and the hole
            // shape stays unfilled, and that is what cuts the hole.
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            // Before placeContent runs, the hole is empty and the whole window is masked.
            if (!hole.isEmpty()) {
                if (builder.shape == GuideShape.CIRCULAR) {
                    // The radius is half the larger side, so the circle spans the hole's longer
                    // extent: a 220 by 100 hole gives radius 110.
                    path.addCircle(hole.centerX(), hole.centerY(),
                            Math.max(hole.width(), hole.height()) / 2f, Path.Direction.CW);
                } else {
                    path.addRect(hole, Path.Direction.CW);
                }
            }
            canvas.drawPath(path, maskPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only the finger lifting counts, and only when cancelable. With a next listener set,
            // the overlay stays up unless that listener dismisses it.
            if (event.getAction() == MotionEvent.ACTION_UP && builder.cancelable) {
                if (builder.nextListener != null) {
                    builder.nextListener.onNext();
                } else {
                    dismiss();
                }
            }
            // The mask takes every touch, so nothing under it is pressed while the guide shows.
            return true;
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // The back key is handled on release whatever cancelable says, and it is consumed so
            // the activity does not also act on it. The key press goes to the normal dispatch.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                if (builder.skipListener != null) {
                    builder.skipListener.onSkip();
                } else {
                    dismiss();
                }
                return true;
            }
            return super.dispatchKeyEvent(event);
        }
    }

    public static class Builder {
        private Context context;
        private View anchor;
        private View content;
        private Direction direction = Direction.BOTTOM;
        private GuideShape shape = GuideShape.RECTANGULAR;
        private int verticalOffset;
        private int horizontalOffset;
        private int padding;
        private int margin;
        private boolean cancelable = true;
        /**
         * An ARGB colour: black with alpha 0xB3.
         */
        private int maskColor = 0xB3000000;
        private GuideListener nextListener;
        private GuideSkipListener skipListener;

        public static Builder with(Context context) {
            Builder builder = new Builder();
            builder.context = context;
            return builder;
        }

        public Builder anchor(View anchor) {
            this.anchor = anchor;
            return this;
        }

        public Builder content(View content) {
            this.content = content;
            return this;
        }

        public Builder direction(Direction direction) {
            this.direction = direction;
            return this;
        }

        public Builder shape(GuideShape shape) {
            this.shape = shape;
            return this;
        }

        /**
         * The vertical offset comes first in the arguments, and both are added as translation to
         * the computed place.
         */
        public Builder offset(int verticalOffset, int horizontalOffset) {
            this.verticalOffset = verticalOffset;
            this.horizontalOffset = horizontalOffset;
            return this;
        }

        /**
         * Space between the anchor and the edge of the hole.
         */
        public Builder padding(int padding) {
            this.padding = padding;
            return this;
        }

        /**
         * Space between the hole and the content.
         */
        public Builder margin(int margin) {
            this.margin = margin;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder maskColor(int maskColor) {
            this.maskColor = maskColor;
            return this;
        }

        public Builder onNext(GuideListener listener) {
            this.nextListener = listener;
            return this;
        }

        public Builder onSkip(GuideSkipListener listener) {
            this.skipListener = listener;
            return this;
        }

        public GuideOverlay build() {
            return new GuideOverlay(this);
        }
    }
}
