package app.share;

import android.content.Context;
import android.view.View;

import java.util.AbstractList;
import java.util.Collections;
import java.util.List;

/**
 * Draws one view type of a {@link BaseRecyclerAdapter}: it names its view type and layout, makes
 * the holder and binds an item into it. The adapter hands it the list's context before the first
 * holder is made, so createHolder can inflate with {@link #context}.
 */
public abstract class ItemBinder<T, V extends BaseViewHolder> {
    protected Context context;

    /**
     * The same Context as context, under the name that binders whose own context field is a
     * RequestManager (BaseTransferItemProvider) use.
     */
    protected Context viewContext;

    /**
     * The adapter's current messages, handed over on each bind, so a row can look at its
     * neighbours (the previous message's send time, the list a holder pages through).
     */
    protected final Messages items = new Messages();

    public abstract int getViewType();

    public abstract int getLayoutId();

    /**
     * The row holder, around the inflated {@link #getLayoutId()} layout by default.
     */
    @SuppressWarnings("unchecked")
    public V createHolder() {
        return (V) new BaseViewHolder(View.inflate(context, getLayoutId(), null));
    }

    public abstract void bindHolder(V holder, T item, int position);

    /**
     * A tap on the row. Nothing by default.
     */
    public void onClick(V holder, T item, int position) {
    }

    /**
     * A long press on the row; true when it is consumed.
     */
    public boolean onItemLongClick(V holder, T item, int position) {
        return false;
    }

    void attach(Context context) {
        this.context = context;
        this.viewContext = context;
    }

    /**
     * A read-only view of the adapter's list. It is not generic, so binders that extend the raw
     * type still read ChatMessage from it.
     */
    public static final class Messages extends AbstractList<ChatMessage> {
        private List<?> source = Collections.emptyList();

        void setSource(List<?> source) {
            this.source = source;
        }

        @Override
        public ChatMessage get(int index) {
            return (ChatMessage) source.get(index);
        }

        @Override
        public int size() {
            return source.size();
        }
    }
}
