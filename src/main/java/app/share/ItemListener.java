package app.share;

import android.view.View;

/**
 * Events of the rows of a list, each with the row's item. A listener overrides the events it
 * takes; the others do nothing.
 */
public interface ItemListener<T> {
    default void onItemClick(T item) {
    }

    /**
     * The row's selection was toggled.
     */
    default void onItemSelect(T item) {
    }

    /**
     * The row's action button was pressed.
     */
    default void onItemAction(T item, View actionView) {
    }

    /**
     * The row came on screen.
     */
    default void onItemShown(T item) {
    }
}
