/*
 * Callbacks that the content adapter's click handlers forward each tapped view to.
 */
package app.share;

import android.view.View;

public interface ContentClickListener {
    void onItemClick(View view);

    void onOperationClick(View view);

    void onImageClick(View view);

    void onItemLongClick(View view);
}
