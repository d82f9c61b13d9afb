package app.share;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

/**
 * Holder of a child row (or grid cell) of a content group: title, subtitle, icon and divider. The
 * icon view is the row's image view, so getView2() and setIconDrawable() work on it.
 */
public class ChildViewHolder extends ContentItemHolder2 {

    public TextView titleView;

    public TextView subtitleView;

    public View dividerView;

    @Override
    public View getView2() {
        useIconView();
        return super.getView2();
    }

    @Override
    public void setIconDrawable(Drawable drawable) {
        useIconView();
        super.setIconDrawable(drawable);
    }

    private void useIconView() {
        if (iconView != null) {
            view = iconView;
        }
    }
}
