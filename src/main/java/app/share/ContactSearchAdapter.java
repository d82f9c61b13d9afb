/*
 * Lists contacts for a search, showing each one's display name, mobile number and avatar, with the
 * keyword highlighted in both texts. The adapter owns its contacts list, and reset empties it and
 * notifies the view. Rows use a single view type, and a click reports the row's UserProfile to the
 * OnContactClickListener when one is set.
 */
package app.share;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.talnero.uikit.widget.recyclerview.PullRefreshLoadRecyclerView;

import java.util.ArrayList;
import java.util.List;
import com.bumptech.glide.RequestManager;

public class ContactSearchAdapter extends PullRefreshLoadRecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "dxj";
    /**
     * Final, so the list object never changes; reset clears it in place.
     */
    private final List<UserProfile> contacts = new ArrayList<>();
    private OnContactClickListener listener;
    private RequestManager imageLoader;
    private String keyword;

    public ContactSearchAdapter(RequestManager imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setListener(OnContactClickListener listener) {
        this.listener = listener;
    }

    public synchronized void reset() {
        contacts.clear();
        notifyDataSetChanged();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Always 0, matching the one contact_cloud_search_adapter_item layout that
        // onCreateViewHolder inflates for every row.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_cloud_search_adapter_item, parent, false);
        return new ContactSearchAdapter.ContactViewHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final UserProfile contactItem = contacts.get(position);
        ContactSearchAdapter.ContactViewHolder holder = (ContactSearchAdapter.ContactViewHolder) viewHolder;
        holder.nameView.setText(DisplayNameHelper.getDisplayName(contactItem));
        holder.phoneView.setText(contactItem.getMobile());
        // Highlighting runs only when a keyword is set; with a null or empty keyword the plain
        // name and number stay.
        if (!TextUtils.isEmpty(keyword)) {
            HighlightHelper.highlight(holder.phoneView, keyword);
            HighlightHelper.highlight(holder.nameView, keyword);
        }
        ImageLoadHelper.loadUser(imageLoader, contactItem, holder.thumbView);
        // The divider is hidden only under the last row and shown again on every other bind, since
        // a recycled holder may last have held the last row: with three contacts, position 2 hides
        // it while positions 0 and 1 show it.
        if (position == (contacts.size() - 1))
            holder.bottomLine.setVisibility(View.GONE);
        else
            holder.bottomLine.setVisibility(View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at click time, so clicks before setListener do nothing.
                if (listener != null) {
                    listener.onClick(contactItem);
                }
            }
        });
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;
        TextView nameView;
        TextView phoneView;
        TextView locationView;
        TextView ageView;
        View genderAgeView;
        ImageView genderView;
        View bottomLine;

        public ContactViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.thumb);
            nameView = itemView.findViewById(R.id.name);
            phoneView = itemView.findViewById(R.id.phone_number);
            locationView = itemView.findViewById(R.id.item_location);
            bottomLine = itemView.findViewById(R.id.bottom_line);
            genderAgeView = itemView.findViewById(R.id.gender_age);
            ageView = itemView.findViewById(R.id.age);
            genderView = itemView.findViewById(R.id.gender);
        }
    }

    public interface OnContactClickListener {
        void onClick(UserProfile contactItem);
    }
}
