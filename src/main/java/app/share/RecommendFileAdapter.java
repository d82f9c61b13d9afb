/*
 * Binds a post whose message holds a file into a row with a cover icon, a title and a badge, for
 * view type 2 of RecommendAdapter. createHolder inflates the row at full width, bindHolder fills
 * it through FileHolder.bind, clicks go to the listener's onItemClick, and recycling cancels the
 * cover's image load.
 */
package app.share;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.bumptech.glide.RequestManager;

public class RecommendFileAdapter extends DetailBase<Post, RecommendFileAdapter.FileHolder> {
    public Activity activity;
    protected RequestManager imageLoader;
    public ItemListener listener;

    public RecommendFileAdapter(Activity activity, RequestManager imageLoader, ItemListener listener) {
        this.activity = activity;
        this.imageLoader = imageLoader;
        this.listener = listener;
    }

    @Override
    public int getViewType() {
        return 2;
    }

    @Override
    public void bindHolder(FileHolder h, Post s, int position) {
        h.bind(s);
    }

    @Override
    public void onClick(FileHolder h, Post s, int position) {
        this.listener.onItemClick(s);
    }

    @Override
    public FileHolder createHolder() {
        // Inflated without a parent, so RecyclerView layout params are set by hand: full width,
        // height from content.
        View convertView = LayoutInflater.from(this.context).inflate(getLayoutId(), null, false);
        convertView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new FileHolder(convertView);
    }

    public class FileHolder extends BaseViewHolder {
        /**
         * Field initializers run after super(itemView) has set itemView, so the lookups find the
         * row's views.
         */
        ImageView cover = (ImageView) this.itemView.findViewById(R.id.file_cover);
        TextView title = (TextView) this.itemView.findViewById(R.id.file_name);
        ImageView badge = (ImageView) this.itemView.findViewById(R.id.start_icon);

        public FileHolder(View itemView) {
            super(itemView);
        }

        public void bind(final Post m) {
            ChatMessage chatMessage = m.getMessage();
            // A post without a message is skipped and the row keeps whatever it showed before.
            if (chatMessage == null) {
                return;
            }
            // An unread message is given read status 1 before onItemShown is called, and only when
            // the listener is not null.
            if (!chatMessage.hasRead()) {
                chatMessage.setReadStatus(1);
                if (RecommendFileAdapter.this.listener != null) {
                    RecommendFileAdapter.this.listener.onItemShown(m);
                }
            }
            // Only the first file entry of the message is shown.
            FileEntry fileEntry = chatMessage.getFileAt(0);
            FileIconLoader.loadFileIcon(RecommendFileAdapter.this.imageLoader, fileEntry, this.cover, chatMessage.isUnfinished());
            this.title.setText(fileEntry.getTitle());
            // The badge shows only for message type 3; type 5 and the other types routed here hide
            // it.
            this.badge.setVisibility(chatMessage.getType() != 3 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onViewRecycled() {
            super.onViewRecycled();
            // Cancels any pending load into the cover so a reused row does not get a stale image.
            RecommendFileAdapter.this.imageLoader.clear(this.cover);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.recommend_holder_file;
    }
}
