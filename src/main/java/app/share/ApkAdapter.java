/*
 * Binds favorite chat messages that carry a single file into a list row, and forwards the row's
 * clicks and long clicks to a FavoriteItemListener2. FavoritesAdapter registers this binder and
 * sends messages of types 3, 4 and 5 to it through view type 0. createHolder inflates the row and
 * caches its four views. bindHolder then fills the title, sender and date, size text and icon. The
 * typed onClick and onHolderLongClick overloads first run the base ItemBinder handling and the
 * callback.
 */
package app.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.Priority;

public class ApkAdapter extends ItemBinder {
    private FavoriteItemListener2 callback;
    private RequestManager host;

    public ApkAdapter(RequestManager host, FavoriteItemListener2 callback) {
        this.host = host;
        this.callback = callback;
    }

    /**
     * Fills every view of the row from the message's file info and sender, so it must run again
     * whenever a recycled holder gets a new message.
     */
    public void bindHolder(ApkHolder holder, ChatMessage entry, int position) {
        holder.name.setText(HighlightHelper.formatTitle(entry.getFileInfo().getTitle()));

        //creator
        String createor = ChatContactCache.getInstance().getRecord(entry.getSenderId()) != null ? DisplayNameHelper.getDisplayName(ChatContactCache.getInstance().getRecord(entry.getSenderId())) : DisplayNameHelper.getDisplayName(ChatContactCache.getInstance().getRecord(AccountManager.getInstance().getUid()));
        // The sender line looks up the sender's cached contact record. If that record is missing,
        // it falls back to the signed-in account's own record. The name and the formatted send
        // date are joined by five spaces.
        holder.from.setText(createor + "     " + TimeUtils.formatDate(entry.getSendTime()));

        // The file length goes through NumberFormatter.formatDateTimePair. Concatenating with ""
        // turns whatever it returns into a String for setText.
        holder.size.setText(""+ NumberFormatter.formatDateTimePair(context, entry.getFileInfo().getLength()));

        // Only type 3 passes the music drawable to the loader. Types 4 and 5, which also reach
        // this binder, get the generic file drawable. Both branches load the same remote URL at
        // high priority.
        if (entry.getType() == 3) {
            ImageLoadHelper.loadUrl(host, entry.getFileInfo().getRemoteUrl(), holder.icon, R.drawable.chat_file_icon_music, Priority.HIGH, null);
        }else {
            ImageLoadHelper.loadUrl(host, entry.getFileInfo().getRemoteUrl(), holder.icon, R.drawable.chat_file_icon_file, Priority.HIGH, null);
        }
    }

    @Override
    public void bindHolder(BaseViewHolder holder, Object entry, int position) {
        // Narrows the generic call to the typed overload. A holder made by another binder would
        // fail here with a ClassCastException.
        bindHolder((ApkHolder) holder, (ChatMessage) entry, position);
    }

    public ApkHolder inflateHolder() {
        // The row is inflated without a parent, using the layout from getLayoutId.
        return new ApkHolder(View.inflate(context, getLayoutId(), null));
    }

    @Override
    public BaseViewHolder createHolder() {
        return inflateHolder();
    }

    /**
     * The base ItemBinder click handling runs before the listener is told, and the listener
     * receives the adapter position as well as the message.
     */
    public void onClick(final ApkHolder holder, final ChatMessage entry , final int position) {
        super.onClick(holder,entry,position);
        callback.onItemClicked(entry,position);
    }

    /**
     * The listener is notified before the base handling, and the row view is passed as the anchor.
     * Whether the long click is consumed depends only on the base class's return value.
     */
    public boolean onHolderLongClick(ApkHolder holder, ChatMessage entry, int position) {
        callback.onItemLongClicked(entry, holder.itemView,position);
        return super.onItemLongClick(holder, entry, position);
    }

    @Override
    public void onClick(BaseViewHolder holder, Object entry, int position) {
        this.onClick((ApkHolder) holder, (ChatMessage) entry, position);
    }

    @Override
    public boolean onItemLongClick(BaseViewHolder holder, Object entry, int position) {
        return this.onHolderLongClick((ApkHolder) holder, (ChatMessage) entry, position);
    }

    @Override
    public int getViewType() {
        // Must stay equal to the value FavoritesAdapter.getViewType returns for message types 3, 4
        // and 5, or those messages will not reach this binder.
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.favorites_apk;
    }

    /**
     * Looks up its icon, title, size and sender views once, when it is constructed, so bindHolder
     * only sets content on them.
     */
    public class ApkHolder extends BaseViewHolder {
        ImageView icon;
        TextView name;
        TextView size;
        TextView from;

        public ApkHolder(View itemview) {
            super(itemview);
            this.icon = (ImageView) this.findView(R.id.favorites_apk_img);
            this.name = (TextView) this.findView(R.id.favorites_apk_name);
            this.size = (TextView) this.findView(R.id.favorites_apk_size);
            this.from = (TextView) this.findView(R.id.favorites_apk_from);
        }
    }
}
