package app.share;

import com.bumptech.glide.RequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The checkable forward targets of the session selector, drawn as ForwardListAdapter2 draws them.
 * The list shown is either all targets or the results of a search, and each call replaces it.
 */
public class ForwardSelectAdapter extends ForwardListAdapter2 {

    public ForwardSelectAdapter(List<BaseModel> data, RequestManager imageLoader) {
        super(data, imageLoader);
    }

    /**
     * Shows all targets again in place of what is shown; a null list is ignored.
     */
    @Override
    public void setItems(List<? extends BaseModel> list) {
        if (list == null) {
            return;
        }
        setData(new ArrayList<BaseModel>(list));
    }

    /**
     * Shows only the targets that matched a search.
     */
    public void setSearchResults(List<? extends BaseModel> results) {
        setData(results == null ? null : new ArrayList<BaseModel>(results));
    }
}
