/*
 * Receives clicks and long clicks on favorite rows, plus the anchor view.
 */
package app.share;

import android.view.View;

public interface FavoriteItemListener2 {

    void onItemClicked(ChatMessage item, int position);

    void onItemLongClicked(ChatMessage item, View anchorView, int position);

}
