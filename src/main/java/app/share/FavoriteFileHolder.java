/*
 * Binds a file favorite row: the name (display name parsed as HTML, else the title), a file-type
 * icon, and a line that joins the formatted length with the sender.
 */
package app.share;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.bumptech.glide.RequestManager;

public class FavoriteFileHolder extends BaseItemHolder {

    private ImageView albumIcon;
    private TextView albumName;
    private TextView albumDesc;

    public FavoriteFileHolder(ViewGroup parent, Context context, RequestManager imageLoader, FavoriteItemListener itemListener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.favorite_file_holder, parent, false), context, imageLoader, itemListener);
    }

    @Override
    public void initViews(View itemView) {
        albumIcon = itemView.findViewById(R.id.album_icon);
        albumName = itemView.findViewById(R.id.album_name);
        albumDesc = itemView.findViewById(R.id.album_desc);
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

        // The display name is parsed as HTML, using compact mode on API 24 and later. When it is
        // empty, the title is used, or a blank when the title is empty too.
        if (!TextUtils.isEmpty(fileEntry.getDisplayName())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                albumName.setText(Html.fromHtml(fileEntry.getDisplayName(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                albumName.setText(Html.fromHtml(fileEntry.getDisplayName()));
            }
        } else {
            albumName.setText(hasTitle ? "" : fileEntry.getTitle());
        }
        FileIconLoader.loadFileIcon(getImageLoader(), fileEntry, albumIcon, false);
        // The separator and sender are added only when a sender exists; a sender X gives
        // "<formatted length> · X".
        String split = "";
        if (!TextUtils.isEmpty(entry.getSender())) {
            split = " · " + entry.getSender();
        }

        String descString = NumberFormatter.formatDateTimePair(context, fileEntry.getLength()) + split;
        albumDesc.setText(descString);
    }
}
