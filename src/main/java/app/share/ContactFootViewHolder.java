/*
 * Footer row for the list: it inflates its own layout inside the parent and, on every bind,
 * ignores the item it gets and shows the fixed no-more text in its count view.
 */
package app.share;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blizchat.R;
import com.bumptech.glide.RequestManager;


public class ContactFootViewHolder extends BaseFooterHolder {
    public ContactFootViewHolder(ViewGroup view, RequestManager imageLoader) {
        super(LayoutInflater.from(view.getContext()).inflate(R.layout.contact_foot_view, view, false), imageLoader);
    }

    @Override
    public void bind(ListItem item, int position) {
        TextView countView = itemView.findViewById(R.id.contact_count);

        countView.setText(R.string.brvah_no_more);
    }

}
