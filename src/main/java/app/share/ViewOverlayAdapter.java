/*
 * Passes each ViewOverlay call for drawables and views straight to the overlay of the ViewGroup
 * given at construction.
 */
package app.share;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

class ViewOverlayAdapter implements ViewOverlay {
    private final ViewGroupOverlay overlay;

    ViewOverlayAdapter(ViewGroup parent) {
        // The overlay is fetched once and reused for every later call.
        overlay = parent.getOverlay();
    }

    @Override
    public void add(Drawable drawable) {
        overlay.add(drawable);
    }

    @Override
    public void remove(Drawable drawable) {
        overlay.remove(drawable);
    }

    @Override
    public void add(View view) {
        overlay.add(view);
    }

    @Override
    public void remove(View view) {
        overlay.remove(view);
    }
}
