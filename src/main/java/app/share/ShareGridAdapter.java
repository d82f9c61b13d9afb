/*
 * Feeds the share grid. Each cell shows one ListItem2's icon and label, and on a tap it runs that
 * item's own click listener. Items appear in list order.
 */
package app.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;

import java.util.List;

public class ShareGridAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ListItem2> items = null;

    /**
     * Initialize a new ShareGridAdapter
     *
     * @param context The Context the ShareGridAdapter is running in
     * @param items The list for all available items
     */
    public ShareGridAdapter(Context context, List<ListItem2> items) {
        this.inflater = LayoutInflater.from(context);
        // Stores the caller's list reference, so every count and lookup reads that list directly.
        this.items = items;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return this.items.size();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list changes.
        return position;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final View view;
        // A null convertView means no recycled cell is available. One is inflated and its two
        // child views are cached in a ViewHolder tag, so later binds skip findViewById.
        if(convertView == null){
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.socialshare_dialog_fragment_grid_item, parent, false);

            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.label = (TextView) view.findViewById(R.id.name);

            view.setTag(holder);
        }else{
            // A recycled cell carries the ViewHolder tagged when it was inflated above.
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        final ListItem2 item = items.get(position);
        holder.icon.setImageResource(item.iconRes);
        holder.label.setText(item.titleRes);
        // Reassigned on every bind because a recycled cell may still hold the previous item's
        // listener.
        view.setOnClickListener(item.onClickListener);

        return view;
    }

    /**
     * Holds the views of one grid item
     */
    public class ViewHolder {
        public ImageView icon;
        public TextView label;
    }
}
