package app.share;

import android.view.View;

/**
 * Taps on a row with an action button: the button, the row, and a long press on the row (with the
 * view to anchor a menu to).
 */
public interface ItemClickListener2<T> {
    void onActionClick(T item);

    void onItemClick(T item);

    void onItemLongClick(T item, View anchor);
}
