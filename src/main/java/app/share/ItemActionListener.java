/*
 * Callbacks for a row's start, pause and menu actions, the menu anchored to a view.
 */
package app.share;

import android.view.View;

public interface ItemActionListener<T> {
    void onStart(T item);

    void onPause(T item);

    void onShowMenu(T item, View opsView);
}
