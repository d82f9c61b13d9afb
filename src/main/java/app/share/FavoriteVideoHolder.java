/*
 * Binds a favorite video row. It inflates the video layout and keeps its cover, name, time,
 * description and menu views. On each bind, after the base holder binds the entry, it fills the
 * name, cover, joined description line and formatted time from the entry's file. An entry without
 * a file gets only the base binding.
 */
package app.share;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.bumptech.glide.RequestManager;

public class FavoriteVideoHolder extends BaseItemHolder {
    private ImageView coverView;
    private TextView nameView;
    private TextView timeView;
    private TextView albumDescView;
    private View moreView;

    public FavoriteVideoHolder(ViewGroup parent, Context context, RequestManager imageLoader, FavoriteItemListener itemListener) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.favorite_video_holder, parent, false), context, imageLoader, itemListener);
    }

    @Override
    public void initViews(View itemView) {
        coverView = itemView.findViewById(R.id.cover);
        nameView = itemView.findViewById(R.id.name);
        timeView = itemView.findViewById(R.id.time);
        albumDescView = itemView.findViewById(R.id.album_desc);
        moreView = itemView.findViewById(R.id.more);
    }

    @Override
    public void bind(ListItem li, int position) {
        FavoriteEntry entry = (FavoriteEntry) li;
        super.bind(entry, position);
        FileEntry file = entry.getFile();
        if(file == null) {
            return;
        }
        boolean isEmptyTitle = TextUtils.isEmpty(file.getTitle());
        // The display name is preferred, then the title, and an empty string when both are empty.
        if(!TextUtils.isEmpty(file.getDisplayName())) {
            nameView.setText(file.getDisplayName());
        } else {
            nameView.setText(isEmptyTitle ? "" : file.getTitle());
        }
        FileIconLoader.loadFileIcon(getImageLoader(), file, coverView, false);

        // The parts are joined with " · ": first the formatted date pair, then the view count and
        // its label when a post exists, then the sender when it is not empty.
        String albumDescText = NumberFormatter.formatDateTimePair(context, file.getLength());
        if(entry.getPost() != null) {
            String format = context.getString(R.string.common_content_views);
            albumDescText += " · " + NumberFormatter.formatCount(entry.getPost().viewCount) + " " + format;
        }
        if(!TextUtils.isEmpty(entry.getSender())) {
            albumDescText += " · " + entry.getSender();
        }
        // An empty description leaves the view's earlier text in place.
        if(!TextUtils.isEmpty(albumDescText)) {
            albumDescView.setText(albumDescText);
        }
        timeView.setText(NumberFormatter.formatDuration(file.getFileSize()));
    }
}
