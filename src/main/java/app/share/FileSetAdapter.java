package app.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.Priority;

/**
 * Binds favorite chat messages that carry a folder of files into a list row, and forwards clicks
 * and long clicks to a FavoriteItemListener2. FavoritesAdapter sends messages of type 6 here
 * through view type 3. bindHolder reads the name, item count, total size and preview thumbnail
 * from the message's folder info. The sender line falls back to the signed-in account when the
 * sender is not cached. Clicks run the base ItemBinder handling before the listener, and long
 * clicks run it after the listener.
 */
public class FileSetAdapter extends ItemBinder {
    private FavoriteItemListener2 callback;
    private RequestManager host;

    public FileSetAdapter(RequestManager host, FavoriteItemListener2 callback) {
        this.host = host;
        this.callback = callback;
    }

    public void bindHolder(FileSetHolder holder, ChatMessage entry, int position) {
        holder.name.setText(entry.getFolderInfo().getName());

        //size[num] + totalsize
        holder.size.setText(entry.getFolderInfo().getItemCount() + " files / " + NumberFormatter.formatDateTimePair(context, entry.getFolderInfo().getTotalSize()));

        //creator
        String createor = ChatContactCache.getInstance().getRecord(entry.getSenderId()) != null ? DisplayNameHelper.getDisplayName(ChatContactCache.getInstance().getRecord(entry.getSenderId())) : DisplayNameHelper.getDisplayName(ChatContactCache.getInstance().getRecord(AccountManager.getInstance().getUid()));
        // The name comes from the sender's cached contact record, or from the signed-in account's
        // record when the sender is missing. It is separated from the formatted send date by five
        // spaces.
        holder.from.setText(createor + "     " + TimeUtils.formatDate(entry.getSendTime()));

        //icon
        if (entry.getFolderInfo().getType() == MediaType.MUSIC) {
            ImageLoadHelper.loadUrl(host, entry.getFolderInfo().getPreviewThumb(), holder.icon, R.drawable.chat_file_icon_music, Priority.HIGH, null);
        } else {
            ImageLoadHelper.loadUrl(host, entry.getFolderInfo().getPreviewThumb(), holder.icon, R.drawable.chat_file_icon_file, Priority.HIGH, null);
        }
    }

    @Override
    public void bindHolder(BaseViewHolder holder, Object entry, int position) {
        // Casts to this binder's own holder and to ChatMessage. A mismatched holder or item throws
        // ClassCastException.
        bindHolder((FileSetHolder) holder, (ChatMessage) entry, position);
    }

    public FileSetHolder inflateHolder() {
        return new FileSetHolder(View.inflate(context, getLayoutId(), null));
    }

    @Override
    public BaseViewHolder createHolder() {
        return inflateHolder();
    }

    /**
     * The base click handling runs first, and then the listener receives the message and its
     * position.
     */
    public void onClick(final FileSetHolder holder, final ChatMessage entry, final int position) {
        super.onClick(holder,entry,position);
        callback.onItemClicked(entry,position);
    }

    public boolean onHolderLongClick(FileSetHolder holder, ChatMessage entry, int position) {
        // The listener is notified with the row view before the base class decides, through its
        // return value, whether the long click is consumed.
        callback.onItemLongClicked(entry, holder.itemView,position);
        return super.onItemLongClick(holder, entry, position);
    }

    @Override
    public boolean onItemLongClick(BaseViewHolder holder, Object entry, int position) {
        return this.onHolderLongClick((FileSetHolder) holder, (ChatMessage) entry, position);
    }

    @Override
    public void onClick(BaseViewHolder holder, Object entry, int position) {
        this.onClick((FileSetHolder) holder, (ChatMessage) entry, position);
    }

    @Override
    public int getViewType() {
        // Must equal the view type FavoritesAdapter.getViewType returns for message type 6.
        return 3;
    }

    @Override
    public int getLayoutId() {
        return R.layout.favorites_fileset;
    }

    /**
     * Caches its four views at construction so that binding only sets their content.
     */
    public class FileSetHolder extends BaseViewHolder {
        ImageView icon;
        TextView name;
        TextView size;
        TextView from;

        public FileSetHolder(View itemview) {
            super(itemview);
            this.icon = (ImageView) this.findView(R.id.favorites_fileset_img);
            this.name = (TextView) this.findView(R.id.favorites_fileset_name);
            this.size = (TextView) this.findView(R.id.favorites_fileset_size);
            this.from = (TextView) this.findView(R.id.favorites_fileset_from);
        }
    }
}
