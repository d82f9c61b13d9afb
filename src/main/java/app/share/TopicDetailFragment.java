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

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Shows the posts under one topic keyword: a header card, a paged post list, and a button that
 * publishes into the topic.
 */
public class TopicDetailFragment extends BaseFragment2 {
    /**
     * nextIndex equals this when the server has no further page; loadPosts then switches the list
     * to its no-more-data state.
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
     * Paging cursor taken from the last loadPosts result. A refresh always restarts from 1 and
     * does not read it.
     */
    private long nextIndex;
    private MediaItem topic;
    private String keyword;

    /**
     * Handles post actions from both the adapter and the header view. Each branch also reports a
     * click label to TopicTracker.
     */
    private PostItemListener postListener = new PostItemListener() {

        @Override
        public void onTaskStateChanged(ChatMessage2 post, int alterRes) {
            openPostContent(post, alterRes);
        }

        @Override
        public void onItemChecked(ListItem item, boolean isChecked) {
            if (!(item instanceof ChatMessage2))
                return;
            ChatMessage2 post = (ChatMessage2) item;
            openUserChat(post.user);
            TopicTracker.trackItemClick(post, "avatar");
        }

        @Override
        public void onItemSelected(ListItem item) {
            openPost((ChatMessage2) item);
        }

        @Override
        public void onTaskClicked(final ChatMessage2 post, PostActions actions) {
            // When guardActivity returns true, the favorite is not toggled, but the click is still
            // tracked.
            if (LoginChecker.guardActivity(p())) {
                TopicTracker.trackItemClick(post, "favorite");
                return;
            }
            // The branch below reads isFavorited after toggleFavorite, so it acts on the post's
            // state after the toggle.
            actions.toggleFavorite(post);

            if (post.isFavorited) {
                // addFavorites takes a list; a one-element list favorites just this post's
                // message.
                ArrayList<ChatMessage> messages = new ArrayList<>();
                messages.add(post.getMessage());
                favoritePosts(messages, post.postId);
                TopicTracker.trackItemClick(post, "favorite");
            } else {
                syncPostStatus(post);
                TopicTracker.trackItemClick(post, "unfavorite");
            }
        }

        @Override
        public void onTaskDownloadRequested(ChatMessage2 post, PostActions actions) {
            // Like or unlike is chosen from isLiked as it stands after toggleLike.
            actions.toggleLike(post);
            if (post.isLiked) {
                FavoriteApi.likeUser(post.postId, null);
                TopicTracker.trackItemClick(post, "like");
            } else {
                FavoriteApi.unlikeUser(post.postId, null);
                TopicTracker.trackItemClick(post, "unlike");
            }

        }

        @Override
        public void onTaskPaused(final ChatMessage2 post, final PostActions actions) {
            // The download dialog opens only when the button animation ends, while the click is
            // tracked at once.
            actions.playDownloadAnimation(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    downloadPost(post, actions.downloadText);
                }
            });

            TopicTracker.trackItemClick(post, "download");
        }

        @Override
        public void onTaskResumed(ChatMessage2 post, PostActions actions) {
            if (post instanceof ChatMessage2) {

                actions.increaseForwardCount((ChatMessage2) post);
                FavoriteApi.setRelation(post.postId, 0L, 0, null);

                // Type-one accounts get the share dialog; every other account is sent to the
                // member page.
                if (AccountManager.getInstance().isTypeOneAccount()) {
                    FileShareDialog dialog = new FileShareDialog(post, TopicDetailFragment.this, s(), null, 202, false, false);
                    dialog.setPortal("Topic_Detail");
                    dialog.show();
                } else {
                    Navigator.getRouter().openMemberPage(p(), post);
                }
                TopicTracker.trackItemClick(post, "forward");
            }
        }

        @Override
        public void onItemMenuClick(View view, ListItem item) {
            if (item instanceof ChatMessage2) {
                ChatMessage2 post = (ChatMessage2) item;
                showMoreMenu(post);
                Tracker.clickVe(EventBuilder.of("/Topicdetail").append("/More").append("/0").build());
            }

        }

        @Override
        public void onItemRemoved(ListItem item) {
            if (item instanceof ChatMessage2)
                TopicTracker.trackItemView((ChatMessage2) item);
        }

        @Override
        public void onCardAction(ViewHolder holder, ViewHolderPayload payload) {
        }

        @Override
        public void onTaskDeleted(ChatMessage2 post, PostActions actions) {
            actions.increaseWhatsappCount(post);
            BookmarkHelper.shareMedia(n(), post, true);
            FavoriteApi.setRating(post.postId, 1, null);
        }
    };

    /**
     * Registered in initRefreshLayout and removed in E(); keep the two calls paired.
     */
    private TransferListener dataObserver = new TransferListener() {
        @Override
        public void handleRefresh(BaseEvent2 event) {
        }

        @Override
        public void handlePost(BaseEvent2 event) {
            TaskRunner.postToUiThreadDelayed(new TaskRunner.TaskCallback() {
                @Override
                public void onComplete(Exception e) {
                }
            }, 600L);

        }

        @Override
        public void handleDelete(BaseEvent2 event) {
            // A ChatMessage2 is used only once its state is SUCCEED. A plain ChatMessage is used
            // only if it has a non-zero postId and did not fail, and it is wrapped into a new
            // ChatMessage2.
            ChatMessage2 post = null;
            if (event instanceof ChatMessage2) {
                post = (ChatMessage2) event;
                if (post.state != ChatMessage2.State.SUCCEED)
                    return;
            } else if (event instanceof ChatMessage) {
                ChatMessage message = (ChatMessage) event;
                long postId = message.getPostId();
                if (postId == 0 || message.getStatus() == ChatMessage.MsgStatus.FAILED)
                    return;

                // The message id is rebuilt from postId before the message is attached to the
                // post.
                message.setMessageId(MessageFactory.composeId(postId, 3));

                post = new ChatMessage2();
                post.description = message.getText();
                post.postId = postId;
                post.setMessage(message);
                post.createTime = message.getSendTime();

                // A plain message counts as the current user's own post. The account's post count
                // rises by one per event, including repeated events for the same post, and the
                // account becomes the author.
                UserInfo user = AccountManager.getInstance().getAccount();
                user.postCount += 1;
                AccountManager.getInstance().setPostCount(user.postCount);
                post.user = user;
            }
            // Any other event type leaves post null and is dropped.
            if (post == null)
                return;
            final ChatMessage2 resolved = post;
            // The adapter change is posted to the UI thread; the new post goes to position 0,
            // above older posts.
            TaskRunner.postToUiThread(new TaskRunner.TaskCallback() {
                @Override
                public void onComplete(Exception e) {
                    adapter.insertItem(0, resolved);
                    layoutManager.b(0, 0);
                }
            });
        }

        @Override
        public void handleCancel(BaseEvent2 message) {
        }

        @Override
        public boolean accepts(BaseEvent2 event) {
            // Limits events to the two types handleDelete can convert.
            return event instanceof ChatMessage || event instanceof ChatMessage2;
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.topic_detail_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleBar(view);
        initRefreshLayout(view);
        // Runs last because its completion uses titleBar, headerView and refreshLayout, which the
        // two init calls set.
        loadArguments();
    }

    @Override
    public void E() {
        super.E();
        // Pairs with addMessageHandler in initRefreshLayout.
        TransferEvents.removeMessageHandler(dataObserver);
    }

    private void initTitleBar(View view) {

        titleBar = view.findViewById(R.id.profile_title_bar);

        BaseTitleBar.TitleBarConfig config = new BaseTitleBar.TitleBarConfig.
                TitleBarConfigBuilder().
                showBack(true).
                backClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        p().onBackPressed();
                    }
                }).
                build();

        titleBar.setConfig(config);
    }

    private void initRefreshLayout(View view) {
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.a(new RefreshHeaderView(n()));
        refreshLayout.a(new erw() {
            @Override
            public void onRefresh(erd layout) {
                refreshPosts();
            }
        });
        refreshLayout.a(new eru() {
            @Override
            public void onLoadMore(erd refreshlayout) {
                loadMorePosts();
            }
        });

        recyclerView = view.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(n());

        recyclerView.setLayoutManager(layoutManager);
        // With no item animator, the position-0 inserts from handleDelete appear without
        // animation.
        recyclerView.setItemAnimator(null);

        // getPreviousFragment also assigns the adapter field, so it must run before
        // adapter.addItem below.
        recyclerView.setAdapter(getPreviousFragment());

        headerView = new TopicHeaderView(p(), ContextUtil.getImageLoader(this), postListener);

        // The header is the adapter's first item, added before any posts load.
        adapter.addItem(headerView);

        view.findViewById(R.id.post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPostClick();
            }
        });
        BookmarkHelper.watchScroll(recyclerView);
        // Registered only after the adapter exists, because handleDelete writes into it.
        TransferEvents.addMessageHandler(dataObserver);
    }

    /**
     * Creates the post adapter, stores it in the adapter field and returns it.
     */
    private RecyclerView.Adapter getPreviousFragment() {
        adapter = new PostResultAdapter(p(), ContextUtil.getImageLoader(this), postListener);

        adapter.setEmptyView(getLegacyColor());
        adapter.setHeaderAndEmpty(true);
        adapter.setOnItemClickListener(new BaseAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter2 adapter, View view, int position) {
                ListItem item = (ListItem) TopicDetailFragment.this.adapter.getItem(position);
                // Clicks on items that are not posts, such as the header, are ignored.
                if (item instanceof ChatMessage2)
                    openPost((ChatMessage2) item);
            }
        });
        return adapter;
    }

    /**
     * Builds the empty-state view with its animation hidden.
     */
    private View getLegacyColor() {
        View emptyView = View.inflate(n(), R.layout.discovery_empty_view, null);
        emptyAnimation = emptyView.findViewById(R.id.animation);
        emptyAnimation.setVisibility(View.GONE);
        return emptyView;
    }

    /**
     * Fetches topic details by keyword when none was passed in. Header binding and tracking are
     * posted to the UI thread. onProgress does nothing, so on failure the header keeps only the
     * keyword as its name.
     */
    private void loadTopic() {
        FavoriteApi.loadDetail(keyword, new ApiCallback<MediaItem>() {
            @Override
            public void onResult(final MediaItem mediaItem) {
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
            public void onProgress(int progress, int max) {

            }
        });
    }

    /**
     * Reads the arguments in the background. The keyword loses every '#', e.g. "#travel#" becomes
     * "travel". The views are touched only in onComplete.
     */
    private void loadArguments() {
        TaskRunner.runInBackground(new TaskRunner.BackgroundTask() {
            @Override
            public void execute() {
                Object object = AppContext.getObject(l().getString("key_item"));
                if (object instanceof MediaItem)
                    topic = (MediaItem) object;
                keyword = l().getString("key_word");
                keyword = keyword.replace("#", "");
            }

            @Override
            public void onComplete(Exception e) {
                // Without a passed topic, the header shows the keyword until loadTopic returns.
                if (topic == null) {
                    loadTopic();
                    headerView.setTopicName(keyword);
                } else {
                    headerView.bindTopic(topic);
                    TopicTracker.trackTopicDetail(topic);
                }
                titleBar.setTitle(keyword);
                refreshLayout.i();
            }
        });

    }

    private void refreshPosts() {
        checkNetwork();
        // A refresh always asks for index 1; load more uses the stored cursor.
        loadPosts(true, 1);
    }

    private void loadMorePosts() {
        checkNetwork();
        loadPosts(false, nextIndex);
    }

    /**
     * Only warns; loading goes ahead even when neither flag is set.
     */
    private void checkNetwork() {
        Pair<Boolean, Boolean> pair = NetworkUtil.getNetworkState(AppContext.getContext());
        if (!pair.first && !pair.second) {
            ToastUtils.show(R.string.discovery_refresh_no_net_work, 3000);
        }
    }

    private void loadPosts(final boolean refresh, long index) {
        // Start time for the millisecond durations reported to FeedTracker.
        final long start = System.currentTimeMillis();
        FavoriteApi.loadPosts(keyword, index, new ApiCallback<LinkedHashMap>() {
            @Override
            public void onResult(final LinkedHashMap result) {
                TaskRunner.runOnUiThread(new TaskRunner.TaskCallback() {
                    @Override
                    public void onComplete(Exception e) {
                        // The result must hold "nextIndex" as a Long and "posts" as a List; a
                        // missing nextIndex throws on unboxing.
                        nextIndex = (Long) result.get("nextIndex");
                        // A refresh replaces the list; load more appends to it.
                        if (refresh) {
                            adapter.setItems((List) result.get("posts"));
                            refreshLayout.g();
                            FeedTracker.trackTopicRefresh(p(), "success", System.currentTimeMillis() - start);
                        } else {
                            adapter.addItems((List) result.get("posts"));
                            refreshLayout.h();
                            FeedTracker.trackTopicLoadMore(p(), "success", System.currentTimeMillis() - start);
                        }

                        // While more pages exist, load more stays on and the footer is removed. At
                        // NO_INDEX, load more is turned off and the "no more" footer is added.
                        if (nextIndex != NO_INDEX) {
                            refreshLayout.b(true);
                            adapter.removeFooterViews();
                        } else {
                            refreshLayout.b(false);
                            adapter.addFooterView(createFootView());
                        }
                    }
                });
            }

            // Serves as the failure path: it only ends the refresh or load and tracks "fail".
            // Items and nextIndex stay unchanged.
            @Override
            public void onProgress(int progress, int max) {
                TaskRunner.runOnUiThread(new TaskRunner.TaskCallback() {
                    @Override
                    public void onComplete(Exception e) {
                        if (refresh) {
                            refreshLayout.g();
                            FeedTracker.trackTopicRefresh(p(), "fail", System.currentTimeMillis() - start);
                        } else {
                            refreshLayout.h();
                            FeedTracker.trackTopicLoadMore(p(), "fail", System.currentTimeMillis() - start);
                        }
                    }
                });
            }
        });
    }

    private View createFootView() {
        View footView = LayoutInflater.from(n()).inflate(R.layout.contact_foot_view, (ViewGroup) B(), false);
        TextView textView = footView.findViewById(R.id.contact_count);
        textView.setText(R.string.brvah_no_more);
        return footView;
    }

    /**
     * Tracked before the login guard, so blocked attempts are counted too.
     */
    private void onPostClick() {
        TopicTracker.trackPublishClick();
        if (LoginChecker.guardActivity(p()))
            return;

        PostContentDialog contentDialog = new PostContentDialog();
        contentDialog.setChatId("/Topicdetail");
        // The dialog receives the '#'-stripped keyword.
        contentDialog.setExtraContent(keyword);
        contentDialog.setSendToChat(true);
        contentDialog.a(r(), "topic_post");
    }

    private void openPost(ChatMessage2 post) {
        Navigator.getRouter().openMemberSettingsPage(n(), post);
        TopicTracker.trackItemClick(post, "content");
    }

    private void openPostContent(ChatMessage2 post, int alterRes) {
        Navigator.getRouter().openMemberPageWithCodes(n(), post, alterRes, 8);
        TopicTracker.trackItemClick(post, "content");
    }

    /**
     * Puts the author into ChatContactCache if absent, then opens the chat only if the lookup
     * returns a record.
     */
    private void openUserChat(UserInfo user) {
        if (!ChatContactCache.getInstance().containsRecord(user.uuid)) {
            ChatContactCache.getInstance().addRecordIfAbsent(user);
        }

        if (ChatContactCache.getInstance().getRecord(user.uuid) != null)
            Navigator.getRouter().openUserChatPage(p(),
                    ChatContactCache.getInstance().getRecord(user.uuid), "chat");
    }

    private void removeItem(ChatMessage2 post) {
        adapter.removeItem(post);
    }

    /**
     * Each callback removes the post only on success. A failed delete shows a toast; failed
     * not-interested and report actions are silent.
     */
    private FileShareDialog.NoOpShareActionListener moreMenuListener = new FileShareDialog.NoOpShareActionListener() {
        @Override
        public void onDelete(final ChatMessage2 post) {
            PostDeleter.confirmDelete(post, r(), new PostDeleter.ActionCallbackAdapter() {
                @Override
                public void onResult(boolean success) {
                    if (success) {
                        removeItem(post);
                    } else {
                        String noticeRemovePost = n().getResources().getString(R.string.content_delete_failed);
                        ToastUtils.showText(noticeRemovePost, 3000);
                    }
                }
            });
        }

        @Override
        public void onNotInterested(final ChatMessage2 post) {
            PostDeleter.deleteMessage(post, new PostDeleter.ActionCallbackAdapter() {
                @Override
                public void onDeleted(boolean isSuccess) {
                    if (isSuccess) {
                        removeItem(post);
                    }
                }
            });
        }

        @Override
        public void onReport(final ChatMessage2 post) {
            PostDeleter.confirmReport(post, r(), new PostDeleter.ActionCallbackAdapter() {
                @Override
                public void onReported(boolean isSuccess) {
                    if (isSuccess) {
                        removeItem(post);
                    }
                }
            });
        }
    };

    private void showMoreMenu(ChatMessage2 post) {
        FileShareDialog dialog = new FileShareDialog(post, this, r(), moreMenuListener, 202, false, false);
        dialog.setPortal("UserProfile");
        dialog.show();
    }

    /**
     * The download count changes only if the user confirms in the dialog.
     */
    private void downloadPost(final ChatMessage2 post, final TextView countView) {
        DownloadConfirmDialog.downloadFile(p(), post,
                new DownloadConfirmDialog.OnDownloadClickListener() {
                    @Override
                    public void clickDownload() {
                        updateDownloadCount(post, countView);
                    }
                });
    }

    /**
     * The count rises by one locally, on the UI thread, and is shown in bold.
     */
    private void updateDownloadCount(final ChatMessage2 post, final TextView countView) {
        FavoriteApi.muteUser(post.postId, null);
        TaskRunner.postToUiThread(new TaskRunner.TaskCallback() {
            @Override
            public void onComplete(Exception e) {
                post.downloadCount += 1;
                countView.setText(boldText(NumberFormatter.formatCount(post.downloadCount)));

            }
        });

    }

    /**
     * An empty list returns without a request. The failure toast comes from onProgress.
     */
    private void favoritePosts(final List<ChatMessage> selects, final long postId) {
        if (selects.size() == 0)
            return;

        FavoriteApi.addFavorites(selects, postId, 0, new ApiCallback() {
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
            public void onProgress(int progress, int max) {
                TaskRunner.runOnUiThread(new TaskRunner.TaskCallback() {
                    @Override
                    public void onComplete(Exception e) {
                        ToastUtils.show(R.string.chat_menu_favorite_fail, 3000);
                    }
                });
            }
        });
    }

    /**
     * Runs when a favorite is turned off. If ids come back, a copy of the post's message is stored
     * under an id composed from the first one; an empty array stores nothing.
     */
    private void syncPostStatus(final ChatMessage2 post) {
        FavoriteApi.setFavorites(new long[]{post.postId}, 2, new ApiCallback<long[]>() {
            @Override
            public void onResult(final long[] longs) {
                TaskRunner.runOnUiThread(new TaskRunner.TaskCallback() {
                    @Override
                    public void onComplete(Exception e) {
                        if (longs.length > 0) {
                            ChatMessage message = post.getMessage().copy();
                            message.setMessageId(MessageFactory.composeId(longs[0], 2));
                            message.setSessionType(2);
                            MessageStore.getInstance().addMessage(message, true);
                        }
                    }
                });
            }

            @Override
            public void onProgress(int progress, int total) {
                TaskRunner.runOnUiThread(new TaskRunner.TaskCallback() {
                    @Override
                    public void onComplete(Exception e) {

                    }
                });
            }
        });
    }

    /**
     * Null or empty text gives an empty builder. Otherwise the whole text is bolded, e.g. "12"
     * gets a span from 0 to 2.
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
        return "/Topicdetail";
    }
}
