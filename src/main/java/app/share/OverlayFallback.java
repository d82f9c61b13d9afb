/*
 * Emulates a view overlay on a ViewGroup by adding one full-size child layer on top of its other
 * children. Each add puts the layer in place and brings it to the front before storing a drawable
 * or moving a view into it. Each remove takes them out and drops the layer once it holds nothing.
 * The layer draws its hosted views, then the drawables, and takes no touches.
 */
package app.share;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewOverlay for releases without ViewGroup.getOverlay (before API 18): a view laid over the
 * whole parent that draws the added drawables and hosts the added views on top of the content.
 */
class OverlayFallback implements ViewOverlay {
    private final ViewGroup parent;
    private final OverlayLayer layer;

    private OverlayFallback(ViewGroup parent) {
        this.parent = parent;
        this.layer = new OverlayLayer(parent.getContext());
    }

    static OverlayFallback create(ViewGroup parent) {
        return new OverlayFallback(parent);
    }

    @Override
    public void add(Drawable drawable) {
        attach();
        if (!layer.drawables.contains(drawable)) {
            layer.drawables.add(drawable);
            // With the layer as callback, invalidateSelf on the drawable reaches
            // invalidateDrawable below, which redraws just its bounds.
            drawable.setCallback(layer);
            layer.invalidate();
        }
    }

    @Override
    public void remove(Drawable drawable) {
        if (layer.drawables.remove(drawable)) {
            drawable.setCallback(null);
            layer.invalidate();
            detachIfEmpty();
        }
    }

    @Override
    public void add(View view) {
        attach();
        if (view.getParent() instanceof ViewGroup && view.getParent() != layer) {
            // The view keeps its place on screen while it moves into the overlay.
            ViewGroup oldParent = (ViewGroup) view.getParent();
            // Example: old parent at screen (100, 200) and this parent at (0, 50): the view is
            // shifted by (100, 150) before it moves into the layer over this parent.
            int[] from = new int[2];
            int[] to = new int[2];
            oldParent.getLocationOnScreen(from);
            parent.getLocationOnScreen(to);
            view.offsetLeftAndRight(from[0] - to[0]);
            view.offsetTopAndBottom(from[1] - to[1]);
            oldParent.removeView(view);
        }
        // A view whose parent is already the layer fails both tests and is not added twice.
        if (view.getParent() == null) {
            layer.addView(view);
        }
    }

    @Override
    public void remove(View view) {
        layer.removeView(view);
        detachIfEmpty();
    }

    private void attach() {
        if (layer.getParent() == null) {
            parent.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Brought to the front on every add, so children added to the parent later don't cover the
        // overlay.
        layer.bringToFront();
    }

    private void detachIfEmpty() {
        if (layer.drawables.isEmpty() && layer.getChildCount() == 0 && layer.getParent() == parent) {
            parent.removeView(layer);
        }
    }

    /**
     * Overlay views keep the bounds they had; the layer itself never lays them out again.
     */
    private static final class OverlayLayer extends ViewGroup {
        final List<Drawable> drawables = new ArrayList<>();

        OverlayLayer(Context context) {
            super(context);
            setWillNotDraw(false);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
        }

        @Override
        protected boolean verifyDrawable(Drawable who) {
            // Lets the View checks that accept only a view's own drawables, such as scheduling an
            // animated drawable's frames, accept the overlay's drawables too.
            return super.verifyDrawable(who) || drawables.contains(who);
        }

        @Override
        public void invalidateDrawable(Drawable drawable) {
            invalidate(drawable.getBounds());
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // Children first and drawables after, so drawables draw over the hosted views.
            super.dispatchDraw(canvas);
            for (Drawable drawable : drawables) {
                drawable.draw(canvas);
            }
        }

        @Override
        public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
            // Like the platform overlay, the layer takes no touches.
            return false;
        }
    }
}
