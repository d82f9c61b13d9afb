/*
 * Holds a listener that is told, by item position, when an item is selected or deselected.
 */
package app.share;

public class SelectionCallbacks {
    public interface SelectionListener {

        void onItemSelected(int position);

        void onItemDeselected(int position);

    }
}
