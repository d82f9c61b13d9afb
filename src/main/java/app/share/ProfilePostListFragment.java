/*
 * Shows one user's posts of one category in a pull-to-refresh list and routes each post card's
 * actions to ApiFacade, dialogs and trackers. Those actions are open, favorite, like, share,
 * download and forward, plus delete, report and pin from the share panel. Arguments from
 * newInstance feed initViews, which builds the refresh layout and the PostResultAdapter, and
 * autoRefresh starts the first load through the refresh listener. loadPosts replaces the adapter
 * data on refresh and appends on load-more, with loadMore picking the paging key. Network results
 * are posted through TaskRunner.runOnUi before they touch the adapter or the refresh layout.
 * updateBlacklistView can swap the list for a blacklist notice, based on the cached UserProfile of
 * the shown user.
 */
package app.share;

import app.share.TaskRunner.TaskCallback2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blizchat.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.header.ClassicHeader;

import java.util.ArrayList;
import java.util.List;
import com.bumptech.glide.Glide;

public class ProfilePostListFragment extends BaseFragment {

    private View emptyView;
    private boolean loaded;
    private RecyclerView postList;
    private LinearLayoutManager layoutManager;
    private PostResultAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private long userId;
    private int type;
    private View blacklistBackground;
    private TextView blacklistTitle;
    private TextView blacklistDesc;


    /**
     * Packs the user id under the key "title" and the category under "type". initViews reads both
     * back with the same keys, so renaming one side breaks the lookup.
     */
    public static ProfilePostListFragment newInstance(long userId, int type) {

        ProfilePostListFragment fragment = new ProfilePostListFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("title", userId);
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.profile_post_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Both this visibility hook and onResume() go through getLegacyColor, so the first auto-refresh
        // fires once, from whichever runs first after the views exist.
        if (isVisibleToUser && getLegacyColor()) {
            autoRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint() && getLegacyColor()) {
            autoRefresh();
        }
    }



    /**
     * 返回true 表示列表为空
     */
    public boolean popFromStack() {
        // Returns false, not true, while the adapter or its item list does not exist yet, so a
        // list that is not built is never reported as empty.
        if (adapter != null && adapter.getItems() != null) {
            return adapter.getItems().isEmpty();
        }
        return false;
    }


    public boolean canScroll(int direction) {
        // Before the views exist this returns true, so the page counts as scrollable. Afterwards a
        // negative direction asks about scrolling up and a positive one about scrolling down.
        if (postList == null) {
            return true;
        }
        return postList.canScrollVertically(direction);
    }


    public void getPreviousFragment() {
        // Re-evaluates the blacklist notice through TaskRunner.runInBackground.
        // updateBlacklistView returns early until the views exist.
        TaskRunner.runInBackground(new TaskCallback2() {
            @Override
            public void execute(Exception e) {
                ProfilePostListFragment.this.updateBlacklistView();
            }
        });
    }

    // Returns true only once, the first time it is called after the list exists.
    private boolean getLegacyColor() {
        if (postList == null) {
            return false;
        }
        // loaded is never reset, so a view rebuilt on the same fragment instance gets no second
        // automatic refresh.
        if (!loaded) {
            loaded = true;
            return true;
        }
        return false;
    }


    private void initViews(View view) {
        // Without arguments there is no user id or category to load, so the host activity is
        // closed instead of building the list.
        if (getArguments() == null) {
            getActivity().finish();
            return;
        }
        userId = getArguments().getLong("title");
        type = getArguments().getInt("type");

        postList = view.findViewById(R.id.post_list);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setRefreshHeader(new ClassicHeader(getContext()));
        // Load-more starts disabled, and loadPosts turns it on only after a refresh leaves items
        // in the adapter.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener((new OnRefreshListener() {
            // A pull or an autoRefresh reloads from the start: lastId 0 and refresh true make
            // loadPosts replace the adapter data.
            public void onRefresh(RefreshLayout refreshLayout) {
                ProfilePostListFragment.this.loadPosts(true, 0L);
            }
        }));

        refreshLayout.setOnLoadMoreListener((new OnLoadMoreListener() {
            public void onLoadMore(RefreshLayout refreshLayout) {
                ProfilePostListFragment.this.loadMore();
            }
        }));

        postList = (RecyclerView) view.findViewById(R.id.post_list);
        this.layoutManager = new LinearLayoutManager(this.getContext());
        this.postList.setLayoutManager(this.layoutManager);
        // With no item animator, setData, addItem and removeItem change rows without change
        // animations.
        this.postList.setItemAnimator((RecyclerView.ItemAnimator) null);
        // createAdapter also stores the adapter in the field that loadMore, loadPosts, addPost and
        // removePost use.
        this.postList.setAdapter((RecyclerView.Adapter) this.createAdapter());

        blacklistBackground = view.findViewById(R.id.black_list_bg);
        blacklistTitle = view.findViewById(R.id.title);
        blacklistDesc = view.findViewById(R.id.desc);

        WhatsAppShare.watchScroll(postList);
    }

    private void autoRefresh() {
        // Starting the header refresh makes SmartRefreshLayout call the OnRefreshListener set in
        // initViews, which runs loadPosts(true, 0L).
        refreshLayout.autoRefresh();
    }

    /**
     * Pages by the createTime of the last loaded item. With 20 items it is the 20th post's
     * createTime. An empty list or a non-Post last item gives 0.
     */
    public void loadMore() {
        long lastId = 0;
        if (!adapter.getItems().isEmpty()) {
            ListItem item3 = adapter.getItems().get(adapter.getItems().size() - 1);
            if (item3 instanceof Post) {
                lastId = ((Post) item3).createTime;
            }
        }
        loadPosts(false, lastId);
    }

    private void loadPosts(boolean refresh, long lastId) {
        // The request carries userId, lastId, refresh and type. Both outcomes post their work
        // through TaskRunner.runOnUi before touching the adapter or the refresh layout.
        ApiFacade.loadFollowList(userId, lastId, refresh, type, new Callback<List<Post>>() {
            public void onResult(List<Post> result) {
                TaskRunner.runOnUi(new TaskCallback2() {
                    public void execute(Exception e) {
                        // The blacklist notice is checked again on every successful load, so a
                        // profile cached since the last load takes effect here.
                        updateBlacklistView();
                        if (refresh) {
                            refreshLayout.finishRefresh();
                            // On refresh, setData replaces the whole list and drops items from
                            // earlier pages.
                            adapter.setData(result);
                            // refreshLayout.setEnableLoadMore gets whether the adapter holds any
                            // items after the refresh.
                            refreshLayout.setEnableLoadMore(!adapter.getItems().isEmpty());
                        } else {
                            refreshLayout.finishLoadMore();
                            // An empty or null page ends paging: load-more is turned off and a "no
                            // more" footer is appended. The return also skips the empty-view step
                            // below.
                            if (result == null || result.isEmpty()) {
                                refreshLayout.setEnableLoadMore(false);
                                adapter.addFooterView(createFootView());
                                return;
                            }
                            // Non-empty pages are appended, and their last Post's createTime
                            // becomes the next lastId in loadMore.
                            adapter.addItems(result);
                        }

                        // createEmptyView stores emptyView, so the empty view is built at most
                        // once per fragment; the adapter shows it only while the list is empty.
                        if (emptyView == null) {
                            adapter.setEmptyView(createEmptyView());
                        }
                    }
                });
            }

            // This path only ends the refresh or load state and installs the empty view. The
            // items are left as they were.
            public void onError(int count, int total) {
                TaskRunner.runOnUi(new TaskCallback2() {
                    public void execute(Exception e) {
                        if (refresh) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                        if (emptyView == null) {
                            adapter.setEmptyView(createEmptyView());
                        }
                    }
                });
            }
        });
    }

    private void updateBlacklistView() {
        // Returns when initViews has not run yet, because the list and the notice views are still
        // null then.
        if (postList == null) {
            return;
        }
        // This is the same ChatContactCache record that getUser reads. A missing record shows the
        // list.
        UserProfile up = ChatContactCache.getInstance().getRecord(userId);
        // Their blacklist is checked first, so a user on both lists gets the in-his-blacklist
        // description. Both blocked cases use the same title and hide the list.
        if (up != null && up.isOnHisBlacklist()) {
            postList.setVisibility(View.GONE);
            blacklistBackground.setVisibility(View.VISIBLE);
            blacklistTitle.setText(getResources().getString(R.string.content_blacklist_no_content));
            blacklistDesc.setText(getResources().getString(R.string.content_blacklist_in_his_blacklist));
        } else if (up != null && up.isOnMyBlacklist()) {
            postList.setVisibility(View.GONE);
            blacklistBackground.setVisibility(View.VISIBLE);
            blacklistTitle.setText(getResources().getString(R.string.content_blacklist_no_content));
            blacklistDesc.setText(getResources().getString(R.string.content_blacklist_in_my_blacklist));
        } else {
            // Restores the list when neither flag is set, which undoes an earlier blocked state.
            postList.setVisibility(View.VISIBLE);
            blacklistBackground.setVisibility(View.GONE);
        }
    }

    private PostResultAdapter createAdapter() {
        // itemListener receives the actions fired from inside each card, while the click listener
        // below handles taps on whole rows.
        this.adapter = new PostResultAdapter(getActivity(), Glide.with(this), itemListener);
        this.adapter.setLoadMoreEnabled(true);
        this.adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
                // Rows that are not Post items do nothing when tapped.
                ListItem item = ProfilePostListFragment.this.adapter.getItem(position);
                if (item instanceof Post) {
                    Post post = (Post) item;
                    ProfilePostListFragment.this.openDetail(post);
                    ProfileTracker.reportPostClick(post, getUser(), "content");
                }
            }
        });
        return this.adapter;
    }

    private View createEmptyView() {
        // The view is inflated without a parent, so explicit layout params give it the full width
        // and a fixed height from R.dimen.common_396.
        emptyView = View.inflate(getContext(), R.layout.user_post_empty, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.common_396));
        emptyView.setLayoutParams(params);

        // On the signed-in user's own profile the text invites posting, and the post button
        // appears only for MediaCategory.POST_TYPE. On anyone else's profile the title shows and
        // the text names the owner.
        if (userId == AccountManager.getInstance().getUid()) {
            TextView tip = emptyView.findViewById(R.id.content);
            tip.setText(R.string.prof_my_empty_title);
            tip.setTextColor(getResources().getColor(R.color.common_textcolor_333333));
            emptyView.findViewById(R.id.post).setVisibility(this.type == MediaCategory.POST_TYPE ? View.VISIBLE : View.GONE);
            emptyView.findViewById(R.id.title).setVisibility(View.GONE);
            emptyView.findViewById(R.id.post).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ProfilePostListFragment.this.publishPost();
                    Tracker.clickVe(PathBuilder.createFrom("/Detail").append("/MyPosts").append("/Posts").build());
                }
            });
        } else {
            emptyView.findViewById(R.id.post).setVisibility(View.GONE);
            emptyView.findViewById(R.id.title).setVisibility(View.VISIBLE);
            TextView tip = emptyView.findViewById(R.id.content);
            UserProfile owner = this.getUser();
            // getUser returns null when the profile is not cached, and the literal "people" fills
            // the name slot then.
            tip.setText(this.getContext().getString(R.string.prof_other_empty_content, owner != null ? DisplayNameHelper.getDisplayName(owner) : "people"));
        }
        return emptyView;
    }

    private View createFootView() {
        // getView() supplies the layout params for the footer, but attachToRoot false leaves the
        // attaching to the adapter's addFooterView.
        View footView = LayoutInflater.from(getContext()).inflate(R.layout.contact_foot_view, (ViewGroup) getView(), false);
        ((TextView) footView.findViewById(R.id.contact_count)).setText(R.string.brvah_no_more);
        return footView;
    }


    private void openPost(Post post, int permission) {
        // Routes to the member page with the post, the permission from onTaskStateChanged and the
        // code 8, then reports a content click.
        PageRouterHolder.getRouter().openMemberPageWithCodes(getContext(), post, permission, 8);
        ProfileTracker.reportPostClick(post, getUser(), "content");
    }

    private DiscoveryActionListener itemListener = new DiscoveryActionListener() {
        @Override
        public void onItemSelected(ListItem item) {
            // Precondition: the item must be a Post, since this cast is unchecked.
            Post post = (Post) item;
            openDetail(post);
            ProfileTracker.reportPostClick(post, getUser(), "content");
        }

        @Override
        public void onItemChecked(ListItem item, boolean checked) {
        }

        @Override
        public void onItemMenuClick(View view, ListItem item) {
            // Opens the share panel and logs a More click, but only for Post items.
            if (item instanceof Post) {
                Post post = (Post) item;
                showSharePanel(post);
                Tracker.clickVe(PathBuilder.createFrom("/Detail").append("/MyPosts").append("/More").build());
            }
        }

        @Override
        public void onItemRemoved(ListItem item) {
            if (item instanceof Post) {
                Post post = (Post) item;
                // Removing an item reports a view of the post's message against the profile owner.
                ProfileTracker.reportItemView(post.getMessage(), getUser());
            }
        }

        @Override
        public void onTaskStateChanged(Post post, int permission) {
            openPost(post, permission);
        }

        @Override
        public void onTaskClicked(Post post, PostViewHolder holder) {
            // When guardActivity returns true, the tap is only reported and the favorite state is
            // left untouched.
            if (LoginChecker.guardActivity(ProfilePostListFragment.this.getActivity())) {
                ProfileTracker.reportPostClick(post, getUser(), "favorite");
                return;
            }
            // The branch below reads post.isFavorited after toggleFavorite has run. When it is
            // true the message is added to favorites; otherwise the post goes to saveToFavorites.
            holder.toggleFavorite(post);
            if (post.isFavorited) {
                ArrayList<ChatMessage> msgList = new ArrayList<>();
                msgList.add(post.getMessage());
                favoritePosts(msgList, post.postId);
                ProfileTracker.reportPostClick(post, getUser(), "favorite");
            } else {
                saveToFavorites(post);
            }
        }

        @Override
        public void onTaskDownloadRequested(Post post, PostViewHolder holder) {
            // post.isLiked is read after toggleLike has run, and the matching like or unlike
            // request is sent with no callback.
            holder.toggleLike(post);
            if (post.isLiked) {
                ApiFacade.likeUser(post.postId, null);
                ProfileTracker.reportPostClick(post, getUser(), "like");
            } else {
                ApiFacade.unlikeUser(post.postId, null);
                ProfileTracker.reportPostClick(post, getUser(), "unlike");
            }
        }

        @Override
        public void onTaskDeleted(Post post, PostViewHolder holder) {
            // Raises the share count on the card, opens the share through WhatsAppShare and sends
            // a rating of 1 for the post, without waiting for any result.
            holder.increaseWhatsappCount(post);
            WhatsAppShare.shareMedia(ProfilePostListFragment.this.getContext(), post, true);
            ApiFacade.setRating(post.postId, 1, null);
        }

        @Override
        public void onTaskPaused(Post post, PostViewHolder holder) {
            // If either condition holds, the download animation plays first and downloadPost
            // starts when it ends. Otherwise the download starts at once.
            if (!WhatsAppShare.isWhatsAppInstalled(ProfilePostListFragment.this.getActivity()) || DownloadHelper.checkDownloadLimit(post.getMessage())) {
                holder.playDownloadAnimation(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator animation) {
                        downloadPost(post, holder.downloadText);
                    }
                });
            } else {
                downloadPost(post, holder.downloadText);
            }
        }

        @Override
        public void onTaskResumed(Post post, PostViewHolder holder) {
            holder.increaseForwardCount(post);
            ApiFacade.setRelation(post.postId, 0L, 0, null);
            // Type-one accounts get the share dialog in the child fragment manager with no
            // listener, unlike showSharePanel. Other accounts open the member page instead.
            if (AccountManager.getInstance().isTypeOneAccount()) {
                final ShareLinkDialog dialog = new ShareLinkDialog(post, ProfilePostListFragment.this,
                        ProfilePostListFragment.this.getChildFragmentManager(), null, 202, true, false);
                dialog.setPortal("UserProfile");
                dialog.show();
            } else {
                PageRouterHolder.getRouter().openMemberPage(ProfilePostListFragment.this.getActivity(), post);
            }
            ProfileTracker.reportPostClick(post, getUser(), "forward");
        }

        @Override
        public void onCardAction(ChatSection section, TransferItem2 paySession) {
        }

    };


    public void addPost(Post post) {
        // Both branches put the post at index 0, since on an empty list addItem fills that same
        // slot. The scroll then brings the new post into view.
        if (adapter.getItems().isEmpty()) {
            adapter.addItem(post);
        } else {
            adapter.addItem(0, post);
        }
        layoutManager.scrollToPositionWithOffset(0, 0);
    }


    private void removePost(Post post) {
        TaskRunner.runOnUi(new TaskCallback2() {
            @Override
            public void execute(Exception e) {
                // The BadgeManager is notified with this fragment's type before the item leaves the
                // adapter.
                BadgeManager.getInstance().notifyProgress(type);
                adapter.removeItem(post);
            }
        }, 0L, 800L);
    }


    private void favoritePosts(final List<ChatMessage> msgList, long postId) {
        // An empty list returns before any request, so no toast appears.
        if (msgList.size() == 0) {
            return;
        }
        // Success and failure only show a toast, each posted to the UI thread through
        // TaskRunner.runOnUi.
        ApiFacade.addFavorites(msgList, postId, 0, new Callback() {
            public void onResult(Object result) {
                TaskRunner.runOnUi(new TaskCallback2() {
                    public void execute(Exception e) {
                        ToastUtils.show(R.string.chat_menu_favorite_success, 3000);
                    }
                });
            }

            public void onError(int count, int total) {
                TaskRunner.runOnUi(new TaskCallback2() {
                    public void execute(Exception e) {
                        ToastUtils.show(R.string.chat_menu_favorite_fail, 3000);
                    }
                });
            }
        });
    }

    private void saveToFavorites(final Post post) {
        ApiFacade.setFavorites(new long[]{post.postId}, 2, new Callback<long[]>() {
            @Override
            public void onResult(final long[] favoriteIds) {
                TaskRunner.runOnUi(new TaskCallback2() {
                    @Override
                    public void execute(Exception e) {
                        // An empty result array changes nothing. Otherwise the first id, composed
                        // with session type 2, becomes the id of a copy of the post's message, and
                        // that copy's FileRecordManager record is deleted.
                        if (favoriteIds.length > 0) {
                            ChatMessage msg = post.getMessage().copy();
                            msg.setMessageId(IdWorker.composeId(favoriteIds[0], 2));
                            msg.setSessionType(2);
                            FileRecordManager.getInstance().deleteRecord(msg, true);
                        }
                    }
                });
            }

            @Override
            public void onError(int count, int total) {
                // Failures are swallowed, and the posted task does nothing.
                TaskRunner.runOnUi(new TaskCallback2() {
                    @Override
                    public void execute(Exception e) {
                    }
                });
            }
        });
    }

    private void showSharePanel(Post post) {
        // Passes getFragmentManager and shareDialogListener, so delete, not-interested, report,
        // pin and unpin from this panel come back to this fragment.
        final ShareLinkDialog dialog = new ShareLinkDialog(post, this, getFragmentManager(),
                shareDialogListener, 202, true, false);
        dialog.setPortal("UserProfile");
        dialog.show();
    }

    private ShareLinkDialog.NoOpShareActionListener shareDialogListener = new ShareLinkDialog.NoOpShareActionListener() {
        @Override
        public void onDelete(final Post post) {
            // removePost runs only when the deletion succeeds, and a failure shows a toast
            // instead.
            PostDeleter.confirmDelete(post, ProfilePostListFragment.this.getFragmentManager(), new PostDeleter.ActionCallbackAdapter() {
                @Override
                public void onResult(boolean result) {
                    if (result) {
                        removePost(post);
                    } else {
                        ToastUtils.show(ProfilePostListFragment.this.getContext().getResources().getString(R.string.content_delete_failed), 3000);
                    }
                }
            });
        }

        @Override
        public void onNotInterested(final Post post) {
            // Unlike onDelete, no confirmation is shown and a failure is silent.
            PostDeleter.deleteMessage(post, new PostDeleter.ActionCallbackAdapter() {
                @Override
                public void onDeleted(boolean result) {
                    if (result) {
                        removePost(post);
                    }
                }
            });
        }

        @Override
        public void onReport(final Post post) {
            // The post leaves the list only after a successful report.
            PostDeleter.confirmReport(post, ProfilePostListFragment.this.getFragmentManager(), new PostDeleter.ActionCallbackAdapter() {
                @Override
                public void onReported(boolean result) {
                    if (result) {
                        removePost(post);
                    }
                }
            });
        }

        @Override
        public void onPin(final Post post) {
            if (post == null) {
                return;
            }
            // On success the list reloads and scrolls to position 0, and errors are ignored. The
            // tracker call runs in the callback itself, not in the UI task.
            ApiFacade.removeTopic(post.postId, new Callback() {
                @Override
                public void onResult(Object result) {
                    TaskRunner.runOnUi(new TaskCallback2() {
                        @Override
                        public void execute(Exception e) {
                            refreshLayout.autoRefresh();
                            if (postList != null) {
                                postList.scrollToPosition(0);
                            }
                        }
                    });
                    Tracker.clickPopup(PathBuilder.createFrom("/ShareLink").append("/Totop").build(), "/0");
                }

                @Override
                public void onError(int count, int total) {
                }
            });
        }

        @Override
        public void onUnpin() {
            // Success of ApiFacade.logout triggers a list reload and an Unpin tracker event, and
            // errors are ignored.
            ApiFacade.logout(new Callback() {
                @Override
                public void onResult(Object result) {
                    TaskRunner.runOnUi(new TaskCallback2() {
                        @Override
                        public void execute(Exception e) {
                            refreshLayout.autoRefresh();
                        }
                    });
                    Tracker.clickPopup(PathBuilder.createFrom("/ShareLink").append("/Unpin").build(), "/0");
                }

                @Override
                public void onError(int count, int total) {
                }
            });
        }
    };

    private void downloadPost(final Post post, final TextView textView) {
        // runDownload runs only when DownloadHelper invokes clickDownload on this listener.
        DownloadHelper.downloadFile(getActivity(), post, new DownloadHelper.OnDownloadClickListener() {
            @Override
            public void clickDownload() {
                runDownload(post, textView);
            }
        });
    }

    private void runDownload(final Post post, final TextView textView) {
        // This request is sent without a callback and does not depend on the local count update
        // that follows.
        ApiFacade.muteUser(post.postId, null);
        TaskRunner.runInBackground(new TaskCallback2() {
            @Override
            public void execute(Exception e) {
                // The count is raised locally, not reloaded, and shown through
                // NumberFormatter.formatCount.
                post.downloadCount += 1;
                textView.setText(NumberFormatter.formatCount(post.downloadCount));
                ProfileTracker.reportPostClick(post, getUser(), "download");
            }
        });
    }

    private void openDetail(Post post) {
        // Called from both the row click listener and itemListener.onItemSelected, so both paths
        // open the same page.
        PageRouterHolder.getRouter().openMemberSettingsPage(getContext(), post);
    }

    private void publishPost() {
        // The dialog is shown with the chat id "/Detail" and send-to-chat on, under the tag
        // "my_post". The empty view's post button is the only caller.
        PostContentDialog dialog = new PostContentDialog();
        dialog.setChatId("/Detail");
        dialog.setSendToChat(true);
        dialog.show(getFragmentManager(), "my_post");
        Tracker.clickVe(PathBuilder.createFrom("/Detail").append("/Publish").append("/0").build());
    }

    private UserProfile getUser() {
        // Looked up again on each call and may be null when the profile is not cached.
        // ProfileTracker receives that value as it is.
        return ChatContactCache.getInstance().getRecord(userId);
    }

}
