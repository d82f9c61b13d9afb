package app.share;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Base of the list adapters of picked content (gift box, music list): the items, their media
 * type, the check mark of a row, and image loading that pauses while the list flings.
 */
public abstract class BaseGiftAdapter<T extends ContentEntry> extends BaseAdapter {

    protected final Context context;
    protected final MediaType type;
    protected List<T> items;
    protected ContentSource contentSource;
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    public BaseGiftAdapter(Context context, MediaType type, List<T> items) {
        this.context = context;
        this.type = type;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Where the listed content is loaded from.
     */
    public void setContentLoader(ContentSource source) {
        this.contentSource = source;
    }

    /**
     * Image requests wait while the list flings and go on once it settles.
     */
    public void setScrollState(int state) {
        if (state == scrollState) {
            return;
        }
        scrollState = state;
        if (state == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            Glide.with(context).pauseRequests();
        } else {
            Glide.with(context).resumeRequests();
        }
    }

    protected OperationListener operationListener;

    /**
     * Hands the clicks on a row's operation button to the listener; the button's tag is its row
     * holder.
     */
    protected View.OnClickListener operationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (operationListener != null) {
                operationListener.onOperationClick(v);
            }
        }
    };

    public void setOperationListener(OperationListener listener) {
        this.operationListener = listener;
    }

    /**
     * Shows the row's check mark as checked or not; an unchecked mark is hidden.
     */
    public void updateCheckState(CheckableItemHolder holder, boolean checked) {
        holder.UpdateCheck(checked, true, 0);
    }
}
