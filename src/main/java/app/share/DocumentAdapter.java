/*
 * Draws DOCUMENT rows in the shared search list: the binder answers for the DOCUMENT view-type
 * code, builds a holder from contact_item_view, and binding shows a file or folder name with the
 * keyword highlighted and a matching icon.
 */
package app.share;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;

public class DocumentAdapter extends ItemBinder {

    @Override
    public int getViewType() {
        return SearchResult2.SearchResultType.DOCUMENT.getCode();
    }

    @Override
    public void bindHolder(BaseViewHolder viewHolder, Object data, int index) {
        bindViewHolder((DocumentViewHolder) viewHolder, (SearchResult2) data, index);
    }

    @Override
    public BaseViewHolder createHolder() {
        return createViewHolder();
    }

    public DocumentViewHolder createViewHolder() {
        // Inflated with no parent, so the holder sets its own full-width, common_64-high layout
        // parameters.
        View view = View.inflate(context, getLayoutId(), null);
        return new DocumentViewHolder(view);
    }

    public void bindViewHolder(DocumentViewHolder holder, final SearchResult2 item, int index) {
        holder.bind(item);
    }

    @Override
    public int getLayoutId() {
        return R.layout.contact_item_view;
    }

    public class DocumentViewHolder extends BaseViewHolder {
        Context context;
        ImageView thumbView;
        TextView nameView;
        TextView detailView;

        DocumentViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.common_64)));
            thumbView = itemView.findViewById(R.id.thumb);
            nameView = itemView.findViewById(R.id.name);
            detailView = itemView.findViewById(R.id.detail);
        }

        void bind(SearchResult2 item) {
            ChatMessage message = item.message;
            // Message type 6 is shown as a folder, with its folder name and the task icon; every
            // other type uses the file title and a thumbnail. Both paths highlight item.keyword,
            // so each row needs its own keyword from create.
            if(message.getType() == 6) {
                nameView.setText(message.getFolderInfo().getName());
                HighlightHelper.highlight(nameView, item.keyword);
                FileIconLoader.loadTaskIcon(ImageLoader2.with(context), message, thumbView);
            } else {
                nameView.setText(message.getFileInfo().getTitle());
                HighlightHelper.highlight(nameView, item.keyword);
                FileIconLoader.loadTaskThumbnail(ImageLoader2.with(context), message, thumbView);
            }
        }
    }
}
