/*
 * Binds deck cards for a multi-type list under view type 2. createHolder inflates the folder card
 * layout and wraps it in FolderCardViewHolder. bindHolder casts the holder and the data and hands
 * the item to the holder's bind. bind fills the cover images, name, meta line, description and
 * saved count from the item's post. When the item is first shown at position 0, it also records a
 * single exposure event.
 */
package app.share;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;


public class FeelingLuckAdapter extends ItemBinder {

    public Activity activity;
    protected RequestManager requestManager;
    public BaseRecyclerAdapter.OnItemClickListener clickListener;

    public FeelingLuckAdapter(Activity activity, RequestManager requestManager, BaseRecyclerAdapter.OnItemClickListener clickListener) {
        this.activity = activity;
        this.requestManager = requestManager;
        this.clickListener = clickListener;
    }

    @Override
    public BaseViewHolder createHolder() {
        return createViewHolder();
    }

    @Override
    public int getViewType() {
        return 2;
    }

    @Override public int getLayoutId() {
        return R.layout.folder_card_holder;
    }

    @Override
    public void bindHolder(BaseViewHolder baseViewHolder, Object data, int position) {
        // These casts require that only FeelingLuckItem data is routed to this binder; any other
        // type throws ClassCastException.
        bindViewHolder((FolderCardViewHolder) baseViewHolder, (FeelingLuckItem) data, position);
    }

    public FolderCardViewHolder createViewHolder() {
        // Inflating with a null parent drops the layout params from the XML root, so full-width,
        // wrap-content params are set explicitly next.
        View cardView = LayoutInflater.from(context)
                .inflate(getLayoutId(), null, false);
        cardView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new FolderCardViewHolder(cardView, activity, requestManager, clickListener);
    }


    public void bindViewHolder(FolderCardViewHolder holder, FeelingLuckItem item, int position) {
        holder.bind(item, position);
    }

    public class FolderCardViewHolder extends BaseViewHolder {
        private TextView nameView;
        private TextView messageView;
        private TextView descriptionView;
        private TextView savedView;
        private ImageView folderCover;
        private ImageView subCover;
        private ImageView secondSubCover;
        private TextView totalSizeView;


        /**
         * As an inner class, the holder reads requestManager and context from the enclosing
         * adapter; the constructor only looks up the views.
         */
        public FolderCardViewHolder(View itemView, Activity activity, RequestManager requestManager, BaseRecyclerAdapter.OnItemClickListener clickListener) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            messageView = itemView.findViewById(R.id.message);
            descriptionView = itemView.findViewById(R.id.description);
            savedView = itemView.findViewById(R.id.saved);
            folderCover = itemView.findViewById(R.id.folder_cover);
            subCover = itemView.findViewById(R.id.sub_cover);
            secondSubCover = itemView.findViewById(R.id.sub_cover2);
            totalSizeView = itemView.findViewById(R.id.total_size);
        }

        public void bind(FeelingLuckItem item, int position) {
            bindCover(item.folder.getMessage());
            bindName(item.folder);
            bindMessage(item.folder);
            bindDescription(item.folder);
            bindSavedCount(item.folder);
            // The flag lives on the item, so rebinding the same top card after a scroll or layout
            // pass does not log the exposure again.
            if(position == 0 && !item.exposed) {
                item.exposed = true;
                Tracker.showVe(PathBuilder.createFrom("/LuckyCard")
                    .append("/0")
                    .append("/0")
                    .build());
            }
        }

        private void bindCover(ChatMessage message) {
            boolean inQueue = message.isQueued();

            FolderInfo folderInfo = message.getFolderInfo();
            final int loadedCount = folderInfo.getLoadedCount();
            // A queued message whose uploader file still exists on disk shows the local content.
            // Every other case loads the remote thumbnail URL.
            if (inQueue && folderInfo.getUploader() != null
                && FileUtils.isFileExists(folderInfo.getUploader().getFilePath())) {
                ImageLoadHelper.loadContentItem(requestManager, folderInfo.getUploader(), folderCover
                    , R.drawable.common_video_default_icon);
            } else {

                ImageLoadHelper.loadUrl(requestManager, folderInfo.getThumbUrl(), folderCover
                    , R.drawable.common_video_default_icon, Priority.NORMAL, null);
            }

            // With exactly two loaded items, the small covers show items 0 and 1. With more than
            // two, they show items 1 and 2. With fewer than two, neither small cover is loaded
            // here.
            if (folderInfo.getLoadedCount() == 2) {
                FileIconLoader
                    .loadFileIcon(requestManager, folderInfo.getItems().get(0), subCover, inQueue);
                FileIconLoader
                    .loadFileIcon(requestManager, folderInfo.getItems().get(1), secondSubCover, inQueue);
            } else if (folderInfo.getLoadedCount() > 2) {
                FileIconLoader
                    .loadFileIcon(requestManager, folderInfo.getItems().get(1), subCover, inQueue);
                FileIconLoader
                    .loadFileIcon(requestManager, folderInfo.getItems().get(2), secondSubCover,
                        inQueue);
            }

            // The badge counts the items beyond the two shown. For example, loadedCount 5 displays
            // "3+".
            if (loadedCount > 2) {
                totalSizeView.setVisibility(View.VISIBLE);
                totalSizeView.setText(loadedCount - 2 + "+");
            } else {
                totalSizeView.setVisibility(View.GONE);
            }

        }

        private void bindSavedCount(Post message) {
            // A null post skips the update, so the view keeps whatever text it already has.
            if (message != null) {
                String text = message.favoriteCount + " " + context.getResources().getString(R.string.common_content_saved);
                savedView.setText(text);
            }
        }

        private void bindDescription(Post message) {
            String description = message.description;
            boolean empty = TextUtils.isEmpty(description);
            // The view is hidden when the description is empty, but the text is still passed to
            // setHtmlText.
            descriptionView.setVisibility(empty ? View.GONE : View.VISIBLE);
            ExpandHelper.setHtmlText(descriptionView, description,
                    R.color.common_textcolor_757575);
        }

        private void bindMessage(Post message) {
            if (message == null) {
                messageView.setVisibility(View.GONE);
                return;
            }
            messageView.setVisibility(View.VISIBLE);
            final long size = message.getMessage().getSize();
            // The meta line is built in this order: the formatted value, then " · quality" when
            // present, then " · languages" when any language name resolves.
            String dateTime = NumberFormatter.formatDateTimePair(context, size);
            if (!TextUtils.isEmpty(message.quality)) {
                dateTime = dateTime + " · " + message.quality;
            }
            if(message.languages!=null) {
                String language = "";
                // Only the first four language codes are used, and their names are joined with " /
                // ". A later name that resolves to "" is skipped. For example, the names
                // "English", "", "French" give "English / French".
                for (int i = 0; i < message.languages.length && i < 4; i++) {
                    if (i == 0) {
                        language = LanguageNameUtils.getLanguageName(context, message.languages[i]);
                    } else {
                        if (i < message.languages.length) {
                            if (!TextUtils.equals("", LanguageNameUtils.getLanguageName(context, message.languages[i]))) {
                                // If the first name was empty, the next non-empty name replaces it
                                // instead of being joined with a leading separator.
                                language = TextUtils.isEmpty(language) ? LanguageNameUtils.getLanguageName(context, message.languages[i]) : String.format("%s / %s", language, LanguageNameUtils.getLanguageName(context, message.languages[i]));
                            } else {
                                language = "" + language;
                            }
                        } else {
                            language = language + LanguageNameUtils.getLanguageName(context, message.languages[i]);
                        }
                    }
                }
                if(!TextUtils.isEmpty(language)) {
                    dateTime = dateTime + " · " + language;
                }
            }

            messageView.setText(dateTime);
        }

        private void bindName(Post message) {
            // The title comes from the folder info of the post's message, not from a field on the
            // post itself.
            SpannableStringBuilder s = new SpannableStringBuilder(message.getMessage().getFolderInfo().getName());
            nameView.setText(s);
        }
    }
}
