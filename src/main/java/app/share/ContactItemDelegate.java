package app.share;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;

/**
 * Binds UserInfo rows for view type 0 with switch_contact_item_view.
 */
public class ContactItemDelegate extends BaseAdapterItem {
    private ImageLoader2 imageLoader;

    @Override
    public void bindViewHolder(BaseViewHolder viewHolder, Object userInfo, int position) {
        bindItem((ContactViewHolder) viewHolder, (UserInfo) userInfo, position);
    }

    @Override
    public BaseViewHolder createViewHolder() {
        return createContactViewHolder();
    }

    public ContactItemDelegate(ImageLoader2 loader) {
        imageLoader = loader;
    }
    public void bindItem(ContactViewHolder holder, UserInfo item, int position){
        holder.bind(item);
    }

    public ContactViewHolder createContactViewHolder(){
        return new ContactViewHolder(View.inflate(context,getLayoutId(),null));
    }
    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.switch_contact_item_view;
    }

    public class ContactViewHolder extends BaseViewHolder{
        Context context = host.getContext();
        ImageView thumb;
        TextView nameView;

        public ContactViewHolder(View view){
            super(view);
            // A width of -1 is MATCH_PARENT. The height is common_64 in pixels, truncated to int,
            // so every row has the same fixed height.
            view.setLayoutParams(new ViewGroup.LayoutParams(-1, (int) context.getResources().getDimension(R.dimen.common_64)));
            thumb =  host.findViewById(R.id.thumb);
            nameView = host.findViewById(R.id.name);

        }

        public void bind(UserInfo item) {
            //load avatar;
            ImageLoader.loadUser(imageLoader, item, thumb);
            // The row text comes from DisplayNameHelper, while sorting uses NameComparator's
            // nickname-or-remark rule.
            nameView.setText(DisplayNameHelper.getDisplayName(item));

        }
    }
}
