package app.share;

import android.view.View;

/**
 * Receives the clicks of ContentGroupAdapter's rows; the clicked view is passed unchanged.
 */
public interface OperationListener {
    void onItemClick(View view);

    void onOperationClick(View view);

    void onCheckClick(View view);

    void onItemLongClick(View view);
}
