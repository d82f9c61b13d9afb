package app.share;

import android.view.View;

/**
 * Checking the state of content chosen for an operation.
 */
public final class ContentOperation {
    private ContentOperation() {
    }

    /** Told how the check of the chosen content goes. */
    public interface Listener {
        /** An item on the content pages was checked or unchecked; view is its row. */
        void onItemChecked(View view, boolean checked, ContentEntry item);

        /** A folder on the content pages was checked or unchecked; view is its row. */
        void onItemChecked(View view, boolean checked, BaseItem item);

        void onCheckStateChanged(int state);

        void onCheckFinished();
    }
}
