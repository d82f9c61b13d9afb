/*
 * Binds a music favorite row: the name (display name, else the title), a file-type icon, and a
 * line that joins the formatted length with a person's name. That name is the sender, or the post
 * author's nickname when there is no sender.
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

public class FavoriteMusicHolder extends BaseItemHolder {

    private ImageView albumIcon;
    private TextView albumName;
    private TextView singerView;
    private View moreView;

    public FavoriteMusicHolder(ViewGroup parent, Context context, RequestManager imageLoader, FavoriteItemListener itemListener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.favorite_music_holder, parent, false), context, imageLoader, itemListener);
    }

    @Override
    public void initViews(View itemView) {
        albumIcon = itemView.findViewById(R.id.album_icon);
        albumName = itemView.findViewById(R.id.album_name);
        singerView = itemView.findViewById(R.id.singer);
        moreView = itemView.findViewById(R.id.more);
    }

    @Override
    public void bind(ListItem item, int pos) {
        FavoriteEntry entry = (FavoriteEntry) item;
        super.bind(entry, pos);
        FileEntry fileEntry = entry.getFile();
        if (fileEntry == null) {
            return;
        }

        boolean hasTitle = TextUtils.isEmpty(fileEntry.getTitle());

        if (!TextUtils.isEmpty(fileEntry.getDisplayName())) {
            albumName.setText(fileEntry.getDisplayName());
        } else {
            albumName.setText(hasTitle ? "" : fileEntry.getTitle());
        }
        FileIconLoader.loadFileIcon(getImageLoader(), fileEntry, albumIcon, false);

        // The sender wins over the post author. The nickname is read only when both the post and
        // its user are present, and with neither the line is the length alone.
        String split = "";
        if (!TextUtils.isEmpty(entry.getSender())) {
            split = " · " + entry.getSender();
        } else if (entry.getPost() != null && entry.getPost().user != null) {
            split = " · " + entry.getPost().user.getNickname();
        }

        String descString = NumberFormatter.formatDateTimePair(context, fileEntry.getLength()) + split;
        singerView.setText(descString);
    }
}
