/*
 * Binds posts of view type 1 (message type 4 in RecommendAdapter) into the shared video-item
 * layout with the count label hidden and the seconds label shown. bind marks the message read,
 * then fills the seconds text, title, size text and cover; bindCover picks a local path or a
 * remote URL for the cover. Recycling cancels the icon's image load.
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

public class RecommendSecondsAdapter extends DetailBase<Post, RecommendSecondsAdapter.SecondsHolder> {
    public Activity activity;
    protected RequestManager imageLoader;
    public ItemListener listener;

    public RecommendSecondsAdapter(Activity activity, RequestManager imageLoader, ItemListener listener) {
        this.activity = activity;
        this.imageLoader = imageLoader;
        this.listener = listener;
    }

    @Override
    public int getViewType() {
        // Matches the value RecommendAdapter.getViewType returns for message type 4.
        return 1;
    }

    @Override
    public void bindHolder(SecondsHolder h, Post s, int position) {
        h.bind(s);
    }

    @Override
    public void onClick(SecondsHolder h, Post s, int position) {
        this.listener.onItemClick(s);
    }

    @Override
    public SecondsHolder createHolder() {
        // Inflated without a parent, so full-width RecyclerView layout params are set by hand.
        View convertView = LayoutInflater.from(this.context).inflate(getLayoutId(), null, false);
        convertView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new SecondsHolder(convertView);
    }

    public class SecondsHolder extends BaseViewHolder {
        private TextView count = (TextView) this.itemView.findViewById(R.id.file_count);
        private ImageView icon = (ImageView) this.itemView.findViewById(R.id.file_list_icon);
        private TextView name = (TextView) this.itemView.findViewById(R.id.file_list_name);
        private TextView seconds = (TextView) this.itemView.findViewById(R.id.file_list_seconds);
        private TextView size = (TextView) this.itemView.findViewById(R.id.file_list_size);

        public SecondsHolder(View itemView) {
            // The layout is shared with RecommendVideoAdapter, so the constructor fixes which of
            // the two labels shows; bind never changes them.
            super(itemView);
            this.count.setVisibility(View.GONE);
            this.seconds.setVisibility(View.VISIBLE);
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
                if (RecommendSecondsAdapter.this.listener != null) {
                    RecommendSecondsAdapter.this.listener.onItemShown(m);
                }
            }
            // The seconds field is filled from the file info's duration through formatDuration.
            this.seconds.setText(NumberFormatter.formatDuration(chatMessage.getFileInfo().getFileSize()));
            // Cover, title and size all come from the first file entry.
            FileEntry content = chatMessage.getFileAt(0);
            bindCover(content, chatMessage.isQueued());
            // The title passes through HighlightHelper.format; the other row binders set titles
            // directly.
            this.name.setText(HighlightHelper.format(content.getTitle()));
            // Concatenating with an empty string makes the setText argument a String.
            this.size.setText("" + NumberFormatter.formatDateTimePair(RecommendSecondsAdapter.this.context, content.getLength()));
        }

        private void bindCover(FileEntry entry, boolean isQueued) {
            String strUrl;
            // Cover source: a queued message whose local file still exists uses that path;
            // otherwise the remote URL, or the medium URL when the remote one is null or empty.
            // Example: not queued and an empty remote URL gives getMediumUrl().
            if (isQueued && FileUtils.exists(entry.getPath())) {
                strUrl = entry.getPath();
            } else if (TextUtils.isEmpty(entry.getRemoteUrl())) {
                strUrl = entry.getMediumUrl();
            } else {
                strUrl = entry.getRemoteUrl();
            }
            // Passes the default video icon drawable and normal priority along with the chosen
            // source.
            ImageLoadHelper.loadUrl(RecommendSecondsAdapter.this.imageLoader, strUrl, this.icon, R.drawable.common_video_default_icon, Priority.NORMAL, null);
        }

        @Override
        public void onViewRecycled() {
            super.onViewRecycled();
            // Cancels any pending load into the icon so a reused row does not get a stale image.
            RecommendSecondsAdapter.this.imageLoader.clear(this.icon);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.recommend_video_item;
    }
}
