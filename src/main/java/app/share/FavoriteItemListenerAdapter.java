/*
 * Gives every FavoriteItemListener callback an empty body, so a subclass overrides only the ones
 * it needs, as the search fragment's listener does.
 */
package app.share;

import android.view.View;

public class FavoriteItemListenerAdapter implements FavoriteItemListener {

    @Override
    public void onItemClick(ListItem item) {

    }

    @Override
    public void onItemClick(ListItem item, int position) {

    }

    @Override
    public void onItemMenu(View anchorView, ListItem item) {

    }

    @Override
    public void onItemShown(ListItem item) {

    }
    
}
