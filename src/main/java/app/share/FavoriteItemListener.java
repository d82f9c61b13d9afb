/*
 * Callbacks fired by favorite row binders on click, menu tap and each bind.
 */
package app.share;

import android.view.View;

public interface FavoriteItemListener {

    void onItemClick(ListItem item);

    void onItemClick(ListItem item, int position);

    void onItemMenu(View anchorView, ListItem item);

    default void onItemShown(ListItem item) {
    }

}
