/*
 * Binds favorited text messages as list rows of view type 1, showing the message text, the
 * sender's name and the send date. Clicks and long clicks are forwarded to the
 * FavoriteItemListener2 passed to the constructor.
 */
package app.share;

import android.view.View;
import android.widget.TextView;

import com.blizchat.R;
import com.bumptech.glide.RequestManager;


public class FavoriteTextDelegate extends ItemBinder<ChatMessage, FavoriteTextDelegate.TextViewHolder> {
    private RequestManager requestManager;
    private FavoriteItemListener2 listener;

    public FavoriteTextDelegate(RequestManager requestManager, FavoriteItemListener2 listener) {
        this.requestManager = requestManager;
        this.listener = listener;
    }

    @Override
    public int getViewType() {
        // FavoriteImageDelegate returns 2 for image rows.
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.favorites_text;
    }

    @Override
    public FavoriteTextDelegate.TextViewHolder createHolder() {
        return createViewHolder();
    }

    @Override
    public void bindHolder(TextViewHolder viewHolder, ChatMessage item, int position) {
        bindText(viewHolder, item, position);
    }

    @Override
    public void onClick(TextViewHolder viewHolder, ChatMessage item, int position) {
        super.onClick(viewHolder, item, position);
        listener.onItemClicked(item,  position);
    }

    @Override
    public boolean onItemLongClick(TextViewHolder viewHolder, ChatMessage item, int position) {
        return onLongClickItem(viewHolder, item, position);
    }

    public void bindText(TextViewHolder viewHolder, ChatMessage item, int position) {
        viewHolder.nameText.setText(item.getText());

        String fromName = "";
        // When the sender is missing from the contact cache, the current account's own profile
        // names the row.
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

    public TextViewHolder  createViewHolder() {
      // Inflating with a null parent means the layout root's own layout parameters are not
      // applied.
      return   new TextViewHolder(View.inflate(context, getLayoutId(), null));
    }

    public boolean onLongClickItem(TextViewHolder holder, ChatMessage item, int position) {
        // The listener is told first; the base class then supplies the return value.
        listener.onItemLongClicked(item,  holder.itemView, position);
        return super.onItemLongClick(holder, item, position);
    }

    public class TextViewHolder extends BaseViewHolder {
        /**
         * Field initializers run after the superclass constructor, so findView already has
         * itemView to search.
         */
        TextView nameText = (TextView) findView(R.id.favorites_text_name);
        TextView fromText = (TextView) findView(R.id.favorites_text_from);

        public TextViewHolder(View itemView) {
            super(itemView);
        }
    }
}
