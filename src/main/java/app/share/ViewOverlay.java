package app.share;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A layer drawn above a ViewGroup's content, holding drawables and views that do not take part in
 * its layout (as the platform's ViewGroupOverlay does from API 18).
 */
interface ViewOverlay {

    void add(Drawable drawable);

    void remove(Drawable drawable);

    void add(View view);

    void remove(View view);
}
