package app.share;

import android.view.View;

/**
 * Callbacks from favorite rows: a click, the overflow menu with its anchor view, and each bind.
 */
public interface FavoriteItemListener {

    void onItemClick(ListItem3 item);

    void onItemClick(ListItem3 item, int position);

    void onItemMenu(View anchorView, ListItem3 item);

    void onItemShown(ListItem3 item);

}
