/*
 * Binds a users card of view type 3: the holder owns a nested single-column RecyclerView. Each
 * bind sets the title, replaces the list with the result's users and installs a click listener
 * that reports the tapped profile with the result's cursor and index. Each row shows a follow
 * button with its area, an avatar, a nickname, an optional bio and the follower count.
 */
package app.share;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.imt.profile.detail.following.userfollowbtn.FollowButton;
import com.bumptech.glide.RequestManager;

public class UserAdapter extends BaseExploreAdapter {
    public Activity activity;
    private RequestManager imageLoader;
    private ExploreListAdapter.ExploreListener listener;

    public UserAdapter(Activity activity, RequestManager imageLoader, ExploreListAdapter.ExploreListener listener) {
        this.activity = activity;
        this.imageLoader = imageLoader;
        this.listener = listener;
    }

    @Override
    public void bindHolder(BaseViewHolder holder, Object item, int position) {
        // Unchecked casts: a mismatched holder or an item that is not a SearchResult throws
        // ClassCastException.
        bindHolder((UserHolder) holder, (SearchResult) item, position);
    }

    public void bindHolder(UserHolder holder, SearchResult day, int position) {
        holder.bind(day, position);
    }

    @Override
    public UserHolder createHolder() {
        View view = LayoutInflater.from(this.context).inflate(getLayoutId(), null, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new UserHolder(view, this.activity, this.imageLoader, this.listener);
    }

    @Override
    public int getViewType() {
        return 3;
    }

    @Override
    public int getLayoutId() {
        return R.layout.explore_user_holder;
    }

    public class UserHolder extends BaseExploreHolder {
        private GridLayoutManager layoutManager;
        private RecyclerView usersView;
        private TextView titleView;
        private UserListAdapter userAdapter;

        public class UserListAdapter extends BaseRecyclerAdapter<UserProfile, BaseViewHolder> {
            /**
             * itemType is the only view type: getViewType returns it for every profile and
             * UserItemAdapter declares the same value, so every profile maps to that one binder.
             */
            private int itemType = 1;

            public UserListAdapter() {
                super(null);
                initialize();
            }

            @Override
            protected int getViewType(UserProfile userInfo) {
                return this.itemType;
            }

            @Override
            public void registerBinders() {
                registerBinder(new UserItemAdapter());
            }

            public class UserItemAdapter extends ItemBinder<UserProfile, BaseViewHolder> {
                /**
                 * These fields are overwritten on each bindHolder call and so point at the row
                 * bound most recently. Each call fetches its views again from its own viewHolder.
                 */
                private FollowButton statusView;
                private ImageView avatarView;
                private TextView nicknameView;
                private TextView userDescView;
                private TextView followersView;

                @Override
                public int getViewType() {
                    return UserListAdapter.this.itemType;
                }

                @Override
                public int getLayoutId() {
                    return R.layout.hot_user_item;
                }

                @Override
                public void bindHolder(BaseViewHolder viewHolder, UserProfile info, int position) {
                    this.statusView = (FollowButton) viewHolder.getView(R.id.status);
                    this.statusView.setUser(info);
                    this.statusView.setActivity(UserHolder.this.activity);
                    this.statusView.setDismissAfterFollowed(true);
                    // Read after setUser and the other setup calls, so whatever visibility the
                    // follow button ends up with decides whether status_area shows.
                    viewHolder.getView(R.id.status_area).setVisibility(this.statusView.getVisibility());
                    this.avatarView = (ImageView) viewHolder.getView(R.id.avatar);
                    ImageLoadHelper.loadUser(UserAdapter.this.imageLoader, info, this.avatarView);
                    this.nicknameView = (TextView) viewHolder.getView(R.id.nickname);
                    // A null or empty nickname or bio becomes "", so no earlier row's text stays
                    // on a recycled row. An empty bio also hides its view.
                    this.nicknameView.setText(TextUtils.isEmpty(info.getNickname()) ? "" : info.getNickname());
                    this.userDescView = (TextView) viewHolder.getView(R.id.user_desc);
                    this.userDescView.setText(TextUtils.isEmpty(info.getBio()) ? "" : info.getBio());
                    this.userDescView.setVisibility(TextUtils.isEmpty(info.getBio()) ? View.GONE : View.VISIBLE);
                    this.followersView = (TextView) viewHolder.getView(R.id.followers);
                    // Shows followedRecord, a space, then the followers string, read through this
                    // binder's own context field.
                    this.followersView.setText(info.followedRecord + " " + this.context.getString(R.string.common_content_followers));
                }
            }
        }

        public UserHolder(View view, Activity activity, RequestManager imageLoader, ExploreListAdapter.ExploreListener listener) {
            super(view, activity, imageLoader, listener);
            this.usersView = (RecyclerView) view.findViewById(R.id.users);
            this.titleView = (TextView) view.findViewById(R.id.title);
            this.userAdapter = new UserListAdapter();
            // A span count of 1 makes the grid a single vertical list.
            this.layoutManager = new GridLayoutManager(UserAdapter.this.context, 1);
            this.usersView.setLayoutManager(this.layoutManager);
            this.usersView.setAdapter(this.userAdapter);
        }

        @Override
        public void bind(final SearchResult day, int position) {
            super.bind(day, position);
            this.titleView.setText(HighlightHelper.formatTitle(TextUtils.isEmpty(day.cursor) ? UserAdapter.this.context.getResources().getString(R.string.explore_title_user) : day.cursor));
            // setData replaces the list on every bind. The new listener captures this day, so the
            // cursor reported belongs to the result now shown.
            this.userAdapter.setData(day.users);
            this.userAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
                    // getItem reads userAdapter's current data at the tapped index.
                    UserHolder.this.listener.onUserClick(UserHolder.this.userAdapter.getItem(position), day.cursor, position);
                }
            });
        }
    }
}
