/*
 * Callback through which a list dialog row reports the id of the item that was tapped.
 */
package app.share;

public interface OnItemSelectListener {

    void onSelect(int itemId);

}
