/*
 * Draws rows for files on the device in the shared search list, for the DOCUMENT_OFFLINE_FIL code:
 * each row shows a MediaItem2's name with the keyword highlighted and an icon from FileIconLoader.
 */
package app.share;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;

public class OfflineFileAdapter extends ItemBinder {

    @Override
    public int getViewType() {
        return SearchResult2.SearchResultType.DOCUMENT_OFFLINE_FIL.getCode();
    }

    @Override
    public void bindHolder(BaseViewHolder viewHolder, Object data, int index) {
        bindViewHolder((OfflineFileViewHolder) viewHolder, (SearchResult2) data, index);
    }

    @Override
    public BaseViewHolder createHolder() {
        return createViewHolder();
    }

    public OfflineFileViewHolder createViewHolder() {
        // Inflated with no parent, so the holder supplies full-width, common_64-high layout
        // parameters itself.
        View view = View.inflate(context, getLayoutId(), null);
        return new OfflineFileViewHolder(view);
    }

    public void bindViewHolder(OfflineFileViewHolder holder, final SearchResult2 item, int index) {
        holder.bind(item);
    }

    @Override
    public int getLayoutId() {
        // Shares contact_item_view with DocumentAdapter; only the thumb and name views are filled
        // here.
        return R.layout.contact_item_view;
    }

    public class OfflineFileViewHolder extends BaseViewHolder {
        Context context;
        ImageView thumbView;
        TextView nameView;
        TextView detailView;

        OfflineFileViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.common_64)));
            thumbView = itemView.findViewById(R.id.thumb);
            nameView = itemView.findViewById(R.id.name);
            detailView = itemView.findViewById(R.id.detail);
        }

        void bind(SearchResult2 item) {
            // Only rows made by the MediaItem2 overload of SearchResult2.create carry a file; for
            // any other item bind returns before touching the views.
            MediaItem2 fileItem = item.file;
            if (fileItem == null) {
                return;
            }
            nameView.setText(fileItem.getName());
            HighlightHelper.highlight(nameView, item.keyword);
            FileIconLoader.loadLocalFileIcon(ImageLoader2.with(context), fileItem, thumbView);
        }
    }
}
