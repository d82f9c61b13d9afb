package app.share;

import android.view.View;

import com.meldalia.imt.widget.tagflowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The tags of a {@link TagFlowLayout} and the view of each.
 */
public abstract class TagAdapter<T> {
    private final List<T> tags;

    public TagAdapter(List<T> tags) {
        this.tags = tags == null ? new ArrayList<T>() : tags;
    }

    public int getCount() {
        return tags.size();
    }

    public T getItem(int position) {
        return tags.get(position);
    }

    /**
     * The view of one tag; parent is the layout it goes into (for its layout params).
     */
    public abstract View getView(TagFlowLayout parent, int position, T tag);
}
