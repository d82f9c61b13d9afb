/*
 * Shows a list of UserProfile rows through a single binder, ContactItemDelegate, with every
 * profile reported as view type 0 to match it; NameComparator orders profiles by name.
 */
package app.share;

import android.text.TextUtils;

import java.util.Comparator;
import com.bumptech.glide.RequestManager;

public class ContactListAdapter extends BaseRecyclerAdapter<UserProfile, BaseViewHolder> {
    private RequestManager imageLoader;

    public ContactListAdapter(RequestManager loader) {
        // Starts with a null data argument; the loader is stored before initialize() so the binder
        // made in registerBinders() receives it.
        super(null);
        imageLoader = loader;
        initialize();
    }

    @Override
    public void registerBinders() {
        registerBinder(new ContactItemDelegate(imageLoader));
    }

    @Override
    protected int getViewType(UserProfile userInfo) {
        return 0;
    }

    /**
     * Raw Comparator: an element that is not a UserProfile throws ClassCastException.
     */
    public static class NameComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareByName((UserProfile) o1, (UserProfile) o2);
        }

        public int compareByName(UserProfile contact1, UserProfile contact2) {
            // A null or empty nickname falls back to the remark, so a contact without a nickname
            // sorts by its remark.
            String name1 = TextUtils.isEmpty(contact1.getNickname()) ? contact1.getRemark() : contact1.getNickname();
            String name2 = TextUtils.isEmpty(contact2.getNickname()) ? contact2.getRemark() : contact2.getNickname();

            return ContactIndexUtils.compareIndex(name1, name2);
        }

    }

    private NameComparator nameComparator = new NameComparator();

}
