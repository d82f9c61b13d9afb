/*
 * Shows one tab of global search results in a RecyclerView inside a SmartRefreshLayout; the tab is
 * "all", "post", "topic" or "user", taken from the "key_type" argument. The host calls attach to
 * hand over the activity and the listeners that getPreviousFragment passes to the adapter
 * constructors. It calls updateQuery whenever the query text changes, and popFromStack turns each
 * new query into at most one autoRefresh once the view exists and the tab is visible. A refresh
 * runs the first-page loader for mSearchType, which replaces the adapter data. Load-more continues
 * the all and post lists with the mPageToken cursor from the previous response. Item callbacks
 * open pages, toggle likes and favorites, and send tracking events that carry mQueryText.
 */
package app.share;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.imt.base.CommonActivity;
import com.meldalia.uikit.widget.CustomTextView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.header.ClassicHeader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class GlobalSearchFragment2 extends BaseFragment {
    /**
     * Set only by attach and passed to every adapter constructor, so attach has to run before
     * onViewCreated for the adapters to receive it.
     */
    private Activity mContext;
    /**
     * Sent as "search_type" in every result log event; updateQuery stores it on each call, even
     * when the text is empty or unchanged.
     */
    private String mSearchId = "";
    /**
     * Read once from the arguments in onViewCreated and never changed after that. It selects the
     * adapter, the loaders and whether load-more is allowed. A value other than the four known
     * types leaves no adapter, and bindViews then finishes the activity.
     */
    private String mSearchType = "";
    /**
     * The last non-empty query. While it is empty, popFromStack refuses to start a load.
     */
    private String mQueryText = "";
    private CustomTextView mEmptyView;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Becomes true once a refresh has been triggered for the current query. updateQuery resets it
     * to false whenever the text changes, which makes the next popFromStack call return true.
     */
    private boolean mIsWordRefresh = false;
    /**
     * Copy of result.isMore() from the latest first-page load on the all or post tab. It chooses
     * the text of the end footer that load-more adds.
     */
    private boolean mIsFiltered = false;
    private AllResultAdapter mAllAdapter;
    private PostResultAdapter mPostAdapter;
    private TopicResultAdapter mTopicAdapter;
    private UserResultAdapter mUserAdapter;
    /**
     * Written only by onScrolled; true hides the scroll-to-top button.
     */
    private boolean mIsAtTop = true;
    private View mScrollUpView;
    /**
     * Read from RemoteConfig in bindViews. When it is false, loadAllResults leaves
     * result.getTopics() out of the all-tab list.
     */
    private boolean mMaskVipList = true;
    private UserHeaderAdapter.OnActionListener mResultListener;
    private TopicHeaderAdapter.TabSelectListener mSearchCallback;
    /**
     * Paging cursor for the all and post tabs. First-page loaders reset it to "", and each
     * response replaces it with result.getQuery(). An empty value means there is no further page.
     * On the topic and user tabs nothing assigns it, so those requests always send "".
     */
    private String mPageToken = "";
    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (recyclerView == null) {
                return;
            }

            // Steps under 100 px are ignored so small movements do not toggle the button. For
            // example, dy = -40 changes nothing, while dy = -150 can show it.
            if (Math.abs(dy) < 100) {
                return;
            }
            // The button is shown only for a large upward step while content is still above
            // (canScrollVertically(-1)). Any large downward step, or an upward step once the top
            // is reached, hides it again.
            if (recyclerView.canScrollVertically(-1) && dy < 0) {
                mIsAtTop = false;
            } else {
                mIsAtTop = true;
            }
            mScrollUpView.setVisibility(mIsAtTop ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Each scroll state keeps at most one pending message, and sending it again restarts
            // that state's 3000 ms delay. ScrollHandler acts only on what == 0, which is
            // RecyclerView.SCROLL_STATE_IDLE. The net effect is that the button hides 3 seconds
            // after the list last became idle.
            if (mHandler.hasMessages(newState)) {
                mHandler.removeMessages(newState);
            }
            mHandler.sendEmptyMessageDelayed(newState, 3000);
        }
    };
    /**
     * Holds the fragment through a WeakReference. onDestroyView clears its queue so no delayed
     * hide reaches a destroyed view.
     */
    private Handler mHandler = new ScrollHandler(this);
    /**
     * Shared by the all and post adapters. The body of each callback, not its name, decides the
     * action. For example, onTaskDeleted shares the post, and onTaskDownloadRequested toggles the
     * like.
     */
    private DiscoveryActionListener mPostItemListener = new DiscoveryActionListener() {
        @Override
        public void onItemSelected(ListItem item) {
            openPost((Post) item);
        }

        @Override
        public void onTaskStateChanged(Post item, int localEid) {
            openPostContent(item, localEid);
        }

        @Override
        public void onItemChecked(ListItem item, boolean like) {
            // Opens a chat with the post's author and reports the click as "avatar". Other item
            // types are ignored.
            if (item instanceof Post) {
                Post msg = (Post) item;
                openUserChat(msg.user);
                SearchReporter.reportResultClick(msg, msg.user, "avatar", mQueryText);
            }
        }

        @Override
        public void onTaskClicked(Post item, PostViewHolder actions) {
            // When guardActivity returns true, the favorite state is left as it is and only the
            // click is reported.
            if (LoginChecker.guardActivity(getActivity())) {
                SearchReporter.reportResultClick(item, item.user, "favorite", mQueryText);
                return;
            }
            // The holder flips the state first, so isFavorited afterwards is the new state. True
            // sends the post's message to favoritePosts, and false goes through saveCopy.
            actions.toggleFavorite(item);
            if (item.isFavorited) {
                List<ChatMessage> list = new ArrayList<>();
                list.add(item.getMessage());
                favoritePosts(list, item.postId);
                SearchReporter.reportResultClick(item, item.user, "favorite", mQueryText);
            } else {
                saveCopy(item);
            }
        }

        @Override
        public void onTaskDeleted(Post item, PostViewHolder actions) {
            // Bumps the holder's share counter, shares the post's media and sends a rating of 1
            // for postId. The null callbacks mean the results of these requests are not handled
            // here.
            actions.increaseWhatsappCount(item);
            WhatsAppShare.shareMedia(getContext(), item, true);
            ApiFacade.setRating(item.postId, 1, null);
        }

        @Override
        public void onTaskDownloadRequested(Post item, PostViewHolder actions) {
            // The holder toggles the like first, and the new isLiked then picks likeUser or
            // unlikeUser and the matching "like" or "unlike" report label.
            actions.toggleLike(item);
            if (item.isLiked) {
                ApiFacade.likeUser(item.postId, null);
                SearchReporter.reportResultClick(item, item.user, "like", mQueryText);
            } else {
                ApiFacade.unlikeUser(item.postId, null);
                SearchReporter.reportResultClick(item, item.user, "unlike", mQueryText);
            }
        }

        @Override
        public void onTaskPaused(Post item, PostViewHolder actions) {
            // The download starts only when the holder's animation ends. The report, by contrast,
            // is sent right away.
            actions.playDownloadAnimation(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    downloadPost(item, actions.downloadText);
                }
            });
            SearchReporter.reportResultClick(item, item.user, "download", mQueryText);
        }

        // Card actions are not handled on search results.
        @Override
        public void onCardAction(ChatSection holder, TransferItem2 payload) {
        }

        @Override
        public void onTaskResumed(Post item, PostViewHolder actions) {
            // Bumps the forward counter and sends setRelation(postId, 0L, 0). Type-one accounts
            // then get a ShareLinkDialog with no action listener on the child fragment manager,
            // and other accounts open the member page.
            actions.increaseForwardCount(item);
            ApiFacade.setRelation(item.postId, 0L, 0, null);
            if (AccountManager.getInstance().isTypeOneAccount()) {
                ShareLinkDialog dialog = new ShareLinkDialog(item, GlobalSearchFragment2.this, getChildFragmentManager(), null, 202, false, false);
                dialog.setPortal("UserProfile");
                dialog.show();
            } else {
                PageRouterHolder.getRouter().openMemberPage(getActivity(), item);
            }
            SearchReporter.reportResultClick(item, item.user, "forward", mQueryText);
        }

        @Override
        public void onItemMenuClick(View anchor, ListItem item) {
            if (item instanceof Post) {
                Post msg = (Post) item;
                showProfile(msg);
                // The "More" click is tracked only for Post items, which are the only ones that
                // open the menu.
                Tracker.clickVe(EventBuilder.of("/Globalsearch").append("/MyPosts").append("/More").build());
            }
        }

        // Used as an exposure hook. The rank is the post's index in the current tab's adapter, or
        // -1 when it is not there. A post on the topic or user tab reports nothing.
        @Override
        public void onItemRemoved(ListItem item) {
            if (item instanceof Post) {
                Post msg = (Post) item;

                if (TextUtils.equals(mSearchType, "all")) {
                    SearchReporter.reportItemExposure(msg.getMessage(), msg.user, mQueryText, mSearchType, mAllAdapter.getItems().indexOf(msg), msg.sortOrder);
                } else if (TextUtils.equals(mSearchType, "post")) {
                    SearchReporter.reportItemExposure(msg.getMessage(), msg.user, mQueryText, mSearchType, mPostAdapter.getItems().indexOf(msg), msg.sortOrder);
                }
            } else if (item instanceof ImdbInfo) {
                ImdbInfo info = (ImdbInfo) item;
                // Movie card exposure: "name" and "query" are added only when non-empty, so the
                // map can be empty. Insertion order is kept by LinkedHashMap.
                LinkedHashMap<String, String> params
                        = new LinkedHashMap<>();
                if (!TextUtils.isEmpty(info.getTitle())) {
                    params.put("name", info.getTitle());
                }
                if (!TextUtils.isEmpty(mQueryText)) {
                    params.put("query", mQueryText);
                }
                Tracker.showVe(EventBuilder.of("/Globalsearch").append("/MovieCard").append("/0").build(), null, params);
            }
        }
    };
    /**
     * Handles the actions of the post menu opened by showProfile. Each action that succeeds
     * removes the post from the result lists through removeItem.
     */
    private ShareLinkDialog.NoOpShareActionListener mProfileListener = new ShareLinkDialog.NoOpShareActionListener() {
        @Override
        public void onDelete(Post item) {
            // Asks for confirmation first. A failed delete leaves the list as it is and shows a
            // 3000 ms toast.
            PostDeleter.confirmDelete(item, getFragmentManager(), new PostDeleter.ActionCallbackAdapter() {
                @Override
                public void onResult(boolean succeed) {
                    if (succeed) {
                        removeItem(item);
                    } else {
                        ToastUtils.show(getContext().getResources().getString(R.string.content_delete_failed), 3000);
                    }
                }
            });
        }

        @Override
        public void onNotInterested(Post item) {
            // Unlike onDelete, this path has no confirmation step, and a failure is ignored
            // without a toast.
            PostDeleter.deleteMessage(item, new PostDeleter.ActionCallbackAdapter() {
                @Override
                public void onDeleted(boolean succeed) {
                    if (succeed) {
                        // The answer comes on the request's thread; the lists change on the main one.
                        TaskRunner.run(new TaskRunner.TaskCallback() {
                            @Override
                            public void execute(Exception error) {
                                removeItem(item);
                            }
                        });
                    }
                }
            });
        }

        @Override
        public void onReport(Post item) {
            // A failed report changes nothing and shows no message.
            PostDeleter.confirmReport(item, getFragmentManager(), new PostDeleter.ActionCallbackAdapter() {
                @Override
                public void onReported(boolean succeed) {
                    if (succeed) {
                        removeItem(item);
                    }
                }
            });
        }
    };
    /**
     * Used by the topic tab adapter. It opens the topic before sending the click event, and the
     * rank is the topic's index in the adapter list, or -1 if it is missing.
     */
    private ItemListener mTopicClickListener = new ItemListener() {
        @Override
        public void onItemClick(Object data) {
            Topic mediaItem = (Topic) data;
            openTopic(mediaItem);
            LinkedHashMap<String, String> params
                    = new LinkedHashMap<>();
            if (mediaItem != null) {
                params.put("topicname", mediaItem.name);
            }
            params.put("query", mQueryText);
            params.put("rank", String.valueOf(mTopicAdapter.getTopics().indexOf(mediaItem)));
            Tracker.clickVe(EventBuilder.of("/Globalsearch").append("/Topic").append("/TopicItem").build(), null, params);
        }
    };
    /**
     * Looks up the row by position in the adapter's items. Only UserProfile rows react: they open
     * the user's settings page and send a click event with name, id, query and position as rank.
     */
    private BaseRecyclerAdapter.OnItemClickListener mUserClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
            Object data = adapter.getItems().get(position);
            if (data instanceof UserProfile) {
                UserProfile userInfo = (UserProfile) data;
                PageRouterHolder.getRouter().openUserSettingsPage(getContext(), userInfo, "");
                LinkedHashMap<String, String> params
                        = new LinkedHashMap<>();
                params.put("username", userInfo.getDisplayName());
                params.put("weshareid", userInfo.rstId);
                params.put("query", mQueryText);
                params.put("rank", String.valueOf(position));
                Tracker.clickVe(EventBuilder.of("/Globalsearch").append("/User").append("/UserItem").build(), null, params);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.global_search_result_fragment, parent, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // Read before bindViews because bindViews and getPreviousFragment both branch on the tab
        // type.
        if (getArguments() != null) {
            mSearchType = getArguments().getString("key_type");
        }
        bindViews(rootView);
    }

    @Override
    public void setUserVisibleHint(boolean userVisibleHint) {
        // This can fire before the view exists. popFromStack then returns false while
        // mRecyclerView is null, so mRefreshLayout is touched only after bindViews. The pending
        // query stays pending because mIsWordRefresh is left false.
        super.setUserVisibleHint(userVisibleHint);
        if (userVisibleHint) {
            // setUserVisibleHint and onResume share popFromStack, so a query that was already
            // loaded by one of them is not loaded again when the other fires.
            boolean visible = popFromStack();
            if (visible) {
                mRefreshLayout.autoRefresh();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers a tab that is already visible when the fragment resumes. If its query was already
        // loaded, popFromStack returns false and nothing reloads.
        if (getUserVisibleHint()) {
            boolean visible = popFromStack();
            if (visible) {
                mRefreshLayout.autoRefresh();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending scroll-state messages so ScrollHandler does not change mScrollUpView after
        // the view is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Stores the references that getPreviousFragment hands to the adapters. Calling it after
     * onViewCreated does not reach adapters that already exist.
     */
    public void attach(Activity context, UserHeaderAdapter.OnActionListener resultListener, TopicHeaderAdapter.TabSelectListener callback) {
        this.mContext = context;
        this.mResultListener = resultListener;
        this.mSearchCallback = callback;
    }

    /**
     * Repeating the same text does nothing. For example, "cat" followed by "cat" leaves the list
     * alone, while "cat" followed by "dog" resets mIsWordRefresh and can refresh. When clear is
     * set, the current tab's adapter is emptied; that adapter exists only after onViewCreated.
     */
    public void updateQuery(String searchId, String text, boolean clear) {
        mSearchId = searchId;
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (!TextUtils.equals(text, mQueryText)) {
            mQueryText = text;
            mIsWordRefresh = false;
            if (clear) {
                if (TextUtils.equals(mSearchType, "all")) {
                    mAllAdapter.clearItems();
                } else if (TextUtils.equals(mSearchType, "post")) {
                    mPostAdapter.clearItems();
                } else if (TextUtils.equals(mSearchType, "topic")) {
                    // The topic adapter is reset through setTopics with a new empty list rather
                    // than clearItems.
                    mTopicAdapter.setTopics(new ArrayList());
                } else if (TextUtils.equals(mSearchType, "user")) {
                    mUserAdapter.clearItems();
                }
            }

            // When getUserVisibleHint() is false the load is left pending, and the next setUserVisibleHint(true) or onResume() call picks
            // it up through popFromStack.
            if (getUserVisibleHint()) {
                boolean result = popFromStack();
                if (result) {
                    mRefreshLayout.autoRefresh();
                    // The empty view is hidden while the new query loads; the loader shows it
                    // again if the result is empty.
                    mEmptyView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Jumps to the first row without animation and refreshes only on request. The "Totop" click
     * event is sent even when the layout manager does not exist yet.
     */
    public void scrollToTop(boolean triggerLoading) {
        if (mLayoutManager != null) {
            mLayoutManager.scrollToPositionWithOffset(0, 0);
            if (triggerLoading) {
                mRefreshLayout.autoRefresh();
            }
        }
        Tracker.clickVe(EventBuilder.of("/Globalsearch").append("/Totop").append("/0").build());
    }

    // True only the first time it is asked for the current query.
    private boolean popFromStack() {
        // mRecyclerView is set in bindViews, so this check stands for "view created". A false
        // result here leaves mIsWordRefresh untouched, and the query is still picked up later.
        if (mRecyclerView == null) {
            return false;
        }

        if (TextUtils.isEmpty(mQueryText)) {
            return false;
        }

        // The flag is set as it is returned, so of setUserVisibleHint, onResume and updateQuery
        // only the first to ask after a query change gets true.
        if (!mIsWordRefresh) {
            mIsWordRefresh = true;
            return true;
        }

        return false;
    }

    /**
     * The order matters. mScrollUpView has to exist before the scroll listener can fire, and
     * mRecyclerView is assigned before the adapter is built because every loader checks it.
     * mMaskVipList is read last and stays true if the activity is finished early.
     */
    private void bindViews(View root) {
        mEmptyView = root.findViewById(R.id.empty_view);

        final GlobalSearchFragment2 me = this;
        mScrollUpView = root.findViewById(R.id.scroll_to_head);
        // The lambda captures the local me so the click routes to onScrollToTopClicked, which
        // scrolls without refreshing.
        mScrollUpView.setOnClickListener((view) -> me.onScrollToTopClicked(view));

        mRefreshLayout = root.findViewById(R.id.refresh_layout);
        mRefreshLayout.setRefreshHeader(new ClassicHeader(getContext()));
        // The casts pick the listener interface for each lambda. Pull-down goes to the first-page
        // loader, and pull-up goes to loadNextPage.
        mRefreshLayout.setOnRefreshListener((OnRefreshListener) (layout) -> me.onRefresh(layout));
        mRefreshLayout.setOnLoadMoreListener((OnLoadMoreListener) (layout) -> me.onLoadMore(layout));
        // loadNextPage has no loader for the topic and user tabs. These are the tabs that receive
        // setEnableLoadMore(false).
        if (TextUtils.equals(mSearchType, "topic") || TextUtils.equals(mSearchType, "user")) {
            mRefreshLayout.setEnableLoadMore(false);
        }

        mRecyclerView = root.findViewById(R.id.recycler_view);
        mRecyclerView.addOnScrollListener(mScrollListener);

        mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Builds the adapter for mSearchType and stores it in the matching field. The other three
        // adapter fields stay null, which the loaders and removeItem rely on.
        RecyclerView.Adapter adapter = getPreviousFragment();
        if (adapter == null) {
            getActivity().finish();
            return;
        }
        mRecyclerView.setAdapter(adapter);

        mMaskVipList = RemoteConfig.getBoolean("vip_watch_list_enable", !AppFlavor.isLite());
    }

    private void onScrollToTopClicked(View view) {
        scrollToTop(false);
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        // Dispatches to the first-page loader of the current tab.
        getLegacyColor();
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        loadNextPage();
    }

    /**
     * Returns null for an unknown tab type, and bindViews reacts by finishing the activity.
     */
    private RecyclerView.Adapter getPreviousFragment() {
        final GlobalSearchFragment2 me = this;

        if (TextUtils.equals(mSearchType, "all")) {
            mAllAdapter = new AllResultAdapter(mContext, ImageCacheUtil.getRequestManager(getContext()),
                    mPostItemListener, mResultListener, mSearchCallback);
            mAllAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
                    // The all tab mixes posts, topic groups and user groups. Each kind opens its
                    // own page and sends its own tracking, and any other row type does nothing.
                    ListItem item = mAllAdapter.getItem(position);
                    if (item instanceof Post) {
                        Post msg = (Post) item;
                        openPost(msg);
                        SearchReporter.reportPostClick(msg, msg.user, mQueryText, mSearchType, position);
                    } else if (item instanceof TopicGroupItem) {
                        TopicGroupItem topicGroupItem = (TopicGroupItem) item;
                        LinkedHashMap<String, String> params
                                = new LinkedHashMap<>();
                        Bundle bundle = new Bundle();
                        // Only the first tag of the group is opened, serialized to JSON under
                        // "key_item", with its name under "key_word"; this is the same bundle that
                        // openTopic builds.
                        bundle.putString("key_item", AppContext.toJson(topicGroupItem.getTags().get(0)));
                        bundle.putString("key_word", topicGroupItem.getTags().get(0).name);
                        TopicDetailFragment mTopicFragment = new TopicDetailFragment();
                        mTopicFragment.setArguments(bundle);
                        CommonActivity.startWithFragment(getContext(), mTopicFragment);
                        params.put("click_area", "detail");
                        params.put("query", mQueryText);
                        Tracker.clickVe(EventBuilder.of("/Globalsearch").append("/All").append("/TopicItem").build(), null, params);
                    } else if (item instanceof UserGroupItem) {
                        UserGroupItem userGroupItem = (UserGroupItem) item;
                        LinkedHashMap<String, String> params
                                = new LinkedHashMap<>();
                        // Opens only the first user of the group, and only when it is non-null.
                        // The "detail" click is tracked either way.
                        if (userGroupItem.getUsers().get(0) != null) {
                            PageRouterHolder.getRouter().openUserChatPage(getContext(), userGroupItem.getUsers().get(0), "Global_Search");
                        }
                        params.put("click_area", "detail");
                        params.put("query", mQueryText);
                        Tracker.clickVe(EventBuilder.of("/Globalsearch").append("/All").append("/UserItem").build(), null, params);
                    }
                }
            });
            return mAllAdapter;
        } else if (TextUtils.equals(mSearchType, "post")) {
            mPostAdapter = new PostResultAdapter(mContext, ImageCacheUtil.getRequestManager(getContext()), mPostItemListener);
            // Posts on the post tab open the same way as on the all tab and report their adapter
            // position.
            mPostAdapter.setOnItemClickListener((BaseRecyclerAdapter.OnItemClickListener) (adapter,view,position) ->me.onPostItemClick(adapter,view,position));
            return mPostAdapter;
        } else if (TextUtils.equals(mSearchType, "topic")) {
            mTopicAdapter = new TopicResultAdapter(mContext, ImageCacheUtil.getRequestManager(getContext()));
            mTopicAdapter.setItemListener(mTopicClickListener);
            // Sends an exposure event (showVe) with the same path and params that
            // mTopicClickListener sends as a click.
            mTopicAdapter.setOnTopicClickListener(new TopicResultAdapter.OnTopicClickListener() {
                @Override
                public void onTopicClick(Topic topic) {
                    LinkedHashMap<String, String> params
                            = new LinkedHashMap<>();
                    if (topic != null) {
                        params.put("topicname", topic.name);
                    }
                    params.put("query", mQueryText);
                    params.put("rank", String.valueOf(mTopicAdapter.getTopics().indexOf(topic)));
                    Tracker.showVe(EventBuilder.of("/Globalsearch").append("/Topic").append("/TopicItem").build(), null, params);
                }
            });
            return mTopicAdapter;
        } else if (TextUtils.equals(mSearchType, "user")) {
            mUserAdapter = new UserResultAdapter(ImageCacheUtil.getRequestManager(getContext()), mContext);
            mUserAdapter.setOnItemClickListener(mUserClickListener);
            // Reports each user row shown. The rank is the user's index in the adapter items, or
            // -1, and name and id are left out for a null user.
            mUserAdapter.setListener(new UserResultAdapter.FriendShownListener() {
                @Override
                public void onFriendShown(UserProfile user) {
                    LinkedHashMap<String, String> params
                            = new LinkedHashMap<>();
                    if (user != null) {
                        params.put("username", user.getDisplayName());
                        params.put("weshareid", user.rstId);
                    }
                    params.put("query", mQueryText);
                    params.put("rank", String.valueOf(mUserAdapter.getItems().indexOf(user)));
                    Tracker.showVe(EventBuilder.of("/Globalsearch").append("/User").append("/UserItem").build(), null, params);
                }
            });
            return mUserAdapter;
        }

        return null;
    }

    private void onPostItemClick(BaseRecyclerAdapter adapter, View view, int position) {
        ListItem item = mPostAdapter.getItem(position);
        if (item instanceof Post) {
            Post msg = (Post) item;
            openPost(msg);
            SearchReporter.reportPostClick(msg, msg.user, mQueryText, mSearchType, position);
        }
    }

    /**
     * Inflates against the fragment's root only for layout params (attach false). Of the two
     * setText calls, the second decides the text: the filtered message when filtered is true,
     * otherwise the plain "no more" text.
     */
    private View createEmptyFooter(boolean filtered) {
        View footerView = LayoutInflater.from(getContext()).inflate(R.layout.contact_foot_view, (ViewGroup) getView(), false);
        TextView countView = (TextView) footerView.findViewById(R.id.contact_count);
        countView.setText(R.string.brvah_no_more);
        countView.setText(filtered ? R.string.search_no_results_filtered : R.string.brvah_no_more);
        return footerView;
    }

    private void getLegacyColor() {
        // A type other than the four known ones starts no load, so the refresh header is not
        // finished here.
        switch (mSearchType) {
            case "all":
                loadAllResults();
                break;
            case "post":
                loadPostResults();
                break;
            case "topic":
                loadTopicResults();
                break;
            case "user":
                loadUserResults();
                break;
            default:
                break;
        }
    }

    private void loadNextPage() {
        // The topic and user tabs have no branch here, and bindViews disables load-more for them.
        switch (mSearchType) {
            case "all":
                loadMoreAll();
                break;
            case "post":
                loadMorePosts();
                break;

            default:
                break;
        }
    }

    /**
     * Loads page one of the all tab (search type 1) and replaces the whole list. It does nothing
     * before bindViews has created the adapter and the RecyclerView.
     */
    private void loadAllResults() {
        if (mAllAdapter == null || mRecyclerView == null) {
            return;
        }

        // The token is reset so the request starts from the first page and not from where
        // load-more left off.
        mPageToken = "";
        ApiFacade.loadSearchResults(1, mQueryText, mPageToken, new Callback<SearchResult>() {
            @Override
            public void onResult(SearchResult result) {
                TaskRunner.run(new TaskRunner.TaskCallback() {
                    @Override
                    public void execute(Exception error) {
                        // Finished before the null check so the header stops even when the
                        // response has no feed items.
                        mRefreshLayout.finishRefresh();
                        if (result == null || result.getFeedItems() == null) {
                            return;
                        }
                        // The response's query value is the cursor for the next page. When it is
                        // empty, loadMoreAll ends paging and adds the end footer.
                        mPageToken = result.getQuery();
                        mIsFiltered = result.isMore();

                        // Rows are ordered as topics (only when mMaskVipList is set), the user
                        // section as one row, the tag section as one row, then the feed items. For
                        // example, 2 topics, 3 users, no tags and 10 posts give 2 + 1 + 10 = 13
                        // rows. getUserSection() and getTagSection() are used without a null
                        // check.
                        List<Object> combinedList = new ArrayList<>();
                        if (result.getTopics() != null && !result.getTopics().isEmpty() && mMaskVipList) {
                            combinedList.addAll(result.getTopics());
                        }
                        if (result.getUserSection().getUsers() != null && !result.getUserSection().getUsers().isEmpty()) {
                            combinedList.add(result.getUserSection());
                        }
                        if (result.getTagSection().getTags() != null && !result.getTagSection().getTags().isEmpty()) {
                            combinedList.add(result.getTagSection());
                        }
                        combinedList.addAll(result.getFeedItems());
                        mAllAdapter.setData((List) combinedList);

                        // The branches differ only in the text. isMore selects the filtered
                        // message, and isEmpty2 alone decides visibility.
                        if (result.isMore()) {
                            mEmptyView.setText(getResources().getString(R.string.search_no_results_filtered));
                            mEmptyView.setVisibility(result.isEmpty2() ? View.VISIBLE : View.GONE);
                        } else {
                            mEmptyView.setText(getResources().getString(R.string.search_no_results_empty));
                            mEmptyView.setVisibility(result.isEmpty2() ? View.VISIBLE : View.GONE);
                        }

                        // Load-more is switched on again for a non-empty result, so a previous
                        // empty query does not block paging.
                        mRefreshLayout.setEnableLoadMore(!result.isEmpty2());
                        logSearchResult(mSearchId, mQueryText, result.isEmpty2(), "all", true);
                        // The section exposure events test getUserList and getTagList, not the
                        // sections added to the list above.
                        if (!result.getUserList().isEmpty()) {
                            logSearchClick(mQueryText, "/All", "/User");
                        }
                        if (!result.getTagList().isEmpty()) {
                            logSearchClick(mQueryText, "/All", "/Topic");
                        }
                        if (!result.getFeedItems().isEmpty()) {
                            logSearchClick(mQueryText, "/All", "/Post");
                        }
                    }
                });
            }

            @Override
            public void onError(int done, int total) {
                TaskRunner.post(new TaskRunner.TaskCallback() {
                    @Override
                    public void execute(Exception error) {
                        mRefreshLayout.finishRefresh();
                    }
                });
                logSearchResult(mSearchId, mQueryText, true, "all", false);
            }
        });

    }

    /**
     * Same flow as loadAllResults with search type 2, but the list holds only feed items.
     */
    private void loadPostResults() {
        if (mPostAdapter == null || mRecyclerView == null) {
            return;
        }

        mPageToken = "";
        ApiFacade.loadSearchResults(2, mQueryText, mPageToken, new Callback<SearchResult>() {
            @Override
            public void onResult(SearchResult result) {
                TaskRunner.run(new TaskRunner.TaskCallback() {
                    @Override
                    public void execute(Exception error) {
                        mRefreshLayout.finishRefresh();
                        if (result != null && result.getFeedItems() != null) {
                            mPageToken = result.getQuery();
                            mIsFiltered = result.isMore();
                            mPostAdapter.setData(result.getFeedItems());

                            if (result.isMore()) {
                                mEmptyView.setText(getResources().getString(R.string.search_no_results_filtered));
                                mEmptyView.setVisibility(result.isEmpty2() ? View.VISIBLE : View.GONE);
                            } else {
                                mEmptyView.setText(getResources().getString(R.string.search_no_results_empty));
                                mEmptyView.setVisibility(result.isEmpty2() ? View.VISIBLE : View.GONE);
                            }

                            mRefreshLayout.setEnableLoadMore(!result.isEmpty2());
                            logSearchResult(mSearchId, mQueryText, result.isEmpty2(), "post", true);
                            if (!result.getFeedItems().isEmpty()) {
                                Tracker.showVe(EventBuilder.of("/Globalsearch").append("/Post").append("/PostItem").build());
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(int done, int total) {
                TaskRunner.run(new TaskRunner.TaskCallback() {
                    @Override
                    public void execute(Exception error) {
                        mRefreshLayout.finishRefresh();
                    }
                });
                logSearchResult(mSearchId, mQueryText, true, "post", false);
            }
        });
    }

    /**
     * Topic tab load with search type 3. mPageToken is never assigned on this tab, so it sends "".
     */
    private void loadTopicResults() {
        if (mTopicAdapter == null || mRecyclerView == null) {
            return;
        }

        // The list is emptied before the request, so old topics do not remain while the new ones
        // load. It stays empty if the request fails.
        mTopicAdapter.setTopics(new ArrayList());
        ApiFacade.loadSearchResults(3, mQueryText, mPageToken, new Callback<SearchResult>() {
            @Override
            public void onResult(SearchResult result) {
                TaskRunner.run(new TaskRunner.TaskCallback() {
                    @Override
                    public void execute(Exception error) {
                        mRefreshLayout.finishRefresh();
                        // Load-more is left as bindViews set it, because this tab has no next
                        // page.
                        if (result != null && result.getTagList() != null) {
                            if (result.isMore()) {
                                mEmptyView.setText(getResources().getString(R.string.search_no_results_filtered));
                                mEmptyView.setVisibility(result.isEmpty2() ? View.VISIBLE : View.GONE);
                            } else {
                                mEmptyView.setText(getResources().getString(R.string.search_no_results_empty));
                                mEmptyView.setVisibility(result.isEmpty2() ? View.VISIBLE : View.GONE);
                            }
                            mTopicAdapter.setTopics(result.getTagList());
                            logSearchResult(mSearchId, mQueryText, result.isEmpty2(), "topic", true);
                            if (!result.getTagList().isEmpty()) {
                                Tracker.showVe(EventBuilder.of("/Globalsearch").append("/Topic").append("/TopicItem").build());
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(int done, int total) {
                TaskRunner.run(new TaskRunner.TaskCallback() {
                    @Override
                    public void execute(Exception error) {
                        mRefreshLayout.finishRefresh();
                    }
                });
                logSearchResult(mSearchId, mQueryText, true, "topic", false);
            }
        });
    }

    /**
     * User tab load with search type 4. It follows the same pattern as the topic tab: clear,
     * request, then setData on success.
     */
    private void loadUserResults() {
        if (mUserAdapter == null || mRecyclerView == null) {
            return;
        }

        // Emptied before the request, so a failed request leaves the list empty rather than
        // showing the previous query's users.
        mUserAdapter.clearItems();
        ApiFacade.loadSearchResults(4, mQueryText, mPageToken, new Callback<SearchResult>() {
            @Override
            public void onResult(SearchResult result) {
                TaskRunner.post(new TaskRunner.TaskCallback() {
                    @Override
                    public void execute(Exception error) {
                        mRefreshLayout.finishRefresh();
                        if (result != null && result.getUserList() != null) {
                            if (result.isMore()) {
                                mEmptyView.setText(getResources().getString(R.string.search_no_results_filtered));
                                mEmptyView.setVisibility(result.isEmpty2() ? View.VISIBLE : View.GONE);
                            } else {
                                mEmptyView.setText(getResources().getString(R.string.search_no_results_empty));
                                mEmptyView.setVisibility(result.isEmpty2() ? View.VISIBLE : View.GONE);
                            }
                            mUserAdapter.setData(result.getUserList());
                            logSearchResult(mSearchId, mQueryText, result.isEmpty2(), "user", true);

                            if (!result.getUserList().isEmpty()) {
                                Tracker.showVe(EventBuilder.of("/Globalsearch").append("/User").append("/UserItem").build());
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(int done, int total) {
                TaskRunner.post(new TaskRunner.TaskCallback() {
                    @Override
                    public void execute(Exception error) {
                        mRefreshLayout.finishRefresh();
                    }
                });
                logSearchResult(mSearchId, mQueryText, true, "user", false);
            }
        });
    }

    /**
     * Appends the next all-tab page. Only feed items are appended; topic, user and tag sections
     * come only with the first page.
     */
    private void loadMoreAll() {
        // An empty token means there are no further pages. The end footer is added only while
        // getFooterCount() is 0, and its text depends on mIsFiltered from the last first-page load.
        if (TextUtils.isEmpty(mPageToken)) {
            mRefreshLayout.finishLoadMore();

            if (mAllAdapter.getFooterCount() == 0) {
                View view = createEmptyFooter(mIsFiltered);
                mAllAdapter.addFooterView(view);
            }
            // The end toast is shown on every pull-up at the end, although the footer is added
            // just once.
            ToastUtils.show(R.string.brvah_load_end, 3000);
            return;
        }

        // Same search type as the first page, but now with the saved cursor.
        ApiFacade.loadSearchResults(1, mQueryText, mPageToken, new Callback<SearchResult>() {
            @Override
            public void onResult(SearchResult result) {
                TaskRunner.run(new TaskRunner.TaskCallback() {
                    @Override
                    public void execute(Exception error) {
                        mRefreshLayout.finishLoadMore();
                        if (result != null && result.getFeedItems() != null) {
                            // The new cursor replaces the old one. An empty value makes the next
                            // pull-up end paging.
                            mPageToken = result.getQuery();
                            mAllAdapter.addItems(result.getFeedItems());
                        }
                    }
                });
            }

            @Override
            public void onError(int done, int total) {
                // The cursor is left unchanged on failure, so the next pull-up asks for the same
                // page again.
                TaskRunner.post(new TaskRunner.TaskCallback() {
                    @Override
                    public void execute(Exception error) {
                        mRefreshLayout.finishLoadMore();
                    }
                });
            }
        });
    }

    /**
     * Next-page loader for the post tab, with the same rules as loadMoreAll and search type 2.
     */
    private void loadMorePosts() {
        if (TextUtils.isEmpty(mPageToken)) {
            mRefreshLayout.finishLoadMore();

            if (mPostAdapter.getFooterCount() == 0) {
                View view = createEmptyFooter(mIsFiltered);
                mPostAdapter.addFooterView(view);
            }
            ToastUtils.show(R.string.brvah_load_end, 3000);
            return;
        }

        ApiFacade.loadSearchResults(2, mQueryText, mPageToken, new Callback<SearchResult>() {
            @Override
            public void onResult(SearchResult result) {
                TaskRunner.run(new TaskRunner.TaskCallback() {
                    @Override
                    public void execute(Exception error) {
                        mRefreshLayout.finishLoadMore();
                        if (result != null && result.getFeedItems() != null) {
                            // The cursor advances only with a usable response. Otherwise the same
                            // page is requested again.
                            mPageToken = result.getQuery();
                            mPostAdapter.addItems(result.getFeedItems());
                        }
                    }
                });
            }

            @Override
            public void onError(int done, int total) {
                TaskRunner.run(new TaskRunner.TaskCallback() {
                    @Override
                    public void execute(Exception error) {
                        mRefreshLayout.finishLoadMore();
                    }
                });
            }
        });
    }

    /**
     * Opens the topic detail screen with the topic serialized to JSON under "key_item" and its
     * name under "key_word".
     */
    private void openTopic(Topic item) {
        Bundle bundle = new Bundle();
        bundle.putString("key_item", AppContext.toJson(item));
        bundle.putString("key_word", item.name);
        TopicDetailFragment mTopicFragment = new TopicDetailFragment();
        mTopicFragment.setArguments(bundle);
        CommonActivity.startWithFragment(getContext(), mTopicFragment);
    }

    private void openPost(Post item) {
        PageRouterHolder.getRouter().openMemberSettingsPage(getContext(), item);
    }

    private void openPostContent(Post item, int localEid) {
        // Passes the local entry id and the fixed code 8 to the router, then reports the click as
        // "content".
        PageRouterHolder.getRouter().openMemberPageWithCodes(getContext(), item, localEid, 8);
        SearchReporter.reportResultClick(item, item.user, "content", mQueryText);
    }

    private void openUserChat(UserProfile user) {
        // Adds the user to the contact cache only when missing. The page then opens with the
        // cached record, which can be an older entry for the same uuid rather than the object
        // passed in.
        if (!ChatContactCache.getInstance().containsRecord(user.uuid)) {
            ChatContactCache.getInstance().addRecordIfAbsent(user);
        }

        if (ChatContactCache.getInstance().getRecord(user.uuid) != null) {
            PageRouterHolder.getRouter().openUserChatPage(getActivity(), ChatContactCache.getInstance().getRecord(user.uuid), "chat");
        }
    }

    /**
     * An empty list returns at once and sends no request. The outcome is shown as a success or
     * failure toast of 3000 ms.
     */
    private void favoritePosts(List<ChatMessage> msgList, long postId) {
        if (msgList.size() == 0) {
            return;
        }

        ApiFacade.addFavorites(msgList, postId, 0, new Callback() {
            @Override
            public void onResult(Object result) {
                TaskRunner.run(new TaskRunner.TaskCallback() {
                    @Override
                    public void execute(Exception error) {
                        ToastUtils.show(R.string.chat_menu_favorite_success, 3000);
                    }
                });
            }

            @Override
            public void onError(int done, int total) {
                TaskRunner.run(new TaskRunner.TaskCallback() {
                    @Override
                    public void execute(Exception error) {
                        ToastUtils.show(R.string.chat_menu_favorite_fail, 3000);
                    }
                });
            }
        });
    }

    /**
     * Runs when a favorite is switched off. It calls setFavorites for the single postId with kind
     * 2. On a non-empty answer, a copy of the post's message gets an id composed from result[0]
     * and 2 and session type 2, and that copy is passed to deleteRecord. An empty answer or an
     * error does nothing.
     */
    private void saveCopy(Post item) {
        long[] mids = new long[]{item.postId};
        ApiFacade.setFavorites(mids, 2, new Callback<long[]>() {
            @Override
            public void onResult(long[] result) {
                TaskRunner.run(new TaskRunner.TaskCallback() {
                    @Override
                    public void execute(Exception error) {
                        if (result.length > 0) {
                            ChatMessage msg = item.getMessage().copy();
                            msg.setMessageId(IdWorker.composeId(result[0], 2));
                            msg.setSessionType(2);

                            FileRecordManager.getInstance().deleteRecord(msg, true);
                        }
                    }
                });
            }

            @Override
            public void onError(int done, int total) {
                TaskRunner.run(new TaskRunner.TaskCallback() {
                    @Override
                    public void execute(Exception error) {
                    }
                });
            }
        });
    }

    /**
     * The count is updated only if DownloadHelper calls clickDownload back; the helper decides
     * when that happens.
     */
    private void downloadPost(final Post item, final TextView countView) {
        DownloadHelper.downloadFile(getActivity(), item, new DownloadHelper.OnDownloadClickListener() {
            @Override
            public void clickDownload() {
                countDownload(item, countView);
            }
        });
    }

    /**
     * Sends muteUser for the postId with no callback, and raises the local count without waiting
     * for the server. For example, 41 becomes 42, then it is formatted and highlighted into the
     * holder's text view.
     */
    private void countDownload(Post item, TextView countView) {
        ApiFacade.muteUser(item.postId, null);
        TaskRunner.post(new TaskRunner.TaskCallback() {
            @Override
            public void execute(Exception error) {
                item.downloadCount += 1L;
                countView.setText(HighlightHelper.highlight(NumberFormatter.formatCount(item.downloadCount)));
            }
        });
    }

    /**
     * Uses getFragmentManager, not the child manager, and mProfileListener, so delete,
     * not-interested and report can remove the post.
     */
    private void showProfile(Post item) {
        ShareLinkDialog dialog = new ShareLinkDialog(item, this, getFragmentManager(), mProfileListener, 202, false, false);
        dialog.setPortal("UserProfile");
        dialog.show();
    }

    /**
     * The all and post tab adapters are updated after a delete or report.
     */
    private void removeItem(Post item) {
        // Only the current tab's adapter is non-null, so the null checks skip the other one.
        if (mAllAdapter != null) {
            mAllAdapter.removeItem(item);
        }
        if (mPostAdapter != null) {
            mPostAdapter.removeItem(item);
        }
    }

    /**
     * Called from ScrollHandler. The null check covers a call that arrives before bindViews.
     */
    private void setScrollToTopVisible(boolean visible) {
        if (mScrollUpView != null) {
            mScrollUpView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Flags are sent as "0" or "1". For example, a successful all-tab load with posts gives recall
     * "1", tab "all" and request "1", and any failure gives recall "0" and request "0".
     */
    private void logSearchResult(String searchId, String query, boolean empty, String type, boolean requestResult) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("query", query);
        params.put("recall", empty ? "0" : "1");
        params.put("tab", type);
        params.put("request", requestResult ? "1" : "0");
        params.put("search_type", searchId);
        Tracker.showVe(EventBuilder.of("/Globalsearch").append("/Result").append("/0").build(), null, params);
    }

    /**
     * Despite its name, it sends an exposure (showVe) whose path is "/Globalsearch" followed by
     * index and value, with only the query as a parameter.
     */
    private void logSearchClick(String query, String index, String value) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("query", query);
        Tracker.showVe(EventBuilder.of("/Globalsearch").append(index).append(value).build(), null, params);
    }

    // Hides the scroll-to-top button once scrolling has been idle for a while.
    static class ScrollHandler extends Handler {
        /**
         * The weak reference keeps pending delayed messages from keeping the fragment alive.
         */
        private WeakReference<GlobalSearchFragment2> fragmentWeakReference;

        public ScrollHandler(GlobalSearchFragment2 fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only the reference field is checked here. The fragment it points to is read in the
            // case below.
            if (fragmentWeakReference == null) {
                return;
            }
            switch (msg.what) {
                // Message code 0 comes from onScrollStateChanged with
                // RecyclerView.SCROLL_STATE_IDLE. Other states are queued but ignored.
                case 0:
                    GlobalSearchFragment2 fragment = fragmentWeakReference.get();
                    fragment.setScrollToTopVisible(false);
                    break;

                default:
                    break;
            }
        }
    }
}
