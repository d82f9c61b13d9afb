package app.share;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Builds a badge drawn over a corner (or an edge) of a target view: a number, or a dot for -1, and
 * nothing for 0 (see setColor). The badge view lives in the overlay of the target's parent, so the
 * target keeps its place in its layout, and it follows the target when that is laid out again.
 */
public class BadgeViewBuilder implements ViewConfigurer {

    private final Context context;
    private final BadgeView view;

    private View target;
    private ViewGroup host;
    private int number;
    private Drawable background;
    private int gravity = Gravity.END | Gravity.TOP;
    private float offsetX;
    private float offsetY;
    private final float padding;
    private final float dotSize;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF badgeRect = new RectF();

    private final View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            place();
        }
    };

    public BadgeViewBuilder(Context context) {
        this.context = context;
        this.view = new BadgeView(context);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, context.getResources().getDisplayMetrics()));
        fillPaint.setColor(0xFFF23C3C);
        padding = DensityUtils.dpToPx(context, 4);
        dotSize = DensityUtils.dpToPx(context, 8);
        offsetX = DensityUtils.dpToPx(context, 1);
        offsetY = offsetX;
    }

    /**
     * Shows the badge on target (moving it from the view it was on before).
     */
    public ViewConfigurer bindTarget(View target) {
        unbind();
        this.target = target;
        if (target.getParent() instanceof ViewGroup) {
            host = (ViewGroup) target.getParent();
            host.getOverlay().add(view);
            host.addOnLayoutChangeListener(layoutListener);
        }
        target.addOnLayoutChangeListener(layoutListener);
        place();
        return this;
    }

    public ViewConfigurer attachTo(View target) {
        return bindTarget(target);
    }

    private void unbind() {
        if (target != null) {
            target.removeOnLayoutChangeListener(layoutListener);
        }
        if (host != null) {
            host.removeOnLayoutChangeListener(layoutListener);
            host.getOverlay().remove(view);
        }
        target = null;
        host = null;
    }

    private void place() {
        if (host != null) {
            view.layout(0, 0, host.getWidth(), host.getHeight());
        }
        invalidate();
    }

    /**
     * @param offsetX how far the badge stays from the target's side edge
     * @param offsetY how far it stays from the top or bottom edge
     * @param dp      whether the offsets are in dp (else in pixels)
     */
    @Override
    public ViewConfigurer setOffset(float offsetX, float offsetY, boolean dp) {
        this.offsetX = dp ? DensityUtils.dpToPx(context, offsetX) : offsetX;
        this.offsetY = dp ? DensityUtils.dpToPx(context, offsetY) : offsetY;
        invalidate();
        return this;
    }

    /**
     * The size of the number's text, in sp when sp is set (else in pixels).
     */
    @Override
    public ViewConfigurer setScale(float size, boolean sp) {
        textPaint.setTextSize(sp ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, context.getResources().getDisplayMetrics()) : size);
        invalidate();
        return this;
    }

    /**
     * The badge's number: above 0 it is shown (99+ past 99), below 0 a dot is shown, 0 hides the
     * badge.
     */
    @Override
    public ViewConfigurer setColor(int number) {
        this.number = number;
        invalidate();
        return this;
    }

    @Override
    public ViewConfigurer setBackground(Drawable drawable) {
        this.background = drawable;
        invalidate();
        return this;
    }

    /**
     * Where on the target the badge goes, as Gravity flags (START, END or CENTER_HORIZONTAL with
     * TOP, BOTTOM or CENTER_VERTICAL).
     */
    @Override
    public ViewConfigurer setMargin(int gravity) {
        this.gravity = gravity;
        invalidate();
        return this;
    }

    public boolean isShown() {
        return target != null && view.getVisibility() == View.VISIBLE && target.isShown();
    }

    public void invalidate() {
        view.invalidate();
    }

    /**
     * The badge was blown away: it stays hidden until a number is set again.
     */
    public void onExplosionEnd() {
        number = 0;
        invalidate();
    }

    private void draw(Canvas canvas) {
        if (target == null || number == 0 || target.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = number < 0 ? null : (number > 99 ? "99+" : String.valueOf(number));
        float height = text == null ? dotSize : textPaint.getTextSize() + padding;
        float width = text == null ? dotSize : Math.max(height, textPaint.measureText(text) + 2 * padding);

        // The target's bounds in the host, which this view covers.
        float left = target.getLeft() + target.getTranslationX();
        float top = target.getTop() + target.getTranslationY();
        float right = left + target.getWidth();
        float bottom = top + target.getHeight();

        int absolute = Gravity.getAbsoluteGravity(gravity, target.getLayoutDirection());
        float x;
        switch (absolute & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                x = left + offsetX;
                break;
            case Gravity.CENTER_HORIZONTAL:
                x = (left + right - width) / 2;
                break;
            default:
                x = right - offsetX - width;
        }
        float y;
        switch (absolute & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.BOTTOM:
                y = bottom - offsetY - height;
                break;
            case Gravity.CENTER_VERTICAL:
                y = (top + bottom - height) / 2;
                break;
            default:
                y = top + offsetY;
        }
        badgeRect.set(x, y, x + width, y + height);

        if (background != null) {
            background.setBounds((int) badgeRect.left, (int) badgeRect.top, (int) badgeRect.right, (int) badgeRect.bottom);
            background.draw(canvas);
        } else {
            canvas.drawRoundRect(badgeRect, height / 2, height / 2, fillPaint);
        }
        if (text != null) {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float baseline = badgeRect.centerY() - (fm.ascent + fm.descent) / 2;
            canvas.drawText(text, badgeRect.centerX(), baseline, textPaint);
        }
    }

    private class BadgeView extends View {
        BadgeView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            BadgeViewBuilder.this.draw(canvas);
        }
    }
}
