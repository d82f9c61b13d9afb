package app.share;

import android.view.View;

/**
 * Receives what the user does with the rows of a list of T. Every callback does nothing unless
 * overridden; the selection callbacks pass on to the more general one (toggle to select to check)
 * and so does an operate (to action), so a listener hears the event under the name it overrides.
 */
public abstract class DataSource<T> {

    public void onItemClick(T item) {
    }

    public void onItemLongClick(T item) {
    }

    public void onItemViewClick(T item, View view) {
    }

    public void onItemChildClick(T item, View view) {
    }

    public void onItemMenuClick(T item, View view) {
    }

    public void onTransferClick(T item) {
    }

    public void onItemToggle(T item) {
        onItemSelect(item);
    }

    public void onItemSelect(T item) {
        onItemCheck(item);
    }

    public void onItemCheck(T item) {
    }

    public void onItemOperate(T item) {
        onItemAction(item);
    }

    public void onItemAction(T item) {
    }
}
