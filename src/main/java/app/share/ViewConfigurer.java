/*
 * Describes a chainable configurer for a view's offset, scale, color, background and margin.
 * Callback hands one to code that styles the item at a given position.
 */
package app.share;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface ViewConfigurer {

    ViewConfigurer setOffset(float offset, float offsetScale, boolean up);

    ViewConfigurer setScale(float scale, boolean up);

    ViewConfigurer setColor(int color);

    ViewConfigurer setBackground(Drawable drawable);

    ViewConfigurer setMargin(int margin);

    interface Callback {

        void onConfigure(int position, ViewConfigurer sc, View item);
    }
}
