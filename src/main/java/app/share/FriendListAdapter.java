/*
 * Adapter for the friend list: it starts with no data, registers one FriendItemAdapter that shares
 * its image loader, and returns view type 0 for every user so that binder renders each row.
 * FriendComparator orders users by nickname, falling back to remark when the nickname is empty.
 */
package app.share;

import android.text.TextUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import com.bumptech.glide.RequestManager;

public class FriendListAdapter extends BaseRecyclerAdapter<UserProfile, BaseViewHolder> {

    private RequestManager imageLoader;
    private FriendComparator nameComparator = new FriendComparator();

    public FriendListAdapter(RequestManager loader) {
        super(null);
        imageLoader = loader;
        initialize();
    }

    @Override
    public void registerBinders() {
        registerBinder(new FriendItemAdapter(imageLoader));
    }


    public synchronized List<UserProfile> getFriends() {
        return getItems();
    }

    @Override
    protected int getViewType(UserProfile user) {
        return 0;
    }

    public static class FriendComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareFriends((UserProfile) o1, (UserProfile) o2);
        }

        public int compareFriends(UserProfile u1, UserProfile u2) {
            return ContactIndexUtils.compareIndex(TextUtils.isEmpty(u1.getNickname()) ? u1.getRemark() : u1.getNickname(), TextUtils.isEmpty(u2
                    .getNickname()) ? u2.getRemark() : u2.getNickname());
        }
    }

    /**
     * Sorts the given list in place; the adapter's items change only if that same list is passed.
     */
    public void sortFriends(List<UserProfile> users) {
        Collections.sort(users, nameComparator);
    }
}
