/*
 * Builds and fills contact rows: createHolder() inflates the layout into a ContactViewHolder, and
 * bindHolder() hands each UserProfile to that holder, which loads the avatar through the
 * delegate's RequestManager and shows the display name.
 */
package app.share;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.bumptech.glide.RequestManager;

/**
 * Binds UserProfile rows for view type 0 with switch_contact_item_view.
 */
public class ContactItemDelegate extends ItemBinder {
    private RequestManager imageLoader;

    @Override
    public void bindHolder(BaseViewHolder viewHolder, Object userInfo, int position) {
        // Both casts are unchecked; any other holder or item type throws ClassCastException.
        bindItem((ContactViewHolder) viewHolder, (UserProfile) userInfo, position);
    }

    @Override
    public BaseViewHolder createHolder() {
        return createContactViewHolder();
    }

    public ContactItemDelegate(RequestManager loader) {
        imageLoader = loader;
    }
    public void bindItem(ContactViewHolder holder, UserProfile item, int position){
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

    /**
     * Non-static so bind() can reach the enclosing delegate's imageLoader.
     */
    public class ContactViewHolder extends BaseViewHolder{
        /**
         * Field initializers run after super(view), so itemView and this context are already set
         * when the constructor body sizes the row.
         */
        Context context = itemView.getContext();
        ImageView thumb;
        TextView nameView;

        public ContactViewHolder(View view){
            super(view);
            // The view is inflated without a parent, so its layout params are set here: full
            // width, and a height from common_64 truncated to whole pixels.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.common_64)));
            thumb =  itemView.findViewById(R.id.thumb);
            nameView = itemView.findViewById(R.id.name);

        }

        public void bind(UserProfile item) {
            //load avatar;
            ImageLoadHelper.loadUser(imageLoader, item, thumb);
            nameView.setText(DisplayNameHelper.getDisplayName(item));

        }
    }
}
