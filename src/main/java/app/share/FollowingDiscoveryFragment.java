/*
 * Shows the following feed of a discovery screen as two swappable panes, one listing posts and one
 * listing recommended users, plus a header list of the user's own posts still being sent.
 * reloadLocalItems reads stored pending posts into feedItems, decides through
 * hasPendingFriendRequests which pane is visible, puts a fresh header into that pane and starts
 * its refresh. The refresh then runs loadRecommendedFriends or loadPosts. Message, transfer,
 * contact and account listeners registered in initViews keep feedItems, the header adapter and the
 * pane choice current, and onDestroyView removes them. Row callbacks send taps to pages, dialogs
 * and ApiFacade calls, and report each click.
 */
package app.share;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.imt.base.CommonActivity;
import com.meldalia.imt.discover.RefreshTipView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.header.ClassicHeader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds two SmartRefreshLayout panes in one layout. When recommendations are enabled, only one of
 * postLayout and friendLayout is visible at a time. The refresh and load-more gestures of each
 * pane lead back into refreshData and loadMore, which pick the pane again from friendDataPresent.
 */
public class FollowingDiscoveryFragment extends BaseFragment {

    private View postLayout;
    private SmartRefreshLayout postRefreshLayout;
    private RefreshTipView postRefreshTipView;
    private RecyclerView postList;
    /**
     * Adapter for the post pane. Its rows come from loadPosts. It gets the pending-post header
     * when friend data is present or recommendations are off, and the explore-more footer when
     * exploreMoreFriendEnabled is set.
     */
    private PostResultAdapter postAdapter;
    private LinearLayoutManager postLayoutManager;

    /**
     * Set only by getLegacyColor. A non-null value is what stops showEmptyViewIfNeeded from
     * building and attaching the empty view a second time.
     */
    private View emptyView;

    /**
     * Both are read from RemoteConfig in initViews and default to true unless the device is
     * restricted. recommendFriendEnabled decides whether the friend pane can be shown at all.
     * exploreMoreFriendEnabled decides whether the post pane gets the avatar footer and whether
     * loadExploreAvatars does any work.
     */
    private boolean recommendFriendEnabled;
    private boolean exploreMoreFriendEnabled;

    /**
     * recommendLoaded is written only by loadExploreAvatars: true after a non-empty result, false
     * after an empty result or an error. loadPosts retries the avatar load each time while it is
     * false. restrictedMode only controls the empty view.
     */
    private boolean recommendLoaded;
    private boolean restrictedMode;

    /**
     * The four avatar slots of the explore-more footer. They stay null when the footer is not
     * built. loadExploreAvatars fills them only when at least four users come back.
     */
    private ImageView exploreAvatar0;
    private ImageView exploreAvatar1;
    private ImageView exploreAvatar2;
    private ImageView exploreAvatar3;

    private View friendLayout;
    private SmartRefreshLayout friendRefreshLayout;
    private RefreshTipView friendRefreshTipView;
    private RecyclerView friendList;
    private RecommendFriendAdapter friendAdapter;
    private LinearLayoutManager friendLayoutManager;
    /**
     * Gathers the users of every non-first recommendation load. The adapter itself is handed only
     * the latest page.
     */
    private List<UserProfile> recommendedUsers = new ArrayList<>();

    /**
     * Cached result of hasPendingFriendRequests. It picks the active pane in
     * setUserVisibleHint, scrollToTop, refreshData and loadMore, so recompute it before any of
     * those when records change.
     */
    private boolean friendDataPresent;

    /**
     * Header list of pending posts, replaced by createPrepostView on every reloadLocalItems
     * callback. dividerView sits under it and is shown only while the header has items.
     */
    private RecyclerView prepostList;
    private PrepostAdapter prepostAdapter;
    private View dividerView;

    /**
     * The fragment's own list of pending posts. reloadLocalItems fills it from ItemStore, and
     * handlePost, handleDelete and deleteItem change it. findItemByMessage searches it to match
     * transfer events. The header adapter gets copies of it or single-item updates, never the list
     * itself.
     */
    private List<Post> feedItems = new LinkedList<>();
    /**
     * Set from outside by setActionHandler. When present it takes over download requests; when
     * null, handleFavorite downloads directly through DownloadHelper.
     */
    private DiscoveryTransferAnimator actionHandler;
    /**
     * Told about a successful first page that has posts, and about every load-more request. Set by
     * setPageCallback.
     */
    private EmptyListener pageCallback;
    /**
     * Callbacks from rows of the post pane. Most actions first update the row through the given
     * PostViewHolder, then call ApiFacade or open a page, then report the click with an action tag
     * such as favorite, unlike or forward.
     */
    private DiscoveryActionListener feedItemCallback = new DiscoveryActionListener() {
        @Override
        public void onItemSelected(ListItem item) {
            openItem((Post) item);
        }

        @Override
        public void onTaskStateChanged(Post post, int position) {
            openContent(post, position);
        }

        @Override
        public void onItemChecked(ListItem item, boolean checked) {
            if (item instanceof Post) {
                Post post = (Post) item;
                openChat(post.user);
                DiscoverReporter.reportItemClick(post, "avatar", "trending");
            }
        }

        @Override
        public void onTaskClicked(Post post, PostViewHolder actionHolder) {
            // When guardActivity returns true, the favorite is not toggled; only the click is
            // reported before returning.
            if (LoginChecker.guardActivity(getActivity())) {
                DiscoverReporter.reportItemClick(post, "favorite", "following");
                return;
            }
            // toggleFavorite runs before isFavorited is read, so the branch acts on the new state.
            // A post that was just favorited sends its single message to addFavorites; a post that
            // was just unfavorited goes through resendMessage.
            actionHolder.toggleFavorite(post);
            if (post.isFavorited) {
                List<ChatMessage> messages = new ArrayList<>();
                messages.add(post.getMessage());
                favoriteMessages(messages, post.postId);
                DiscoverReporter.reportItemClick(post, "favorite", "following");
            } else {
                resendMessage(post);
                DiscoverReporter.reportItemClick(post, "unfavorite", "following");
            }
        }

        @Override
        public void onTaskDownloadRequested(Post post, PostViewHolder actionHolder) {
            // Same order as favorites: the row flips isLiked first, and the new value picks
            // likeUser or unlikeUser. Both calls pass a null callback, so the result is not
            // checked.
            actionHolder.toggleLike(post);
            if (post.isLiked) {
                ApiFacade.likeUser(post.postId, null);
                DiscoverReporter.reportItemClick(post, "like", "following");
            } else {
                ApiFacade.unlikeUser(post.postId, null);
                DiscoverReporter.reportItemClick(post, "unlike", "following");
            }
        }

        @Override
        public void onTaskPaused(Post post, PostViewHolder actionHolder) {
            handleFavorite(post, actionHolder);
            DiscoverReporter.reportItemClick(post, "download", "following");
        }

        @Override
        public void onTaskResumed(Post post, PostViewHolder actionHolder) {
            // The forward is counted on the row and recorded through setRelation before anything
            // is shown. Type-one accounts then get the share dialog with portal
            // Following_Discovery; other accounts open the member page for the post instead.
            actionHolder.increaseForwardCount(post);
            ApiFacade.setRelation(post.postId, 0L, 0, null);
            if (AccountManager.getInstance().isTypeOneAccount()) {
                ShareLinkDialog shareDialog = new ShareLinkDialog(post, FollowingDiscoveryFragment.this, getChildFragmentManager(), null, 202, false, false);
                shareDialog.setPortal("Following_Discovery");
                shareDialog.show();
            } else {
                PageRouterHolder.getRouter().openMemberPage(getActivity(), post);
            }
            DiscoverReporter.reportItemClick(post, "forward", "following");
        }

        @Override
        public void onTaskDeleted(Post post, PostViewHolder actionHolder) {
            // Counts the share on the row, hands the post to WhatsAppShare, reports it, and
            // records a rating of 1 for the post id.
            actionHolder.increaseWhatsappCount(post);
            WhatsAppShare.shareMedia(getContext(), post, true);
            DiscoverReporter.reportItemClick(post, "whatsapp", "following");
            ApiFacade.setRating(post.postId, 1, null);
        }

        @Override
        public void onItemMenuClick(View v, ListItem item) {
            if (item instanceof Post) {
                Post post = (Post) item;
                showForwardDialog(post);
                Tracker.clickVe(PathBuilder.createFrom("/Discover").append("/More").append("/More").build());
            }
        }

        @Override
        public void onCardAction(ChatSection chatSection, TransferItem2 model) {

        }

        @Override
        public void onItemRemoved(ListItem item) {
            try {
                // If reporting the removed post throws, the discover cache is cleared and the
                // local pending list is rebuilt through resetAndReload.
                if (item instanceof Post) {
                    DiscoverReporter.reportItem((Post) item, "following");
                }
            } catch (Exception e) {
                DiscoverCache.clearItems(true);
                resetAndReload();
            }
        }
    };

    /**
     * Set once by tryMarkFirstLoad, so only the first visible hint after the views exist triggers
     * an automatic refresh.
     */
    private boolean friendLoadStarted;

    /**
     * When the account changes, the discover cache is cleared at once. The local pending list and
     * both panes are then rebuilt through resetAndReload in a TaskRunner callback.
     */
    private AccountManager.AccountListener accountListener = new AccountManager.AccountListener() {
        @Override
        public void onAccountChanged() {
            DiscoverCache.clearItems(true);
            TaskRunner.submit(new TaskRunner.TaskCallback2() {
                @Override
                public void callback(Exception e) {
                    resetAndReload();
                }
            });
        }

        @Override
        public void onAccountCleared() {

        }
    };

    /**
     * Receives message lifecycle events for chat messages and posts. handlePost adds a new pending
     * post, handleCancel redraws one, and handleDelete moves a finished one out of the header.
     */
    private MessageHandler transferListener = new MessageHandler() {
        @Override
        public void handleRefresh(Message2 message) {

        }

        @Override
        public boolean accept(Message2 message) {
            return message instanceof ChatMessage || message instanceof Post;
        }

        @Override
        public void handlePost(Message2 message) {
            if (message instanceof Post) {
                final Post post = (Post) message;

                // contains relies on Post equality, so a post already in feedItems is never added
                // to the header twice.
                if (feedItems.contains(post)) {
                    return;
                }
                // add post
                feedItems.add(post);
                // The first post into an empty header replaces the adapter's list with a copy of
                // feedItems and starts transfer observation. Later posts are appended one at a
                // time. The observer is therefore added only on the step from empty to non-empty,
                // which pairs with its removal in handleDelete when the header empties.
                TaskRunner.submit(new TaskRunner.TaskCallback2() {
                    @Override
                    public void callback(Exception e) {
                        if (prepostAdapter.getItems().isEmpty()) {
                            prepostAdapter.setItems(new ArrayList<Post>(feedItems));
                            // start observe transfer state
                            TransTaskManager.getInstance().addListener(transferObserver);
                        } else {
                            prepostAdapter.addItem(post);
                        }

                        if (!prepostAdapter.getItems().isEmpty()) {
                            dividerView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }

        @Override
        public void handleCancel(Message2 message) {
            if (!(message instanceof Post)) {
                return;
            }
            final Post post = (Post) message;

            TaskRunner.submit(new TaskRunner.TaskCallback2() {
                @Override
                public void callback(Exception e) {
                    // The post is only redrawn in place; it stays in feedItems and in the header.
                    prepostAdapter.refreshItem(post, prepostList);
                }
            });
        }

        // A succeeded post, or a sent chat message that carries a post id, leaves the pending
        // header. The account's post count is raised by one (here only) and the Me tab redrawn.
        @Override
        public void handleDelete(Message2 message) {
            Post tempPost = null;
            if (message instanceof Post) {
                Post post = (Post) message;
                // Only a post that reached SUCCEED leaves the header; a post in any other state is
                // ignored here.
                if (post.state != Post.State.SUCCEED) {
                    return;
                }
                tempPost = post;

                UserProfile user = AccountManager.getInstance().getAccount();
                if (user != null) {
                    user.postCount = user.postCount + 1;
                    AccountManager.getInstance().setAccount(user);
                }
            } else if (message instanceof ChatMessage) {
                ChatMessage chatMessage = (ChatMessage) message;
                long postId = chatMessage.getPostId();
                // A chat message with no post id, or one whose status is FAILED, is not treated as
                // a published post.
                if (postId == 0 || chatMessage.getStatus() == ChatMessage.MsgStatus.FAILED) {
                    return;
                }

                // The message id is rebuilt from the post id with code 3. The message is then
                // wrapped in a new Post that carries its text, post id and send time, with the
                // current account as author.
                chatMessage.setMessageId(IdWorker.composeId(postId, 3));
                Post post = new Post();
                post.description = chatMessage.getText();
                post.postId = postId;
                post.setMessage(chatMessage);
                post.createTime = chatMessage.getSendTime();

                UserProfile user = AccountManager.getInstance().getAccount();
                // Counts the new post on the stored account, for example a postCount of 5 is saved
                // back as 6.
                user.postCount = user.postCount + 1;
                AccountManager.getInstance().setAccount(user);
                post.user = user;

                tempPost = post;
            }

            if (tempPost == null) {
                return;
            }

            final Post post = tempPost;
            TaskRunner.submit(new TaskRunner.TaskCallback2() {
                @Override
                public void callback(Exception e) {
                    // Runs after the counters above. The post leaves feedItems and the header. If
                    // the post pane is the active one, the post gets send type 6, a fresh
                    // AttachState and the current time, and is inserted at the top of that list
                    // unless its postVisibility is 4. The list scrolls to the top either way.
                    feedItems.remove(post);
                    prepostAdapter.removeItem(post);

                    if (hasPendingFriendRequests()) {
                        // copy post to backed list
                        post.getMessage().setSendType(6);
                        post.getMessage().updateTranStatus(new AttachState());
                        post.createTime = System.currentTimeMillis();
                        if (post.postVisibility != 4) {
                            postAdapter.addItem(0, post);
                        }
                        postLayoutManager.scrollToPositionWithOffset(0, 0);
                    }

                    // When the last pending post leaves, the divider is hidden as well. handlePost
                    // or reloadLocalItems adds the observer again when a pending post returns.
                    if (prepostAdapter.getItems().isEmpty()) {
                        dividerView.setVisibility(View.GONE);
                        // stop observe transfer state
                        TransTaskManager.getInstance().removeListener(transferObserver);
                    }
                }
            });

            // Separately from the UI step, the transfer task for the post's message is removed and
            // then saved again. deleteItem and reloadLocalItems use the same pair of calls.
            TaskRunner.run(new Runnable() {
                @Override
                public void run() {
                    TransTaskManager.getInstance().removeTask(post.getMessage());
                    TransTaskManager.getInstance().saveTask(post.getMessage());
                }
            });
        }
    };

    /**
     * Menu actions of the share dialog opened by showForwardDialog. Each removes the post from the
     * post pane only after the PostDeleter callback reports success. A failed delete shows a
     * three-second toast; a failed not-interested or report changes nothing.
     */
    private ShareLinkDialog.NoOpShareActionListener deleteCallback = new ShareLinkDialog.NoOpShareActionListener() {
        @Override
        public void onDelete(final Post post) {
            PostDeleter.confirmDelete(post, getFragmentManager(), new PostDeleter.ActionCallbackAdapter() {
                @Override
                public void onResult(boolean result) {
                    if (result) {
                        removeItem(post);
                    } else {
                        ToastUtils.show(getContext().getResources().getString(R.string.content_delete_failed), 3000);
                    }
                }
            });
        }

        @Override
        public void onNotInterested(final Post post) {
            PostDeleter.deleteMessage(post, new PostDeleter.ActionCallbackAdapter() {
                @Override
                public void onDeleted(boolean result) {
                    if (result) {
                        removeItem(post);
                    }
                }
            });
        }

        @Override
        public void onReport(final Post post) {
            PostDeleter.confirmReport(post, getFragmentManager(), new PostDeleter.ActionCallbackAdapter() {
                @Override
                public void onReported(boolean result) {
                    if (result) {
                        removeItem(post);
                    }
                }
            });
        }
    };

    private TransListener transferObserver = new TransListener() {
        @Override
        public void onChange(final TransListener.EventType eventType, ChatMessage msg, final int progress) {
            // Runs only while the header has items. An event is dropped when its message has no
            // positive post id or matches no pending post. On a match, findItemByMessage first
            // swaps the event's message into the post, so updateTransferState reads that message's
            // transfer status.
            if (msg.getPostId() <= 0) {
                return;
            }

            // find target item and update ui
            final Post post = findItemByMessage(msg);
            if (post == null) {
                return;
            }

            TaskRunner.run(new TaskRunner.TaskCallback2() {
                @Override
                public void callback(Exception e) {
                    updateTransferState(eventType, post, progress);
                }
            });
        }
    };

    /**
     * Bridges the header adapter to the fragment. The raw ItemClickListener2 calls arrive as
     * Object, are cast to ListItem, and are forwarded to the fragment's methods of the same names.
     * The long-press menu is shown through TaskRunner.submit.
     */
    private ItemClickListener2<ListItem> prepostClickListener = new ItemClickListener2() {
        @Override
        public void onActionClick(Object item) {
            onStatusButtonClick((ListItem) item);
        }

        @Override
        public void onItemLongClick(Object item, View footerView) {
            showItemMenu((ListItem) item, footerView);
        }

        @Override
        public void onItemClick(Object item) {
            onItemClick((ListItem) item);
        }

        public void onItemClick(ListItem item) {
            FollowingDiscoveryFragment.this.onItemClick(item);
        }

        public void onStatusButtonClick(ListItem item) {
            FollowingDiscoveryFragment.this.onStatusButtonClick(item);
        }

        public void showItemMenu(ListItem item, View footerView) {
            final Post post = (Post) item;
            TaskRunner.submit(new TaskRunner.TaskCallback2() {
                @Override
                public void callback(Exception e) {
                    FollowingDiscoveryFragment.this.showItemMenu(post, footerView);
                }
            });
        }
    };

    private ChatContactCache.RecordListener contactListener = new ChatContactCache.RecordListener() {

        @Override
        public void onChange(ChatContactCache.RecordListener.ChangeType changeType, UserProfile newContact) {
            // Keeps friendDataPresent current as contacts change and calls refreshData only when
            // the cached value flips. An INSERT is checked only while the value is false, and a
            // DELETE only while it is true. For example, inserting the first qualifying contact
            // sets it true and refreshes, and deleting the last one sets it false and refreshes.
            // When recommendations are on, this swaps which pane is visible.
            if (changeType.equals(ChatContactCache.RecordListener.ChangeType.INSERT) && !friendDataPresent) {
                friendDataPresent = hasPendingFriendRequests();
                if (friendDataPresent) {
                    refreshData();
                }
            } else if (changeType.equals(ChatContactCache.RecordListener.ChangeType.DELETE) && friendDataPresent) {
                friendDataPresent = hasPendingFriendRequests();
                if (!friendDataPresent) {
                    refreshData();
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.following_discovery_fragment2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initViews must run before reloadLocalItems, because the callback of reloadLocalItems
        // uses the adapters, refresh layouts and pane views that initViews creates.
        initViews(view);
        reloadLocalItems();
    }

    /**
     * Removes the three listeners that initViews registers, and the transfer observer; keep the
     * lists in step.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AccountManager.getInstance().removeListener(accountListener);
        MessageManager.removeMessageHandler(transferListener);
        ChatContactCache.getInstance().removeListener(contactListener);
        TransTaskManager.getInstance().removeListener(transferObserver);
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // The tab is reported every time it becomes visible. The automatic refresh happens only on
        // the first visible hint after the views exist, and it targets the friend pane only when
        // recommendations are on and no friend data is cached.
        if (visible) {
            DiscoverReporter.reportDiscoverTag("following");
        }
        if (visible && tryMarkFirstLoad()) {
            if (recommendFriendEnabled && !friendDataPresent) {
                friendRefreshLayout.autoRefresh();
            } else {
                postRefreshLayout.autoRefresh();
            }
        }
    }

    public void setPageCallback(EmptyListener callback) {
        this.pageCallback = callback;
    }

    public void setActionHandler(DiscoveryTransferAnimator handler) {
        this.actionHandler = handler;
    }

    public void scrollToTop(boolean refresh) {
        // Returns early only when both layout managers are missing. Otherwise the active pane
        // scrolls to its first row. For the post pane, refresh set to true also starts a refresh.
        if (friendLayoutManager == null && postLayoutManager == null) {
            return;
        }

        if (recommendFriendEnabled && !friendDataPresent) {
            friendLayoutManager.scrollToPositionWithOffset(0, 0);
        } else {
            postLayoutManager.scrollToPositionWithOffset(0, 0);
            if (refresh) {
                postRefreshLayout.autoRefresh();
            }
        }
    }

    /**
     * Returns the id of the first Post in the post pane. It falls back to the id that loadPosts
     * stored when the adapter is missing or empty, and returns 0 when the list has rows but none
     * is a Post. For example, rows [non-Post, post 42, post 41] give 42.
     */
    public long popFromStack() {
        if (postAdapter == null || postAdapter.getItems().isEmpty()) {
            return AppPrefs.getNewestFollowingPostId();
        }
        for (ListItem item : postAdapter.getItems()) {
            if (item instanceof Post) {
                return ((Post) item).postId;
            }
        }
        return 0;
    }

    /**
     * Reads the three flags first, because the footer choice below depends on
     * exploreMoreFriendEnabled. It then builds both panes with a plain LinearLayoutManager and no
     * item animator. Last, it registers the account, message and contact listeners that
     * onDestroyView removes.
     */
    private void initViews(View view) {
        restrictedMode = DeviceUtils.isRestricted();
        recommendFriendEnabled = RemoteConfig.getBoolean("recommend_friend_enable", !DeviceUtils.isRestricted());
        exploreMoreFriendEnabled = RemoteConfig.getBoolean("explore_more_friend_enable", !DeviceUtils.isRestricted());

        postLayout = view.findViewById(R.id.post_layout);
        postRefreshTipView = (RefreshTipView) view.findViewById(R.id.post_refresh_tip_view);
        postRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.post_refresh_layout);
        postList = (RecyclerView) view.findViewById(R.id.post_list);
        postLayoutManager = new LinearLayoutManager(getContext());
        postList.setLayoutManager(postLayoutManager);
        postList.setItemAnimator(null);

        // setup loading and refresh
        postRefreshLayout.setRefreshHeader(new ClassicHeader(getContext()));
        // Both gestures of the post pane go through the same refreshData and loadMore as the
        // friend pane, and those methods decide which pane actually loads.
        postRefreshLayout.setOnRefreshListener((OnRefreshListener) event -> onPostRefresh(event));
        postRefreshLayout.setOnLoadMoreListener((OnLoadMoreListener) event -> onPostLoadMore(event));

        // setup adapter
        postAdapter = new PostResultAdapter(getActivity(), ImageCacheUtil.getRequestManager(getContext()), feedItemCallback);
        postAdapter.setFollowingMode(true);
        postAdapter.setOnItemClickListener((BaseRecyclerAdapter.OnItemClickListener) (adapter, v, pos) -> onPostItemClick(adapter, v, pos));
        // The explore footer is added only when enabled, so the avatar fields are set only in that
        // case.
        if (exploreMoreFriendEnabled) {
            postAdapter.addFooterView(createExploreMoreView());
        }
        postList.setAdapter(postAdapter);

        friendLayout = view.findViewById(R.id.friend_layout);
        friendRefreshTipView = (RefreshTipView) view.findViewById(R.id.friend_refresh_tip_view);
        friendRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.friend_refresh_layout);
        friendList = (RecyclerView) view.findViewById(R.id.friend_list);
        friendLayoutManager = new LinearLayoutManager(getContext());
        friendList.setLayoutManager(friendLayoutManager);
        friendList.setItemAnimator(null);

        // setup loading and refresh
        friendRefreshLayout.setRefreshHeader(new ClassicHeader(getContext()));
        friendRefreshLayout.setOnRefreshListener((OnRefreshListener) event -> onFriendRefresh(event));
        friendRefreshLayout.setOnLoadMoreListener((OnLoadMoreListener) event -> onFriendLoadMore(event));

        // setup adapter
        friendAdapter = new RecommendFriendAdapter(ImageCacheUtil.getRequestManager(getContext()), getActivity());
        friendAdapter.setOnItemClickListener((BaseRecyclerAdapter.OnItemClickListener) (adapter, v, pos) -> onFriendItemClick(adapter, v, pos));
        // The friend pane always ends with the invite footer that getPreviousFragment builds.
        friendAdapter.addFooterView(getPreviousFragment());
        friendList.setAdapter(friendAdapter);

        WhatsAppShare.watchScroll(postList);

        // watch account changes
        AccountManager.getInstance().addListener(accountListener);
        MessageManager.addMessageHandler(transferListener);
        ChatContactCache.getInstance().addListener(contactListener);
    }

    private void onPostRefresh(RefreshLayout event) {
        refreshData();
    }

    private void onPostLoadMore(RefreshLayout event) {
        loadMore();
    }

    private void onPostItemClick(BaseRecyclerAdapter adapter, View v, int pos) {
        // The row is looked up in postAdapter by position, and rows that are not a Post are
        // ignored.
        ListItem item = postAdapter.getItem(pos);
        if ((item instanceof Post)) {
            openItem((Post) item);
        }
    }

    private void onFriendRefresh(RefreshLayout event) {
        refreshData();

    }

    private void onFriendLoadMore(RefreshLayout event) {
        loadMore();
    }

    private void onFriendItemClick(BaseRecyclerAdapter adapter, View v, int pos) {
        // Reads the row from the adapter passed to the listener rather than from friendAdapter.
        // Only UserProfile rows open the user settings page, which is opened with an empty source
        // string.
        Object item = adapter.getItems().get(pos);
        if (item instanceof UserProfile) {
            UserProfile user = (UserProfile) item;
            PageRouterHolder.getRouter().openUserSettingsPage(getContext(), user, "");
            Tracker.clickVe(PathBuilder.createFrom("/Following").append("/Follow").append("/list").build());
        }
    }

    private View getPreviousFragment() {
        // Inflates the invite layout as a detached view. A tap reports the click and starts the
        // WhatsApp invite.
        View footerView = View.inflate(getContext(), R.layout.invite_friends_from_whatsapp_layout, null);
        footerView.setOnClickListener(v -> onInviteClick(v));
        return footerView;
    }

    private void onInviteClick(View v) {
        Tracker.clickVe(PathBuilder.createFrom("/Discover").append("/Whatsapp").append("/0").build());
        WhatsAppShare.inviteFriends(getContext());
    }

    private View getLegacyColor() {
        // Builds the empty view with its top and bottom images and keeps it in emptyView, which
        // showEmptyViewIfNeeded checks to see whether it was already built.
        emptyView = View.inflate(getContext(), R.layout.following_empty_view, null);
        ImageLoadHelper.loadResource(getContext(), R.drawable.feed_empty_top, (ImageView) emptyView.findViewById(R.id.empty_view_top), 0);
        ImageLoadHelper.loadResource(getContext(), R.drawable.feed_empty_bottom, (ImageView) emptyView.findViewById(R.id.empty_view_bottom), 0);
        return emptyView;
    }

    private View createExploreMoreView() {
        // Builds the footer and keeps its four avatar slots in fields so that loadExploreAvatars
        // can fill them, then starts that load at once.
        View footerView = View.inflate(getContext(), R.layout.explore_more_friend_layout, null);
        exploreAvatar0 = (ImageView) footerView.findViewById(R.id.avatar0);
        exploreAvatar1 = (ImageView) footerView.findViewById(R.id.avatar1);
        exploreAvatar2 = (ImageView) footerView.findViewById(R.id.avatar2);
        exploreAvatar3 = (ImageView) footerView.findViewById(R.id.avatar3);
        loadExploreAvatars();
        footerView.setOnClickListener(v -> onExploreMoreClick(v));
        return footerView;
    }

    private void onExploreMoreClick(View v) {
        RecommendFriendsFragment fragment = new RecommendFriendsFragment();

        CommonActivity.startWithFragment(getContext(), fragment);
        Tracker.clickVe(PathBuilder.createFrom("/Discover").append("/Follwoing").append("/Morefriend").build());

    }

    private void showEmptyViewIfNeeded() {
        // Only in restricted mode, and only once while emptyView is null, is the empty view handed
        // to postAdapter. In other modes an empty result just leaves the list empty.
        if (!restrictedMode) {
            return;
        }

        if (emptyView != null) {
            return;
        }

        View headerView = getLegacyColor();
        postAdapter.setEmptyView(headerView);
    }

    private void loadExploreAvatars() {
        // Fetches users through ApiFacade.loadBlacklist. On a TaskRunner callback, it loads the
        // first four users into the avatar slots. With one to three users, recommendLoaded is
        // still set to true but no avatar is drawn. With more than four, the rest are ignored.
        if (!exploreMoreFriendEnabled) {
            return;
        }

        ApiFacade.loadBlacklist(new Callback<List<UserProfile>>() {

            @Override
            public void onResult(List<UserProfile> result) {
                if (result == null || result.isEmpty()) {
                    recommendLoaded = false;
                    return;
                }
                recommendLoaded = true;
                TaskRunner.submit(new TaskRunner.TaskCallback2() {
                    @Override
                    public void callback(Exception e) {
                        if (result.size() >= 4) {
                            ImageLoadHelper.loadUser(ImageCacheUtil.getRequestManager(getContext()), result.get(0), exploreAvatar0);
                            ImageLoadHelper.loadUser(ImageCacheUtil.getRequestManager(getContext()), result.get(1), exploreAvatar1);
                            ImageLoadHelper.loadUser(ImageCacheUtil.getRequestManager(getContext()), result.get(2), exploreAvatar2);
                            ImageLoadHelper.loadUser(ImageCacheUtil.getRequestManager(getContext()), result.get(3), exploreAvatar3);
                        }
                    }
                });
            }

            @Override
            public void onError(int progress, int total) {
                recommendLoaded = false;
            }
        });
    }

    // create post head view
    private View createPrepostView() {
        // Inflates a new header on each call and replaces prepostList, prepostAdapter and
        // dividerView with its parts, so the caller has to add the returned view as a header. The
        // divider starts visible only if feedItems already holds posts.
        View headerView = View.inflate(getContext(), R.layout.prepost_list_layout, null);
        prepostList = (RecyclerView) headerView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        prepostList.setLayoutManager(layoutManager);
        prepostList.setItemAnimator(null);
        prepostAdapter = new PrepostAdapter(ImageCacheUtil.getRequestManager(getContext()));
        prepostAdapter.setListener(prepostClickListener);
        prepostList.setAdapter(prepostAdapter);

        dividerView = headerView.findViewById(R.id.divider);
        dividerView.setVisibility(feedItems.isEmpty() ? View.GONE : View.VISIBLE);
        return headerView;
    }

    /**
     * Returns true once, on the first call after initViews has set postList. Calls made before the
     * view exists return false without using up that single chance.
     */
    private boolean tryMarkFirstLoad() {
        if (postList == null) {
            return false;
        }
        if (!friendLoadStarted) {
            friendLoadStarted = true;
            return true;
        }
        return false;
    }

    /**
     * execute rebuilds feedItems from ItemStore and recomputes friendDataPresent. callback then
     * places a new header into the active pane and refreshes it. Each stored post gets its message
     * through DownloadHelper.getOrCreateTask with code 3. A post with no task is removed from the
     * store instead of being shown.
     */
    private void reloadLocalItems() {
        TaskRunner.run(new TaskRunner.TaskCallback() {
            List<Post> cachedPosts = new ArrayList<>();

            @Override
            public void execute() {
                cachedPosts.addAll(ItemStore.getInstance().listAll());
                feedItems.clear();
                for (Post post : cachedPosts) {
                    FileEntry info = null;
                    // The stored message's file info is kept aside so it can be copied onto the
                    // task's message, which then replaces the post's message.
                    if (post.getMessage().getFileInfo() != null) {
                        info = post.getMessage().getFileInfo();
                    }

                    ChatMessage message = DownloadHelper.getOrCreateTask(post.getMessage().getMessageId(), 3);
                    // Posts whose state comes before TRANS_START in the enum have their task
                    // removed and saved again.
                    if (post.getState().ordinal() < Post.State.TRANS_START.ordinal()) {
                        TransTaskManager.getInstance().removeTask(message);
                        TransTaskManager.getInstance().saveTask(message);
                    }
                    if (message != null) {
                        if (info != null) {
                            message.setFileInfo(info);
                        }
                        post.setMessage(message);
                        // Every pending post is attributed to the current account.
                        post.user = AccountManager.getInstance().getAccount();
                        feedItems.add(post);
                    } else {
                        ItemStore.getInstance().remove(post);
                    }
                }
                // judge friend memory item is not present
                friendDataPresent = hasPendingFriendRequests();
            }

            @Override
            public void callback(Exception e) {
                // The prepost header goes into the pane that will be shown. With recommendations
                // on and no friend data, that is the friend pane; otherwise it is the post pane.
                // The header of an earlier load leaves whichever pane holds it, so one stays.
                if (prepostList != null) {
                    postAdapter.removeHeader((View) prepostList.getParent());
                    friendAdapter.removeHeader((View) prepostList.getParent());
                }
                if (recommendFriendEnabled) {
                    if (!friendDataPresent) {
                        friendAdapter.addHeaderView(createPrepostView(), 0);
                        friendRefreshLayout.autoRefresh();
                    } else {
                        postAdapter.addHeaderView(createPrepostView(), 0);
                        postRefreshLayout.autoRefresh();
                    }
                    postLayout.setVisibility(friendDataPresent ? View.VISIBLE : View.GONE);
                    friendLayout.setVisibility(friendDataPresent ? View.GONE : View.VISIBLE);
                } else {
                    postLayout.setVisibility(View.VISIBLE);
                    friendLayout.setVisibility(View.GONE);
                    postAdapter.addHeaderView(createPrepostView(), 0);
                    postRefreshLayout.autoRefresh();
                }

                // The header gets a copy of feedItems, so later changes reach it only through the
                // addItem and removeItem calls elsewhere. As in handlePost, the transfer observer
                // is added only when there is at least one pending post.
                prepostAdapter.setItems(new ArrayList<Post>(feedItems));
                dividerView.setVisibility(prepostAdapter.getItems().isEmpty() ? View.GONE : View.VISIBLE);
                if (!prepostAdapter.getItems().isEmpty()) {
                    TransTaskManager.getInstance().addListener(transferObserver);
                }
            }
        });
    }

    /**
     * first is true for a refresh and false for an appended page. A refresh replaces the friend
     * list and shows the count in the tip view, or 0 for a null or empty result. An appended page
     * is added to recommendedUsers and given to the adapter. Every path, including errors, ends
     * the matching refresh or load-more animation.
     */
    private void loadRecommendedFriends(final boolean first) {
        ApiFacade.loadBlacklist(new Callback<List<UserProfile>>() {

            @Override
            public void onResult(final List<UserProfile> data) {
                if (first) {
                    TaskRunner.run(new TaskRunner.TaskCallback2() {
                        @Override
                        public void callback(Exception e) {
                            if (data != null && !data.isEmpty()) {
                                friendAdapter.setData(new ArrayList<>(data));
                                friendRefreshTipView.show(data.size(), false);
                                friendRefreshLayout.finishRefresh();
                            } else {
                                friendRefreshLayout.finishRefresh();
                                friendRefreshTipView.show(0, false);
                            }
                        }
                    });
                } else {
                    TaskRunner.run(new TaskRunner.TaskCallback2() {
                        @Override
                        public void callback(Exception e) {
                            recommendedUsers.addAll(new ArrayList<>(data));
                            friendAdapter.setData(new ArrayList<>(data));
                            friendRefreshLayout.finishLoadMore();
                        }
                    });
                }
            }

            @Override
            public void onError(int progress, int total) {
                TaskRunner.run(new TaskRunner.TaskCallback2() {
                    @Override
                    public void callback(Exception e) {
                        if (first) {
                            friendRefreshLayout.finishRefresh();
                        } else {
                            friendRefreshLayout.finishLoadMore();
                        }
                    }
                });
            }
        });
    }

    private void refreshData() {
        // Warns when the device is offline but still carries on with the load.
        checkNetworkAndWarn();

        TaskRunner.run(new TaskRunner.TaskCallback2() {
            @Override
            public void callback(Exception e) {
                // judge friend memory item is not present
                friendDataPresent = hasPendingFriendRequests();
                if (recommendFriendEnabled) {
                    postLayout.setVisibility(friendDataPresent ? View.VISIBLE : View.GONE);
                    friendLayout.setVisibility(friendDataPresent ? View.GONE : View.VISIBLE);
                } else {
                    postLayout.setVisibility(View.VISIBLE);
                    friendLayout.setVisibility(View.GONE);
                }
            }
        });

        // This branch reads friendDataPresent as it stands when the line runs, while the callback
        // above recomputes it and sets pane visibility. With recommendations on and no friend
        // data, the first page of users loads; in every other case the first page of posts loads
        // with timestamp 0.
        if (recommendFriendEnabled && !friendDataPresent) {
            loadRecommendedFriends(true);
        } else {
            loadPosts(true, 0);
        }
    }

    /**
     * first picks between replacing and appending rows, and timestamp is passed to
     * loadMomentsByType as the paging key. start times the request for FeedTracker, so a reply
     * after 350 ms is tracked as 350. Explore avatars are retried here until one load of them
     * succeeds.
     */
    private void loadPosts(final boolean first, long timestamp) {
        if (!recommendLoaded) {
            loadExploreAvatars();
        }

        final long start = System.currentTimeMillis();
        ApiFacade.loadMomentsByType(timestamp, first, new Callback<List<Post>>() {

            @Override
            public void onResult(final List<Post> list) {
                TaskRunner.run(new TaskRunner.TaskCallback2() {
                    @Override
                    public void callback(Exception e) {
                        // A refresh ends the animation and shows the tip with 0. An empty list
                        // clears the rows and may show the restricted empty view. A non-empty list
                        // replaces the rows, notifies pageCallback, and stores the first post's id
                        // for popFromStack.
                        if (first) {
                            postRefreshLayout.finishRefresh();
                            postRefreshTipView.show(0, true);
                            FeedTracker.trackDiscoveryRefresh(getActivity(), "success", System.currentTimeMillis() - start, "following");
                            if (list == null || list.isEmpty()) {
                                postAdapter.clearItems();
                                showEmptyViewIfNeeded();
                            } else {
                                postAdapter.setData(list);
                                if (pageCallback != null) {
                                    pageCallback.onRefreshed("");
                                }
                                if (!list.isEmpty()) {
                                    AppPrefs.setNewestFollowingPostId(list.get(0).postId);
                                }
                            }
                        } else {
                            // An appended page is copied into the adapter before the load-more
                            // animation ends.
                            postAdapter.addItems(new ArrayList<>(list));
                            postRefreshLayout.finishLoadMore();
                            FeedTracker.trackDiscoveryLoadMore(getActivity(), "success", System.currentTimeMillis() - start, "following");
                        }
                    }
                });
            }

            @Override
            public void onError(int progress, int total) {
                TaskRunner.run(new TaskRunner.TaskCallback2() {
                    @Override
                    public void callback(Exception e) {
                        if (first) {
                            postRefreshLayout.finishRefresh();
                            FeedTracker.trackDiscoveryRefresh(getActivity(), "fail", System.currentTimeMillis() - start, "following");
                        } else {
                            postRefreshLayout.finishLoadMore();
                            FeedTracker.trackDiscoveryLoadMore(getActivity(), "fail", System.currentTimeMillis() - start, "following");
                        }
                        // After any failure, restricted mode still gets its empty view.
                        showEmptyViewIfNeeded();
                    }
                });
            }
        });
    }

    /**
     * On the friend pane, load-more is ended and then disabled, so that list pages no further from
     * here. On the post pane, the last row is cast to Post and its createTime becomes the paging
     * key; a createTime of 1700 is passed as 1700, and 0 is passed as 0. An empty post list only
     * ends the animation.
     */
    private void loadMore() {
        checkNetworkAndWarn();
        pageCallback.onLoadMore();

        if (recommendFriendEnabled && !friendDataPresent) {
            friendRefreshLayout.finishLoadMore();
            friendRefreshLayout.setEnableLoadMore(false);
        } else {
            List<ListItem> items = postAdapter.getItems();
            if (items.isEmpty()) {
                postRefreshLayout.finishLoadMore();
            } else {
                Post post = (Post) items.get(items.size() - 1);
                if (post.createTime != 0) {
                    loadPosts(false, post.createTime);
                } else {
                    loadPosts(false, 0);
                }
            }
        }
    }

    private void resetAndReload() {
        // Ends any running refresh and load-more on the post pane, then rebuilds the header and
        // the panes through reloadLocalItems.
        postRefreshLayout.finishRefresh();
        postRefreshLayout.finishLoadMore();
        reloadLocalItems();
    }

    private void openContent(Post post, int picked) {
        // picked is the index handed over by the row and is passed to the router together with
        // code 8.
        PageRouterHolder.getRouter().openMemberPageWithCodes(getContext(), post, picked, 8);
        DiscoverReporter.reportItemClick(post, "content", "following");
    }

    private void openItem(Post post) {
        DiscoverReporter.reportItemClick(post, "content", "following");
        PageRouterHolder.getRouter().openMemberSettingsPage(getContext(), post);
    }

    private void openChat(UserProfile contact) {
        // Adds the author to the contact cache if missing. Adding a record can fire
        // contactListener with INSERT and so change the active pane. The chat opens only if the
        // record can be read back, and the page receives the cached record, not the author that
        // was passed in.
        if (!ChatContactCache.getInstance().containsRecord(contact.uuid)) {
            ChatContactCache.getInstance().addRecordIfAbsent(contact);
        }
        if (ChatContactCache.getInstance().getRecord(contact.uuid) == null) {
            return;
        }
        PageRouterHolder.getRouter().openUserChatPage(getActivity(), ChatContactCache.getInstance().getRecord(contact.uuid), "chat");
    }

    private void favoriteMessages(final List<ChatMessage> messages, long postId) {
        // An empty list makes no request. Otherwise one addFavorites call is made, and its outcome
        // is shown as a three-second toast.
        if (messages.size() == 0) {
            return;
        }
        ApiFacade.addFavorites(messages, postId, 0, new Callback() {
            @Override
            public void onResult(Object result) {
                TaskRunner.run(new TaskRunner.TaskCallback2() {
                    @Override
                    public void callback(Exception e) {
                        ToastUtils.show(R.string.chat_menu_favorite_success, 3000);
                    }
                });
            }

            @Override
            public void onError(int percent, int idx) {
                TaskRunner.run(new TaskRunner.TaskCallback2() {
                    @Override
                    public void callback(Exception e) {
                        ToastUtils.show(R.string.chat_menu_favorite_fail, 3000);
                    }
                });
            }
        });
    }

    private void resendMessage(final Post post) {
        // Sends the single post id with code 2 to setFavorites. If the reply holds at least one
        // id, a copy of the post's message gets an id composed from the first returned id with
        // code 2 and session type 2, and the file record for that copy is deleted. The post's own
        // message is left unchanged.
        long[] postIds = new long[1];
        postIds[0] = post.postId;
        ApiFacade.setFavorites(postIds, 2, new Callback<long[]>() {
            @Override
            public void onResult(long[] result) {
                TaskRunner.run(new TaskRunner.TaskCallback2() {
                    @Override
                    public void callback(Exception e) {
                        if (result.length > 0) {
                            ChatMessage originMsg = post.getMessage().copy();
                            long postId = result[0];
                            originMsg.setMessageId(IdWorker.composeId(postId, 2));
                            originMsg.setSessionType(2);
                            FileRecordManager.getInstance().deleteRecord(originMsg, true);
                        }
                    }
                });
            }

            @Override
            public void onError(int category, int process) {
                TaskRunner.run(new TaskRunner.TaskCallback2() {
                    @Override
                    public void callback(Exception e) {
                    }
                });
            }
        });
    }

    private void handleFavorite(final Post post, final PostViewHolder actionHolder) {
        // Without an actionHandler, the file is downloaded here and incrementLikes runs when the
        // download reports completion. With one, the request is handed to the handler and no count
        // is changed here.
        if (actionHandler == null) {
            DownloadHelper.downloadFile(getActivity(), post, () -> incrementLikes(post, actionHolder));
            return;
        }

        actionHandler.requestDownload(post, actionHolder);
    }

    private void incrementLikes(final Post item, final PostViewHolder actionHolder) {
        // Calls muteUser with the post id, then adds one to downloadCount and redraws the row's
        // count. For example, 999 becomes 1000, formatted by NumberFormatter.
        ApiFacade.muteUser(item.postId, null);
        TaskRunner.run(new TaskRunner.TaskCallback2() {
            @Override
            public void callback(Exception e) {
                item.downloadCount += 1;
                actionHolder.downloadText.setText(NumberFormatter.formatCount(item.downloadCount));
            }
        });
    }

    private void removeItem(final Post post) {
        // Removes the post only from the post pane; feedItems and the header are not touched.
        TaskRunner.run(new TaskRunner.TaskCallback2() {
            @Override
            public void callback(Exception e) {
                postAdapter.removeItem(post);
            }
        });
    }

    private void showForwardDialog(Post post) {
        // Unlike the forward action, this dialog gets deleteCallback, so its delete,
        // not-interested and report actions can remove the post from the list.
        ShareLinkDialog shareDialog = new ShareLinkDialog(post, this, getFragmentManager(), deleteCallback, 202, false, false);
        shareDialog.setPortal("FollowingDiscovery");
        shareDialog.show();
    }

    /**
     * Returns true as soon as one visible contact has a uuid that is not a supported type and is
     * not the current uid, and only when the account is not type one. A type-one account skips
     * every contact and always gets false. For example, contacts [own uid, supported-type uuid,
     * another user] return true on the third. The loop runs over a copy of the visible records.
     */
    private boolean hasPendingFriendRequests() {
        List<UserProfile> cachedIds = new ArrayList<>(ChatContactCache.getInstance().getVisibleRecords());
        for (UserProfile rec : cachedIds) {
            if (MessageTypeUtils.isSupportedType(rec.uuid)) {
                continue;
            }
            if (AccountManager.getInstance().getUid() == rec.uuid || AccountManager.getInstance().isTypeOneAccount()) {
                continue;
            }

            return true;
        }
        return false;
    }

    private void checkNetworkAndWarn() {
        // Warns only when both flags of the pair are false, and never stops the caller.
        Pair<Boolean, Boolean> retPair = NetworkUtil.getNetworkState(AppContext.get());
        if (!retPair.first && !retPair.second) {
            ToastUtils.show(R.string.discovery_refresh_no_net_work, 3000);
        }
    }

    // helper methods
    private Post findItemByMessage(ChatMessage msg) {
        // Matches on message id. On a hit, it swaps the given message into the post before
        // returning it; it returns null when no pending post matches.
        for (Post post : feedItems) {
            if (post.getMessage().getMessageId() == msg.getMessageId()) {
                post.setMessage(msg);
                return post;
            }
        }
        return null;
    }

    private void updateTransferState(TransListener.EventType type, Post post, int percent) {
        // Progress events redraw the row only while the transfer is active. Finished, failed,
        // started and paused always redraw it. REMOVED asks the user to confirm deletion, and any
        // other event type does nothing.
        AttachState info = post.getMessage().getTranStatus();
        switch (type) {
            case PROGRESS:
                if (info.isActive()) {
                    prepostAdapter.refreshItem(post, prepostList);
                }
                break;
            case FINISHED:
            case FAILED:
            case STARTED:
            case PAUSED:
                prepostAdapter.refreshItem(post, prepostList);
                break;
            case REMOVED:
                confirmDelete(post, true);
                break;
        }
    }

    // menu actions
    private void onItemClick(ListItem object) {
        // Messages of type 6 open the transferring-folder page with the message serialized under
        // key_item; other posts open the member settings page. The click is tracked in both cases.
        if (!(object instanceof Post)) {
            return;
        }
        Post post = (Post) object;
        ChatMessage msg = post.getMessage();
        if (msg.getType() == 6) {
            Bundle bundle = new Bundle();
            bundle.putString("key_item", AppContext.serialize(msg));
            CommonActivity.startWithFragmentArgs(getContext(), new TransferringFolderFragment(), bundle);
        } else {
            PageRouterHolder.getRouter().openMemberSettingsPage(getContext(), post);
        }
        Tracker.clickVe(PathBuilder.createFrom("/Discover").append("/Sending").append("/0").build());
    }

    private void onStatusButtonClick(ListItem object) {
        // Failed states retry by posting the pending post again. TRANS_START either resumes or
        // suspends, depending on whether the transfer is active. Other states do nothing. The
        // retry looks the post up again by its message, so a post removed in the meantime is not
        // resent.
        if (!(object instanceof Post)) {
            return;
        }
        Post post = (Post) object;
        final ChatMessage message = post.getMessage();
        switch (post.getState()) {
            case COMPLETE_FAILED:
            case PREPARE_COVER_FAILED:
            case PREPARE_MD5_FAILED:
            case PREPARE_ID_FAILED:
                TaskRunner.submit(new TaskRunner.NamedTask("start trans msg: " + message.getMessageId()) {
                    @Override
                    public void doWork() {
                        Post item = findItemByMessage(message);
                        if (item != null) {
                            MessageManager.getInstance().postMessage(item);
                        }
                    }
                });
                Tracker.clickVe(PathBuilder.createFrom("/Discover").append("/Sending").append("/Retry").build());
                break;
            case TRANS_START:
                if (!message.getTranStatus().isActive()) {
                    TaskRunner.submit(new TaskRunner.NamedTask("start trans msg: " + message.getMessageId()) {
                        @Override
                        public void doWork() {
                            Post item = findItemByMessage(message);
                            if (item != null) {
                                MessageManager.getInstance().postMessage(item);
                            }
                        }
                    });
                    Tracker.clickVe(PathBuilder.createFrom("/Discover").append("/Sending").append("/Start").build());
                } else {
                    TaskRunner.submit(new TaskRunner.NamedTask("stop trans msg: " + message.getMessageId()) {
                        @Override
                        public void doWork() {
                            TaskFacade.suspend(message);
                        }
                    });
                    Tracker.clickVe(PathBuilder.createFrom("/Discover").append("/Sending").append("/Pause").build());
                }
                break;
        }
    }

    private void showItemMenu(ListItem object, View footerView) {
        // Shows a one-item popup anchored to the given view. Its x offset is screen width minus
        // common_200, and it is raised by common_48. For example, a 1080 px screen with common_200
        // at 600 px gives an x of 480.
        if (!(object instanceof Post)) {
            return;
        }
        final Post post = (Post) object;
        ChatMessage message = post.getMessage();
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.transfer_item_long_click, null);
        final AnchoredPopupWindow popupWindow = new AnchoredPopupWindow(popupView, footerView);
        TextView popupDelete = (TextView) popupView.findViewById(R.id.popup_delete);
        popupDelete.setText(R.string.common_operate_delete);
        popupDelete.setOnClickListener(v -> onDeleteClicked(post, popupWindow, v));
        popupWindow.showBelow(StringUtils.getScreenWidth(AppContext.get()) - (int) getContext().getResources().getDimension(R.dimen.common_200), -(int) getContext().getResources().getDimension(R.dimen.common_48));
    }

    private void onDeleteClicked(Post post, AnchoredPopupWindow popupWindow, View footerView) {
        // The popup is dismissed right after the confirmation dialog is shown, so the deletion
        // itself waits for the user's answer in confirmDelete.
        confirmDelete(post, true);
        popupWindow.dismiss();
        Tracker.clickVe(PathBuilder.createFrom("/Discover").append("/Sending").append("/Delete").build());
    }

    /**
     * Nothing is deleted unless the user confirms. deleteForever is passed through to
     * FileRecordManager.deleteRecord.
     */
    public void confirmDelete(Post post, boolean deleteForever) {
        ConfirmDialogFragment2 df = new ConfirmDialogFragment2();
        df.setButtonListener(new BaseDialogFragment2.ButtonListener() {
            @Override
            public void onConfirm() {
                deleteItem(post, deleteForever);
            }

            @Override
            public void onCancelled() {
                df.dismiss();
            }
        });
        Bundle args = new Bundle();
        args.putString("msg", AppContext.get().getString(R.string.delete_item_title));
        args.putString("ok_button", AppContext.get().getString(R.string.common_operate_delete_caps));
        args.putString("cancel_button", AppContext.get().getString(R.string.common_operate_cancel_caps));
        df.setArguments(args);
        df.show(getFragmentManager(), "");
    }

    private void deleteItem(Post post, boolean deleteForever) {
        // A post no longer in feedItems is ignored, so confirming twice for the same post does
        // nothing the second time. The header and feedItems change at once. The state change, the
        // remove-and-save pair and the file record deletion run in a submitted task.
        if (feedItems == null || !feedItems.contains(post)) {
            return;
        }
        prepostAdapter.removeItem(post);
        feedItems.remove(post);
        TaskRunner.submit(new TaskRunner.NamedTask("delete msg") {
            @Override
            public void doWork() {
                post.setState(Post.State.REMOVE);
                MsgStateUpdater.applyState(post, 2);
                TransTaskManager.getInstance().removeTask(post.getMessage());
                TransTaskManager.getInstance().saveTask(post.getMessage());
                FileRecordManager.getInstance().deleteRecord(post.getMessage(), deleteForever);
            }
        });
        // The divider follows feedItems. Unlike handleDelete, this path leaves the transfer
        // observer registered.
        dividerView.setVisibility(feedItems.isEmpty() ? View.GONE : View.VISIBLE);
    }


}
