/*
 * Shows one topic's page: a header with the topic's details, a paged pull-to-refresh list of its
 * posts, and a button to publish into the topic. onViewCreated wires the title bar and the list,
 * then loadArguments reads the topic and keyword in the background and starts an automatic
 * refresh, which loads with index 1. Later pages use the nextIndex the server returned.
 * postListener handles taps on each row, and moreMenuListener removes rows after a delete, hide or
 * report. dataObserver, registered while the view exists, puts newly published posts at the top of
 * the list.
 */
package app.share;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.blizchat.R;
import com.meldalia.uikit.fragment.BaseTitleBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.header.ClassicHeader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class TopicDetailFragment extends BaseFragment {
    /**
     * -1 marks that the server has no further page; nextIndex is compared against it after every
     * successful load.
     */
    private static int NO_INDEX = -1;
    private BaseTitleBar titleBar;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SmartRefreshLayout refreshLayout;
    private PostResultAdapter adapter;
    private LottieAnimationView emptyAnimation;
    private TopicHeaderView headerView;
    /**
     * Paging cursor taken from the "nextIndex" entry of the last response and passed to the next
     * load-more call.
     */
    private long nextIndex;
    /**
     * Set either in loadArguments from the object stored under the "key_item" argument or by
     * loadTopic from the server; stays null until one of them succeeds.
     */
    private Topic topic;
    /**
     * The "key_word" argument with every '#' removed, e.g. "#cats#" becomes "cats"; used for the
     * title, the post and topic queries and as extra content for new posts.
     */
    private String keyword;

    /**
     * Row callbacks shared by the adapter and the header view; each body maps one kind of tap to
     * its action.
     */
    private DiscoveryActionListener postListener = new DiscoveryActionListener() {

        @Override
        public void onTaskStateChanged(Post post, int alterRes) {
            // Opens the post page with the given alterRes and the fixed code 8, and tracks it as a
            // "content" click.
            openPostContent(post, alterRes);
        }

        @Override
        public void onItemChecked(ListItem item, boolean isChecked) {
            if (!(item instanceof Post))
                return;
            Post post = (Post) item;
            // Avatar taps open a chat with the post's author.
            openUserChat(post.user);
            TopicTracker.trackItemClick(post, "avatar");
        }

        @Override
        public void onItemSelected(ListItem item) {
            // Casts without a check, so only Post items may be passed here.
            openPost((Post) item);
        }

        @Override
        public void onTaskClicked(final Post post, PostViewHolder actions) {
            // When the guard returns true, the click is tracked as "favorite" and nothing else
            // changes.
            if (LoginChecker.guardActivity(getActivity())) {
                TopicTracker.trackItemClick(post, "favorite");
                return;
            }
            // The flag is flipped first, so the branch below acts on the new state: a newly
            // favorited post is saved, a newly unfavorited one is removed.
            actions.toggleFavorite(post);

            if (post.isFavorited) {
                ArrayList<ChatMessage> messages = new ArrayList<>();
                // The request takes a list; here it holds the post's single message.
                messages.add(post.getMessage());
                favoritePosts(messages, post.postId);
                TopicTracker.trackItemClick(post, "favorite");
            } else {
                syncPostStatus(post);
                TopicTracker.trackItemClick(post, "unfavorite");
            }
        }

        @Override
        public void onTaskDownloadRequested(Post post, PostViewHolder actions) {
            // As with favorites, isLiked is read after the toggle, so true here means the user has
            // just liked the post.
            actions.toggleLike(post);
            if (post.isLiked) {
                ApiFacade.likeUser(post.postId, null);
                TopicTracker.trackItemClick(post, "like");
            } else {
                ApiFacade.unlikeUser(post.postId, null);
                TopicTracker.trackItemClick(post, "unlike");
            }

        }

        @Override
        public void onTaskPaused(final Post post, final PostViewHolder actions) {
            // The download starts only when the button animation ends, so the animation plays
            // before anything DownloadHelper shows.
            actions.playDownloadAnimation(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    downloadPost(post, actions.downloadText);
                }
            });

            TopicTracker.trackItemClick(post, "download");
        }

        @Override
        public void onTaskResumed(Post post, PostViewHolder actions) {
            if (post instanceof Post) {

                // Raises the forward count shown in the row before the request is sent.
                actions.increaseForwardCount(post);
                ApiFacade.setRelation(post.postId, 0L, 0, null);

                // Type-one accounts get the share-link dialog with code 202; other accounts are
                // sent to the member page for the post.
                if (AccountManager.getInstance().isTypeOneAccount()) {
                    ShareLinkDialog dialog = new ShareLinkDialog(post, TopicDetailFragment.this, getChildFragmentManager(), null, 202, false, false);
                    dialog.setPortal("Topic_Detail");
                    dialog.show();
                } else {
                    PageRouterHolder.getRouter().openMemberPage(getActivity(), post);
                }
                TopicTracker.trackItemClick(post, "forward");
            }
        }

        @Override
        public void onItemMenuClick(View view, ListItem item) {
            if (item instanceof Post) {
                Post post = (Post) item;
                showMoreMenu(post);
                // Logs a click event built from the "/Topicdetail", "/More" and "/0" segments.
                Tracker.clickVe(EventBuilder.of("/Topicdetail").append("/More").append("/0").build());
            }

        }

        @Override
        public void onItemRemoved(ListItem item) {
            // Calls TopicTracker.trackItemView for each Post passed here; other items are ignored.
            if (item instanceof Post)
                TopicTracker.trackItemView((Post) item);
        }

        @Override
        public void onCardAction(ChatSection holder, TransferItem2 payload) {
        }

        @Override
        public void onTaskDeleted(Post post, PostViewHolder actions) {
            // Raises the WhatsApp count in the row, hands the media to WhatsAppShare, then calls
            // ApiFacade.setRating with 1 for the post.
            actions.increaseWhatsappCount(post);
            WhatsAppShare.shareMedia(getContext(), post, true);
            ApiFacade.setRating(post.postId, 1, null);
        }
    };

    /**
     * Registered in initRefreshLayout and removed in onDestroyView(); keep the two calls paired.
     */
    private MessageHandler dataObserver = new MessageHandler() {
        @Override
        public void handleRefresh(Message2 event) {
        }

        @Override
        public void handlePost(Message2 event) {
            TaskRunner.postToUiThreadDelayed(new TaskRunner.TaskCallback() {
                @Override
                public void onComplete(Exception e) {
                }
            }, 600L);

        }

        @Override
        public void handleDelete(Message2 event) {
            // A Post is used only once its state is SUCCEED. A plain ChatMessage is used
            // only if it has a non-zero postId and did not fail, and it is wrapped into a new
            // Post.
            Post post = null;
            if (event instanceof Post) {
                post = (Post) event;
                if (post.state != Post.State.SUCCEED)
                    return;
            } else if (event instanceof ChatMessage) {
                ChatMessage message = (ChatMessage) event;
                long postId = message.getPostId();
                if (postId == 0 || message.getStatus() == ChatMessage.MsgStatus.FAILED)
                    return;

                message.setMessageId(IdWorker.composeId(postId, 3));

                post = new Post();
                post.description = message.getText();
                post.postId = postId;
                post.setMessage(message);
                post.createTime = message.getSendTime();

                // The author is the current account; its post count is raised and saved, e.g. 4
                // becomes 5, so each accepted message adds one.
                UserProfile user = AccountManager.getInstance().getAccount();
                user.postCount += 1;
                AccountManager.getInstance().setPostCount(user.postCount);
                post.user = user;
            }
            if (post == null)
                return;
            final Post resolved = post;
            // The list changes on the UI thread; the new post goes to position 0 and the list
            // scrolls to the top so that it is visible.
            TaskRunner.postToUiThread(new TaskRunner.TaskCallback() {
                @Override
                public void onComplete(Exception e) {
                    adapter.addItem(0, resolved);
                    layoutManager.scrollToPositionWithOffset(0, 0);
                }
            });
        }

        @Override
        public void handleCancel(Message2 message) {
        }

        @Override
        public boolean accept(Message2 event) {
            // Only ChatMessage and Post events reach the handle methods above.
            return event instanceof ChatMessage || event instanceof Post;
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.topic_detail_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initTitleBar and initRefreshLayout must run before loadArguments, because its completion
        // step uses titleBar, headerView and refreshLayout.
        super.onViewCreated(view, savedInstanceState);
        initTitleBar(view);
        initRefreshLayout(view);
        loadArguments();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with addMessageHandler in initRefreshLayout, so events stop reaching this adapter
        // once the view is gone.
        MessageManager.removeMessageHandler(dataObserver);
    }

    private void initTitleBar(View view) {

        titleBar = view.findViewById(R.id.profile_title_bar);

        BaseTitleBar.TitleBarConfig config = new BaseTitleBar.TitleBarConfig.
                TitleBarConfigBuilder().
                showBack(true).
                backClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().onBackPressed();
                    }
                }).
                build();

        titleBar.setConfig(config);
    }

    private void initRefreshLayout(View view) {
        refreshLayout = view.findViewById(R.id.refresh_layout);
        // Pull-to-refresh restarts at index 1; load-more continues from nextIndex.
        refreshLayout.setRefreshHeader(new ClassicHeader(getContext()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                refreshPosts();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                loadMorePosts();
            }
        });

        recyclerView = view.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);

        // getPreviousFragment assigns the adapter field, so it must run before
        // adapter.addHeaderView below.
        recyclerView.setAdapter(getPreviousFragment());

        headerView = new TopicHeaderView(getActivity(), ImageLoader2.with(this), postListener);

        // The header is the adapter's header row and scrolls with the posts.
        adapter.addHeaderView(headerView);

        view.findViewById(R.id.post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPostClick();
            }
        });
        WhatsAppShare.watchScroll(recyclerView);
        MessageManager.addMessageHandler(dataObserver);
    }

    /**
     * Builds the PostResultAdapter, stores it in adapter and returns it; its empty view comes from
     * getLegacyColor, and a tap on a Post row opens that post while taps on other items do
     * nothing.
     */
    private RecyclerView.Adapter getPreviousFragment() {
        adapter = new PostResultAdapter(getActivity(), ImageLoader2.with(this), postListener);

        adapter.setEmptyView(getLegacyColor());
        adapter.setHeaderEnabled(true);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
                ListItem item = TopicDetailFragment.this.adapter.getItem(position);
                if (item instanceof Post)
                    openPost((Post) item);
            }
        });
        return adapter;
    }

    /**
     * Inflates the empty-list view and keeps its animation view in emptyAnimation, hidden from the
     * start.
     */
    private View getLegacyColor() {
        View emptyView = View.inflate(getContext(), R.layout.discovery_empty_view, null);
        emptyAnimation = emptyView.findViewById(R.id.animation);
        emptyAnimation.setVisibility(View.GONE);
        return emptyView;
    }

    /**
     * Fetches the topic by keyword when none was passed in; the result is stored on the callback's
     * thread, then bound to the header and tracked on the UI thread. Errors are ignored, so the
     * header keeps the keyword set in loadArguments.
     */
    private void loadTopic() {
        ApiFacade.loadDetail(keyword, new Callback<Topic>() {
            @Override
            public void onResult(final Topic mediaItem) {
                topic = mediaItem;
                TaskRunner.postToUiThread(new TaskRunner.TaskCallback() {
                    @Override
                    public void onComplete(Exception e) {
                        headerView.bindTopic(topic);
                        TopicTracker.trackTopicDetail(topic);
                    }
                });
            }

            @Override
            public void onError(int progress, int max) {

            }
        });
    }

    private void loadArguments() {
        // Arguments are read in execute off the UI thread; only onComplete touches views.
        TaskRunner.runInBackground(new TaskRunner.BackgroundTask() {
            @Override
            public void execute() {
                Object object = AppContext.getObject(getArguments().getString("key_item"));
                if (object instanceof Topic)
                    topic = (Topic) object;
                keyword = getArguments().getString("key_word");
                keyword = keyword.replace("#", "");
            }

            @Override
            public void onComplete(Exception e) {
                // Without a passed topic, the header shows the bare keyword until loadTopic
                // returns.
                if (topic == null) {
                    loadTopic();
                    headerView.setTopicName(keyword);
                } else {
                    headerView.bindTopic(topic);
                    TopicTracker.trackTopicDetail(topic);
                }
                titleBar.setTitle(keyword);
                // Fires the refresh listener, so the first page is loaded through refreshPosts.
                refreshLayout.autoRefresh();
            }
        });

    }

    private void refreshPosts() {
        // The no-network toast is only a notice; the request is still sent.
        checkNetwork();
        loadPosts(true, 1);
    }

    private void loadMorePosts() {
        checkNetwork();
        loadPosts(false, nextIndex);
    }

    private void checkNetwork() {
        Pair<Boolean, Boolean> pair = NetworkUtil.getNetworkState(AppContext.getContext());
        // The toast shows only when both flags are false.
        if (!pair.first && !pair.second) {
            ToastUtils.show(R.string.discovery_refresh_no_net_work, 3000);
        }
    }

    private void loadPosts(final boolean refresh, long index) {
        // Start time for the elapsed milliseconds tracked on success and on failure, e.g. a reply
        // after 850 ms is logged as 850.
        final long start = System.currentTimeMillis();
        ApiFacade.loadPosts(keyword, index, new Callback<LinkedHashMap>() {
            @Override
            public void onResult(final LinkedHashMap result) {
                TaskRunner.runOnUiThread(new TaskRunner.TaskCallback() {
                    @Override
                    public void onComplete(Exception e) {
                        // Read before the branch, so refresh and load-more both update the cursor.
                        nextIndex = (Long) result.get("nextIndex");
                        if (refresh) {
                            // A refresh replaces the whole list; a load-more appends to it.
                            adapter.setData((List) result.get("posts"));
                            refreshLayout.finishRefresh();
                            FeedTracker.trackTopicRefresh(getActivity(), "success", System.currentTimeMillis() - start);
                        } else {
                            adapter.addItems((List) result.get("posts"));
                            refreshLayout.finishLoadMore();
                            FeedTracker.trackTopicLoadMore(getActivity(), "success", System.currentTimeMillis() - start);
                        }

                        // While more pages remain, load-more stays on and no footer shows; at
                        // NO_INDEX load-more is switched off and one "no more" footer is added,
                        // after any old ones are removed so footers never pile up.
                        if (nextIndex != NO_INDEX) {
                            refreshLayout.setEnableLoadMore(true);
                            adapter.removeFooterViews();
                        } else {
                            refreshLayout.setEnableLoadMore(false);
                            adapter.removeFooterViews();
                            adapter.addFooterView(createFootView());
                        }
                    }
                });
            }

            @Override
            public void onError(int progress, int max) {
                TaskRunner.runOnUiThread(new TaskRunner.TaskCallback() {
                    @Override
                    public void onComplete(Exception e) {
                        // On failure only the spinner stops; the list and nextIndex keep their
                        // last values, so the next load-more asks for the same index again.
                        if (refresh) {
                            refreshLayout.finishRefresh();
                            FeedTracker.trackTopicRefresh(getActivity(), "fail", System.currentTimeMillis() - start);
                        } else {
                            refreshLayout.finishLoadMore();
                            FeedTracker.trackTopicLoadMore(getActivity(), "fail", System.currentTimeMillis() - start);
                        }
                    }
                });
            }
        });
    }

    private View createFootView() {
        // The fragment's root is passed for layout parameters only; the view is not attached here
        // but added later as an adapter footer.
        View footView = LayoutInflater.from(getContext()).inflate(R.layout.contact_foot_view, (ViewGroup) getView(), false);
        TextView textView = footView.findViewById(R.id.contact_count);
        textView.setText(R.string.brvah_no_more);
        return footView;
    }

    private void onPostClick() {
        // The click is tracked before the login guard, so blocked taps are counted too.
        TopicTracker.trackPublishClick();
        if (LoginChecker.guardActivity(getActivity()))
            return;

        PostContentDialog contentDialog = new PostContentDialog();
        contentDialog.setChatId("/Topicdetail");
        // The keyword goes to the compose dialog as extra content.
        contentDialog.setExtraContent(keyword);
        contentDialog.setSendToChat(true);
        contentDialog.show(getFragmentManager(), "topic_post");
    }

    private void openPost(Post post) {
        // Both openPost and openPostContent track the tap as a "content" click; only the page they
        // open differs.
        PageRouterHolder.getRouter().openMemberSettingsPage(getContext(), post);
        TopicTracker.trackItemClick(post, "content");
    }

    private void openPostContent(Post post, int alterRes) {
        PageRouterHolder.getRouter().openMemberPageWithCodes(getContext(), post, alterRes, 8);
        TopicTracker.trackItemClick(post, "content");
    }

    private void openUserChat(UserProfile user) {
        // The author is added to the contact cache when missing, and the chat opens only if the
        // cache then returns a record for that uuid.
        if (!ChatContactCache.getInstance().containsRecord(user.uuid)) {
            ChatContactCache.getInstance().addRecordIfAbsent(user);
        }

        if (ChatContactCache.getInstance().getRecord(user.uuid) != null)
            PageRouterHolder.getRouter().openUserChatPage(getActivity(),
                    ChatContactCache.getInstance().getRecord(user.uuid), "chat");
    }

    private void removeItem(Post post) {
        adapter.removeItem(post);
    }

    private ShareLinkDialog.NoOpShareActionListener moreMenuListener = new ShareLinkDialog.NoOpShareActionListener() {
        @Override
        public void onDelete(final Post post) {
            // Asks for confirmation; the row is removed only on success, otherwise a toast shows
            // content_delete_failed.
            PostDeleter.confirmDelete(post, getFragmentManager(), new PostDeleter.ActionCallbackAdapter() {
                @Override
                public void onResult(boolean success) {
                    if (success) {
                        removeItem(post);
                    } else {
                        String noticeRemovePost = getContext().getResources().getString(R.string.content_delete_failed);
                        ToastUtils.showText(noticeRemovePost, 3000);
                    }
                }
            });
        }

        @Override
        public void onNotInterested(final Post post) {
            PostDeleter.deleteMessage(post, new PostDeleter.ActionCallbackAdapter() {
                @Override
                public void onDeleted(boolean isSuccess) {
                    if (isSuccess) {
                        // The answer comes on the request's thread; the list changes on the main one.
                        TaskRunner.run(new TaskRunner.TaskCallback() {
                            @Override
                            public void execute(Exception error) {
                                removeItem(post);
                            }
                        });
                    }
                }
            });
        }

        @Override
        public void onReport(final Post post) {
            // A reported post leaves the list only when the report succeeds; a failure shows
            // nothing.
            PostDeleter.confirmReport(post, getFragmentManager(), new PostDeleter.ActionCallbackAdapter() {
                @Override
                public void onReported(boolean isSuccess) {
                    if (isSuccess) {
                        removeItem(post);
                    }
                }
            });
        }
    };

    private void showMoreMenu(Post post) {
        // The same dialog class as the forward action, but with moreMenuListener and the
        // "UserProfile" portal.
        ShareLinkDialog dialog = new ShareLinkDialog(post, this, getFragmentManager(), moreMenuListener, 202, false, false);
        dialog.setPortal("UserProfile");
        dialog.show();
    }

    private void downloadPost(final Post post, final TextView countView) {
        // The count is raised only when DownloadHelper calls clickDownload.
        DownloadHelper.downloadFile(getActivity(), post,
                new DownloadHelper.OnDownloadClickListener() {
                    @Override
                    public void clickDownload() {
                        updateDownloadCount(post, countView);
                    }
                });
    }

    private void updateDownloadCount(final Post post, final TextView countView) {
        // Calls ApiFacade.muteUser with the post id and no callback, then updates the local count
        // without waiting for a reply.
        ApiFacade.muteUser(post.postId, null);
        TaskRunner.postToUiThread(new TaskRunner.TaskCallback() {
            @Override
            public void onComplete(Exception e) {
                // The count changes on the UI thread, and the label shows the formatted value in
                // bold.
                post.downloadCount += 1;
                countView.setText(boldText(NumberFormatter.formatCount(post.downloadCount)));

            }
        });

    }

    private void favoritePosts(final List<ChatMessage> selects, final long postId) {
        // An empty selection returns with no request and no toast.
        if (selects.size() == 0)
            return;

        ApiFacade.addFavorites(selects, postId, 0, new Callback() {
            @Override
            public void onResult(Object result) {
                TaskRunner.runOnUiThread(new TaskRunner.TaskCallback() {
                    @Override
                    public void onComplete(Exception e) {
                        ToastUtils.show(R.string.chat_menu_favorite_success, 3000);
                    }
                });
            }

            @Override
            public void onError(int progress, int max) {
                TaskRunner.runOnUiThread(new TaskRunner.TaskCallback() {
                    @Override
                    public void onComplete(Exception e) {
                        ToastUtils.show(R.string.chat_menu_favorite_fail, 3000);
                    }
                });
            }
        });
    }

    private void syncPostStatus(final Post post) {
        // Sends the post id with code 2; on success the first returned id builds the id of a copy
        // of the post's message, which is then removed from FileRecordManager with session type 2.
        // An empty reply or an error changes nothing.
        ApiFacade.setFavorites(new long[]{post.postId}, 2, new Callback<long[]>() {
            @Override
            public void onResult(final long[] longs) {
                TaskRunner.runOnUiThread(new TaskRunner.TaskCallback() {
                    @Override
                    public void onComplete(Exception e) {
                        if (longs.length > 0) {
                            ChatMessage message = post.getMessage().copy();
                            message.setMessageId(IdWorker.composeId(longs[0], 2));
                            message.setSessionType(2);
                            FileRecordManager.getInstance().remove(message);
                        }
                    }
                });
            }

            @Override
            public void onError(int progress, int total) {
                TaskRunner.runOnUiThread(new TaskRunner.TaskCallback() {
                    @Override
                    public void onComplete(Exception e) {

                    }
                });
            }
        });
    }

    /**
     * Wraps the whole text in one bold span; null or empty text gives an empty builder. For "12"
     * the span covers 0 to 2.
     */
    private SpannableStringBuilder boldText(String text) {

        if (TextUtils.isEmpty(text)) {
            return new SpannableStringBuilder("");
        }
        int length = text.length();
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    @Override
    public String getTitle() {
        // The same path string serves as the chat id for new posts and as the start of the menu
        // click event.
        return "/Topicdetail";
    }
}
