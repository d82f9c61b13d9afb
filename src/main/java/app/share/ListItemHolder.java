/*
 * Holds a row's main view, its position (-1 until set), its target size and a name.
 */
package app.share;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public class ListItemHolder {

    public View view;

    public int position = -1;

    public int width = 0;

    public int height = 0;

    public String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public View getView2() {
        return view;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Draws only when the view is an ImageView. Any other view, or null, is left alone.
     */
    public void setIconDrawable(Drawable bitmap) {
        if (!(view instanceof ImageView)) {
            return;
        }
        ImageView iV = (ImageView) view;
        iV.setImageDrawable(bitmap);
    }
}
