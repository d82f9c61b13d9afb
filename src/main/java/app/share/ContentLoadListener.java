package app.share;

import java.util.List;

/**
 * The box of picked content that the content pages fill: it takes the source, the picked items
 * and removals, counts them, and tells its Callback when it is cleared or an item is tapped.
 */
public interface ContentLoadListener {

    void setListener(Callback listener);

    void onDetach();

    void dismiss();

    void release();

    void addContent(ContentSource content);

    void addItems(List<MediaItem2> items);

    void removeItem(ContentEntry item);

    int countItems();

    public interface Callback {
        void onCleared();

        void onResult(ContentEntry entry);
    }

}
