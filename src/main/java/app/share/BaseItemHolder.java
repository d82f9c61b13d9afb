/*
 * Base holder for favorite list rows: it ties taps on the row and on its optional "more" view to
 * the shared listener, and records the bound item that both taps use. bind stores the item first,
 * so clicks before the first bind do nothing. Then it reports the entry to onItemShown only while
 * the entry's selected flag is false, and it sets the flag before calling out.
 */
package app.share;

import android.content.Context;
import android.view.View;

import com.blizchat.R;
import com.bumptech.glide.RequestManager;

public abstract class BaseItemHolder extends BaseFooterHolder {

    /**
     * Null when the inflated layout has no R.id.more view, in which case no menu listener is
     * attached.
     */
    public View moreButton;
    public Context context;
    public FavoriteItemListener itemListener;
    public ListItem item = null;
    /**
     * Whether the row shows its selected state; the adapter sets it before each bind.
     */
    protected boolean showSelected;

    public BaseItemHolder(View itemView, Context context, RequestManager imageLoader, FavoriteItemListener itemListener) {
        super(itemView, imageLoader);
        this.context = context;
        this.itemListener = itemListener;
        moreButton = itemView.findViewById(R.id.more);
        itemView.setOnClickListener(view -> onItemClick(view));

        if (moreButton != null) {
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps that arrive before the first bind find item null and are ignored.
                    if (item != null) {
                        onMoreClick(v, item);
                    }
                }
            });
        }
    }

    public void setShowSelected(boolean showSelected) {
        this.showSelected = showSelected;
    }

    private void onItemClick(View view) {
        if (item == null || itemListener == null) {
            return;
        }

        itemListener.onItemClick(item);
    }

    protected void onMoreClick(View view, ListItem item) {
        // Presses that ViewUtils reports as fast within 2000 ms are dropped.
        if (ViewUtils.isFastClick(view, 2000L)) {
            return;
        }

        if (itemListener != null) {
            itemListener.onItemMenu(view, item);
        }
    }

    @Override
    public void bind(ListItem item, int pos) {
        if (item == null) {
            return;
        }

        this.item = item;

        FavoriteEntry entry = (FavoriteEntry) item;

        if (entry.selected) {
            return;
        }

        entry.selected = true;

        if (itemListener != null) {
            itemListener.onItemShown(entry);
        }
    }

}
