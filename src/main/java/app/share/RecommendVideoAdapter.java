/*
 * Binds posts of view type 3 (message type 6 in RecommendAdapter) into the shared video-item
 * layout. bind splits on message type: type 6 shows a folder with its loaded count, name and total
 * size, any other type shows the first file entry as a single video. bindVideo and bindFolder
 * choose a local or remote image source for the icon, and recycling cancels the icon's image load.
 */
package app.share;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;

public class RecommendVideoAdapter extends DetailBase<Post, RecommendVideoAdapter.VideoHolder> {
    public Activity activity;
    protected RequestManager imageLoader;
    public ItemListener listener;

    public RecommendVideoAdapter(Activity activity, RequestManager imageLoader, ItemListener listener) {
        this.activity = activity;
        this.imageLoader = imageLoader;
        this.listener = listener;
    }

    @Override
    public int getViewType() {
        // Matches the value RecommendAdapter.getViewType returns for message type 6.
        return 3;
    }

    @Override
    public void bindHolder(VideoHolder h, Post s, int position) {
        h.bind(s);
    }

    @Override
    public void onClick(VideoHolder h, Post s, int position) {
        this.listener.onItemClick(s);
    }

    @Override
    public VideoHolder createHolder() {
        // Inflated without a parent, so full-width RecyclerView layout params are set by hand.
        View convertView = LayoutInflater.from(this.context).inflate(getLayoutId(), null, false);
        convertView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new VideoHolder(convertView);
    }

    public class VideoHolder extends BaseViewHolder {
        TextView count = (TextView) this.itemView.findViewById(R.id.file_count);
        ImageView icon = (ImageView) this.itemView.findViewById(R.id.file_list_icon);
        TextView name = (TextView) this.itemView.findViewById(R.id.file_list_name);
        TextView size = (TextView) this.itemView.findViewById(R.id.file_list_size);

        public VideoHolder(View itemView) {
            super(itemView);
        }

        public void bind(final Post m) {
            ChatMessage chatMessage = m.getMessage();
            // A post without a message is skipped and the row keeps its previous content.
            if (chatMessage == null) {
                return;
            }
            // An unread message is given read status 1, then reported through onItemShown when a
            // listener is set.
            if (!chatMessage.hasRead()) {
                chatMessage.setReadStatus(1);
                if (RecommendVideoAdapter.this.listener != null) {
                    RecommendVideoAdapter.this.listener.onItemShown(m);
                }
            }
            // Any type other than 6 is treated as a single file; the early return keeps the folder
            // code below for type 6 only.
            if (chatMessage.getType() != 6) {
                FileEntry fileEntry = chatMessage.getFileAt(0);
                bindVideo(fileEntry, chatMessage.isQueued());
                // Holders are reused between both branches, so each branch sets the count label's
                // visibility itself.
                this.count.setVisibility(View.GONE);
                this.name.setText(fileEntry.getTitle());
                this.size.setText("" + NumberFormatter.formatDateTimePair(RecommendVideoAdapter.this.context, fileEntry.getLength()));
                return;
            }
            FolderInfo folderInfo = chatMessage.getFolderInfo();
            bindFolder(folderInfo, chatMessage.isQueued());
            this.count.setVisibility(View.VISIBLE);
            // Shows the loaded count followed by a plus sign, for example 12 loaded gives "12+".
            this.count.setText(folderInfo.getLoadedCount() + "+");
            this.name.setText(folderInfo.getName());
            // The size text comes from the folder's total size rather than one file's length.
            this.size.setText("" + NumberFormatter.formatDateTimePair(RecommendVideoAdapter.this.context, folderInfo.getTotalSize()));
        }

        private void bindVideo(FileEntry fileEntry, boolean isQueued) {
            String strUrl;
            // Image source: a queued message whose local file still exists uses that path;
            // otherwise the remote URL, or the medium URL when the remote one is null or empty.
            if (isQueued && FileUtils.exists(fileEntry.getPath())) {
                strUrl = fileEntry.getPath();
            } else if (TextUtils.isEmpty(fileEntry.getRemoteUrl())) {
                strUrl = fileEntry.getMediumUrl();
            } else {
                strUrl = fileEntry.getRemoteUrl();
            }
            ImageLoadHelper.loadUrl(RecommendVideoAdapter.this.imageLoader, strUrl, this.icon, R.drawable.common_video_default_icon, Priority.NORMAL, null);
        }

        private void bindFolder(FolderInfo folderInfo, boolean isQueued) {
            int defaultIcon;
            // The default drawable depends on the folder's media type: music and video each have
            // their own, any other type gets the generic folder one.
            if (folderInfo.getType() == MediaType.MUSIC) {
                defaultIcon = R.drawable.post_folder_music_default_bg;
            } else if (folderInfo.getType() == MediaType.VIDEO) {
                defaultIcon = R.drawable.common_video_default_icon;
            } else {
                defaultIcon = R.drawable.post_folder_file_default_bg;
            }
            // A queued folder whose uploader exists with its file on disk loads that local item;
            // otherwise the thumbnail URL is loaded. The null check runs before getPath is called.
            if (isQueued && folderInfo.getUploader() != null && FileUtils.exists(folderInfo.getUploader().getPath())) {
                ImageLoadHelper.loadContentItem(RecommendVideoAdapter.this.imageLoader, folderInfo.getUploader(), this.icon, defaultIcon);
            } else {
                ImageLoadHelper.loadUrl(RecommendVideoAdapter.this.imageLoader, folderInfo.getThumbUrl(), this.icon, defaultIcon, Priority.NORMAL, null);
            }
        }

        @Override
        public void onViewRecycled() {
            super.onViewRecycled();
            // Cancels any pending load into the icon so a reused row does not get a stale image.
            RecommendVideoAdapter.this.imageLoader.clear(this.icon);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.recommend_video_item;
    }
}
