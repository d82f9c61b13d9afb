/*
 * Row view for one large file. It looks up the row's views once, fills them from a MediaItem2 on
 * each bind, and passes clicks to the listener if one is set. The row body reports child id 257
 * and the button reports 258, each with the holder's position at the moment of the click.
 */
package app.share;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;

public class LargeFileViewHolder
        extends ItemViewHolder {
    private ImageView iconView;
    private TextView nameView;
    private TextView typeView;
    private TextView sizeView;
    private TextView buttonView;
    
    public LargeFileViewHolder(ViewGroup parent) {
        super(parent, R.layout.clean_large_file_item_view);

        iconView = ((ImageView) findViewById(R.id.item_icon));
        nameView = ((TextView) findViewById(R.id.item_name));
        typeView = ((TextView) findViewById(R.id.item_type));
        sizeView = ((TextView) findViewById(R.id.item_size));
        buttonView = ((TextView) findViewById(R.id.item_btn));

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getListener() != null) {
                    getListener().onItemChildClick(LargeFileViewHolder.this, 257, null, getAdapterPosition());
                }
            }
        });
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getListener() != null) {
                    getListener().onItemChildClick(LargeFileViewHolder.this, 258, null, getAdapterPosition());
                }
            }
        });
    }
    
    /**
     * Calls super.bindData rather than bindData, because this class's bindData calls bind and
     * would recurse without end.
     */
    public void bind(MediaItem2 item) {
        super.bindData(item);
        bindFields(item);
    }
    
    @Override
    public void onRecycle() {
        super.onRecycle();
    }
    
    private void bindFields(MediaItem2 item) {
        nameView.setText(item.getName());
        // The label is the display name of the content type that FileInfoFactory derives from the
        // whole item, while the icon below uses item.getContentType() directly.
        typeView.setText(FileInfoFactory.getContentTypeName(getContext(), FileInfoFactory.getContentType(item)));

        sizeView.setText(SizeFormatter.formatSize(item.getSize()));
        ImageLoadHelper.loadContentItem(getContext(), item, iconView, IconMapper.getIconRes(item.getContentType()));
    }

    @Override
    public void bindData(Object item) {
        bind((MediaItem2) item);
    }
}
