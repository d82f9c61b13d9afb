/*
 * Binds one saved file, from either a CollectionItem or a FavoriteEntry, into a row with an icon,
 * a title and a sender-and-value line. The search list's adapter reaches it through its view type.
 * createHolder builds the row and FileHolder.bind fills it. Row taps go to the shared
 * FavoriteItemListener's onItemClick, more-button taps go to onItemMenu, and each completed bind
 * goes to onItemShown.
 */
package app.share;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.bumptech.glide.RequestManager;


public class FavoriteFileAdapter extends ItemBinder<ListItem, FavoriteFileAdapter.FileHolder> {

    protected RequestManager manager;
    private FavoriteItemListener listener;

    public FavoriteFileAdapter(RequestManager manager, FavoriteItemListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void bindHolder(FileHolder holder, ListItem data, int index) {
        holder.bind(data, index);
    }

    @Override
    public void onClick(FileHolder holder, ListItem data, int index) {
        listener.onItemClick(data);
    }

    @Override
    public FileHolder createHolder() {
        // Inflating without a parent ignores the root's layout attributes, so the row gets
        // explicit full-width, wrap-content RecyclerView params before the holder is built.
        View itemView = LayoutInflater.from(AppContext.get())
            .inflate(getLayoutId(), null, false);
        itemView.setLayoutParams(
            new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new FileHolder(itemView);
    }

    @Override
    public int getViewType() {
        // FavoriteSearchAdapter maps a FavoriteEntry of type 6 to 11, which routes those results
        // to this binder.
        return 11;
    }

    @Override
    public int getLayoutId() {
        return R.layout.favorite_file_holder;
    }

    public class FileHolder extends BaseViewHolder {

        private ImageView iconView;
        private TextView titleView;
        private TextView descView;
        private View moreView;

        public FileHolder(View itemView) {
            super(itemView);

            iconView = (ImageView) this.itemView.findViewById(R.id.album_icon);
            titleView = (TextView) this.itemView.findViewById(R.id.album_name);
            descView = (TextView) this.itemView.findViewById(R.id.album_desc);
            moreView = findView(R.id.more);
        }

        /**
         * Null items, items that are neither a CollectionItem nor a FavoriteEntry (a search hit)
         * and items without a file return early. The recycled views then keep their old content
         * and nothing is reported as shown.
         */
        public void bind(ListItem item, int index) {
            if (!(item instanceof CollectionItem) && !(item instanceof FavoriteEntry)) {
                return;
            }

            FileEntry file = item instanceof FavoriteEntry ? ((FavoriteEntry) item).getFile() : ((CollectionItem) item).getFile();
            String sender = item instanceof FavoriteEntry ? ((FavoriteEntry) item).getSender() : ((CollectionItem) item).getSender();
            if (file == null) {
                return;
            }

            // hasTitle is true when the title is empty, and in that case the fallback below writes
            // an empty string rather than the title.
            boolean hasTitle = TextUtils.isEmpty(file.getTitle());
            if (!TextUtils.isEmpty(file.getDisplayName())) {
                // The display name is parsed as HTML. The two-argument fromHtml exists from API
                // 24, so older devices use the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    titleView.setText(Html.fromHtml(file.getDisplayName(), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    titleView.setText(Html.fromHtml(file.getDisplayName()));
                }
            } else {
                titleView.setText(hasTitle ? "" : file.getTitle());
            }
            FileIconLoader.loadFileIcon(manager, file, iconView, false);
            
            // With a sender, the line reads the sender, a middle dot, then the formatted value of
            // getLength(). An empty or null sender leaves only the formatted value.
            String fmt = (!TextUtils.isEmpty(sender) ? sender + " · " : "") + NumberFormatter.formatDateTimePair(context, file.getLength());
            descView.setText(fmt);
            // The listener is replaced on every bind, so a recycled holder's menu reports the item
            // it shows now.
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemMenu(moreView, item);
                }
            });
            listener.onItemShown(item);
        }

    }

}
