/*
 * Binds favorited image messages as list rows of view type 2. Each row loads the file's remote URL
 * into a cover image and shows the sender's name and the send date. Clicks and long clicks go to
 * the FavoriteItemListener2 given to the constructor, which decides what happens next.
 */
package app.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;


public class FavoriteImageDelegate extends ItemBinder<ChatMessage, FavoriteImageDelegate.ImageViewHolder> {
    private RequestManager requestManager;
    private FavoriteItemListener2 listener;

    public FavoriteImageDelegate(RequestManager requestManager, FavoriteItemListener2 listener) {
        this.requestManager = requestManager;
        this.listener = listener;
    }

    @Override
    public int getViewType() {
        // FavoriteTextDelegate returns 1 for text rows.
        return 2;
    }

    @Override
    public int getLayoutId() {
        return R.layout.favorites_image;
    }

    @Override
    public FavoriteImageDelegate.ImageViewHolder createHolder() {
        return createViewHolder();
    }

    @Override
    public void bindHolder(ImageViewHolder viewHolder, ChatMessage item, int position) {
        bindImage(viewHolder, item, position);
    }

    @Override
    public void onClick(ImageViewHolder viewHolder, ChatMessage item, int position) {
        super.onClick(viewHolder, item, position);
        listener.onItemClicked(item,  position);
    }

    @Override
    public boolean onItemLongClick(ImageViewHolder viewHolder, ChatMessage item, int position) {
        return onLongClickItem(viewHolder, item, position);
    }

    public void bindImage(ImageViewHolder viewHolder, ChatMessage item, int position) {
        // Loads the message file's remote URL into the cover at high priority, passing the default
        // picture cover drawable.
        ImageLoadHelper.loadUrl(requestManager, item.getFileInfo().getRemoteUrl(), viewHolder.cover, R.drawable.file_picture_default_cover, Priority.HIGH, null);

        String fromName = "";
        // When the sender is not in the contact cache, the current account's own profile names the
        // row.
        if (ChatContactCache.getInstance().getRecord(item.getSenderId()) != null) {
            UserProfile senderProfile = ChatContactCache.getInstance().getRecord(item.getSenderId());
            fromName = DisplayNameHelper.getDisplayName(senderProfile);
        } else {
            UserProfile senderProfile = ChatContactCache.getInstance().getRecord(AccountManager.getInstance().getUid());
            fromName = DisplayNameHelper.getDisplayName(senderProfile);
        }
        // The name and the formatted date are joined with five spaces.
        viewHolder.fromText.setText(fromName + "     " + TimeUtils.formatDate(item.getSendTime()));
    }

    public FavoriteImageDelegate.ImageViewHolder createViewHolder() {
       // Inflating with a null parent means the layout root's own layout parameters are not
       // applied.
       return new FavoriteImageDelegate.ImageViewHolder(View.inflate(context, getLayoutId(), null));
    }

    public boolean onLongClickItem(ImageViewHolder holder, ChatMessage item, int position) {
        // The listener is told first; the base class then supplies the return value.
        listener.onItemLongClicked(item,  holder.itemView, position);
        return super.onItemLongClick(holder, item, position);
    }

    public class ImageViewHolder extends BaseViewHolder {
        /**
         * Field initializers run after the superclass constructor, so findView already has
         * itemView to search.
         */
        ImageView cover = (ImageView) findView(R.id.favorites_image_img);
        TextView fromText = (TextView) findView(R.id.favorites_image_from);

        public ImageViewHolder(View itemView) {
            super(itemView);
        }
    }
}
