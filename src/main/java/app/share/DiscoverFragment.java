/*
 * Shows a pull-to-refresh feed of trending posts, topics and vote cards in a RecyclerView, with a
 * language-picker card as its list header. onViewCreated builds the views and registers the
 * account, message and badge listeners, then loadLocalPosts shows the cached feed and starts an
 * automatic refresh. The refresh runs onRefresh, refreshData and loadPosts(true), which replaces
 * the list, saves the reply to DiscoverCache and may reveal the language card. Row events come
 * back through itemCallback and go to the open, favorite, like, share and download helpers.
 * Account changes, badge events and failed item reports all reach resetFeed, which empties the
 * list and repeats the cache-then-refresh sequence.
 */
package app.share;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.blizchat.R;
import com.meldalia.imt.base.CommonActivity;
import com.meldalia.imt.discover.RefreshTipView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.header.ClassicHeader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverFragment extends BaseFragment {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView postList;
    private RefreshTipView refreshTipView;
    private PostResultAdapter postAdapter;
    private EmptyListener emptyListener;
    private DiscoveryTransferAnimator postListener;
    private HeaderLanguageAdapter languageAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Set by the first startPingTest call that passes the remote switch and never cleared, so each
     * fragment instance runs the ping test at most once.
     */
    private boolean pingStarted;
    private View languageHeaderView;
    private View languageFooterView;
    private TextView okButton;
    private TextView cancelButton;
    private GuideOverlay guideTip;
    private LottieAnimationView emptyAnimation;
    /**
     * Languages ticked in the header card. They are seeded from each Language's selected flag when
     * the header is built, kept in step by languageSelectListener, read by onLanguageOk and
     * emptied by resetFeed.
     */
    private List<Language> selectedLanguages = new ArrayList<>();

    /**
     * Receives row events from PostResultAdapter. Most handlers update the view holder first, then
     * call the server and report the click with an action label.
     */
    private DiscoveryActionListener itemCallback = new DiscoveryActionListener() {

        @Override
        public void onItemSelected(ListItem item) {
            // Anything that is not a Post is cast to Topic, so only these two kinds may reach this
            // callback.
            if (item instanceof Post) {
                openPost((Post) item);
            } else {
                openTopic((Topic) item);
            }
        }

        @Override
        public void onTaskStateChanged(Post item, int option) {
            playPost(item, option);
        }

        @Override
        public void onItemChecked(ListItem item, boolean isChecked) {
            // A post's avatar opens a chat with its author. A ChatSection opens a chat for
            // whatever its getType returns, and no click is reported for it.
            if (item instanceof Post) {
                Post post = (Post) item;
                openChat(post.user);
                DiscoverReporter.reportItemClick(post, "avatar", "trending");
            } else if (item instanceof ChatSection) {
                ChatSection section = (ChatSection) item;
                openChat(section.getType());
            }
        }

        @Override
        public void onTaskClicked(final Post post, PostViewHolder viewHolder) {
            // When guardActivity returns true the tap stops here without toggling anything,
            // although a favorite click is still reported.
            if (LoginChecker.guardActivity(getActivity())) {
                DiscoverReporter.reportItemClick(post, "favorite", "trending");
                return;
            }
            // isFavorited is read after toggleFavorite has run, so the branch follows the state
            // the holder leaves behind.
            viewHolder.toggleFavorite(post);
            if (post.isFavorited) {
                // addToFavorites takes a list and returns early when it is empty, so the post's
                // message is wrapped as a one-element list.
                List<ChatMessage> list = new ArrayList<>();
                list.add(post.getMessage());
                addToFavorites(list, post.postId);
                DiscoverReporter.reportItemClick(post, "favorite", "trending");
            } else {
                hidePost(post);
                DiscoverReporter.reportItemClick(post, "unfavorite", "trending");
            }
        }

        @Override
        public void onTaskDownloadRequested(final Post post, PostViewHolder viewHolder) {
            // As with favorites, isLiked is checked after the holder's toggle, and the like or
            // unlike request is sent without a callback.
            viewHolder.toggleLike(post);
            if (post.isLiked) {
                ApiFacade.likeUser(post.postId, null);
                DiscoverReporter.reportItemClick(post, "like", "trending");
            } else {
                ApiFacade.unlikeUser(post.postId, null);
                DiscoverReporter.reportItemClick(post, "unlike", "trending");
            }
        }

        @Override
        public void onTaskPaused(Post post, PostViewHolder viewHolder) {
            downloadPost(post, viewHolder);
            DiscoverReporter.reportItemClick(post, "download", "trending");
        }

        @Override
        public void onTaskResumed(Post post, PostViewHolder viewHolder) {
            viewHolder.increaseForwardCount(post);
            ApiFacade.setRelation(post.postId, 0L, 0, null);
            // Accounts for which isTypeOneAccount is true get a share dialog on the child fragment
            // manager with no action listener. All other accounts are sent to the member page
            // instead.
            if (AccountManager.getInstance().isTypeOneAccount()) {
                ShareLinkDialog dialog = new ShareLinkDialog(post, DiscoverFragment.this, getChildFragmentManager(), null, 202, false, false);
                dialog.setPortal("Recommend_Discovery");
                dialog.show();
            } else {
                PageRouterHolder.getRouter().openMemberPage(getActivity(), post);
            }
            DiscoverReporter.reportItemClick(post, "forward", "trending");
        }

        @Override
        public void onTaskDeleted(Post post, PostViewHolder viewHolder) {
            viewHolder.increaseWhatsappCount(post);
            WhatsAppShare.shareMedia(getContext(), post, true);
            DiscoverReporter.reportItemClick(post, "whatsapp", "following");
            ApiFacade.setRating(post.postId, 1, null);
        }

        @Override
        public void onItemMenuClick(View view, ListItem item) {
            if (item instanceof Post) {
                Post post = (Post) item;
                showShareDialog(post);
                Tracker.clickVe(PathBuilder.createFrom("/Discover")
                        .append("/More")
                        .append("/More")
                        .build());
            }
        }

        @Override
        public void onCardAction(final ChatSection section, final TransferItem2 voteItem) {
            // Fetches the items for the chosen option. A non-empty reply replaces the section's
            // items on the UI thread and redraws only that row. A null or empty reply, or an
            // error, leaves the card unchanged.
            ApiFacade.loadTagItems(section.getId(), voteItem.getName(), new Callback<List<TransferItem2>>() {
                @Override
                public void onResult(final List<TransferItem2> list) {
                    TaskRunner.runOnUi(new TaskRunner.SimpleCallback() {
                        @Override
                        public void onPostExecute(Exception e) {
                            if (list != null && !list.isEmpty()) {
                                section.replaceItems(list);
                                postAdapter.updateItemView(section, postList);
                            }
                        }
                    });
                }

                @Override
                public void onError(int current, int total) {
                    TaskRunner.runOnUi(new TaskRunner.SimpleCallback() {
                        @Override
                        public void onPostExecute(Exception e) {
                        }
                    });
                }
            });
            LinkedHashMap<String, String> extra = new LinkedHashMap<>();
            extra.put("voteid", String.valueOf(section.getId()));
            extra.put("type", "vote");
            extra.put("tag", "trending");
            extra.put("votetext", voteItem.getPath());
            // votepos is the option's index in the section's items, which is -1 if the option is
            // not among them. It is left out when the items list is null.
            if (section.getItems() != null) {
                extra.put("votepos", String.valueOf(section.getItems().indexOf(voteItem)));
            }
            Tracker.clickVe(PathBuilder.createFrom("/Discover")
                    .append("/Item")
                    .append("/0")
                    .build(), null, extra);
        }

        @Override
        public void onItemRemoved(ListItem item) {
            try {
                // Reports the item according to its kind. Items of any other kind fall through
                // without a report.
                if (item instanceof Post) {
                    DiscoverReporter.reportItem((Post) item, "trending");
                } else if (item instanceof Topic) {
                    DiscoverReporter.reportTopic((Topic) item, "trending");
                } else if (item instanceof ChatSection) {
                    DiscoverReporter.reportVote((ChatSection) item, "trending");
                }
            } catch (Exception e) {
                // Reporting failed on a broken item: drop the cache and reload the feed
                DiscoverCache.clearItems(false);
                resetFeed();
            }
        }
    };

    /**
     * When the account changes, the cached feed is dropped and the list is rebuilt for the new
     * account. onAccountCleared does nothing.
     */
    private AccountManager.AccountListener sessionListener = new AccountManager.AccountListener() {
        @Override
        public void onAccountChanged() {
            // The cache is cleared before resetFeed, so the loadLocalPosts call inside it does not
            // load the previous account's saved feed.
            DiscoverCache.clearItems(false);
            TaskRunner.runInBackground(new TaskRunner.SimpleCallback() {
                @Override
                public void onPostExecute(Exception e) {
                    resetFeed();
                }
            });
        }

        @Override
        public void onAccountCleared() {

        }
    };

    /**
     * Accepts only ChatMessage and Post messages. handlePost shows the refresh tip 600 ms after a
     * post message arrives, and handleDelete adds a newly sent post to the top of the list.
     */
    private MessageHandler feedListener = new MessageHandler() {
        @Override
        public void handlePost(final Message2 message) {
            TaskRunner.runDelayed(new TaskRunner.SimpleCallback() {
                @Override
                public void onPostExecute(Exception e) {
                    refreshTipView.show();
                }
            }, 600L);
        }

        @Override
        public void handleDelete(Message2 message) {
            Post post = null;

            if (message instanceof Post) {
                post = (Post) message;
                // Only posts in the SUCCEED state are inserted.
                if (post.state != Post.State.SUCCEED) {
                    return;
                }
            } else if (message instanceof ChatMessage) {
                // A message sent as a post is turned into a feed post owned by the current user
                ChatMessage msg = (ChatMessage) message;
                long postId = msg.getPostId();
                // A post id of 0 means the message is not tied to a post, so such messages and
                // failed sends are ignored.
                if (postId == 0 || msg.getStatus() == ChatMessage.MsgStatus.FAILED) {
                    return;
                }
                // The message id is rebuilt from the post id with IdWorker.composeId before the
                // message is attached to the new Post.
                msg.setMessageId(IdWorker.composeId(postId, 3));
                post = new Post();
                post.description = msg.getText();
                post.postId = postId;
                post.setMessage(msg);
                post.createTime = msg.getSendTime();

                // The current account's post count is raised by one, both on the object getAccount
                // returned and in AccountManager. That same object becomes the post's author.
                UserProfile user = AccountManager.getInstance().getAccount();
                user.postCount += 1;
                AccountManager.getInstance().setPostCount(user.postCount);
                post.user = user;
            }

            if (post == null) {
                return;
            }
            // The show_time extra is set to false on every post inserted this way.
            post.putBooleanExtra("show_time", false);
            final Post toInsert = post;

            TaskRunner.runInBackground(new TaskRunner.SimpleCallback() {
                @Override
                public void onPostExecute(Exception e) {
                    // Inserting at index 0 and scrolling to offset 0 keeps the new post visible at
                    // the top of the list.
                    postAdapter.addItem(0, toInsert);
                    layoutManager.scrollToPositionWithOffset(0, 0);
                }
            });
        }

        @Override
        public void handleCancel(Message2 message) {
        }

        @Override
        public boolean accept(Message2 message) {
            return message instanceof ChatMessage || message instanceof Post;
        }

        @Override
        public void handleRefresh(Message2 message) {
        }
    };

    /**
     * Handles the share dialog's delete, not-interested and report actions. In each case the post
     * is removed from the list only when the server reports success.
     */
    private ShareLinkDialog.NoOpShareActionListener shareListener = new ShareLinkDialog.NoOpShareActionListener() {
        @Override
        public void onDelete(final Post post) {
            PostDeleter.confirmDelete(post, getFragmentManager(), new PostDeleter.ActionCallbackAdapter() {
                @Override
                public void onResult(boolean success) {
                    if (success) {
                        removePost(post);
                    } else {
                        // Only a failed delete shows a toast. A failed not-interested or report
                        // call leaves the post in place silently.
                        ToastUtils.show(getContext().getResources().getString(R.string.content_delete_failed), 3000);
                    }
                }
            });
        }

        @Override
        public void onNotInterested(final Post post) {
            PostDeleter.deleteMessage(post, new PostDeleter.ActionCallbackAdapter() {
                @Override
                public void onDeleted(boolean success) {
                    if (success) {
                        removePost(post);
                    }
                }
            });
        }

        @Override
        public void onReport(final Post post) {
            PostDeleter.confirmReport(post, getFragmentManager(), new PostDeleter.ActionCallbackAdapter() {
                @Override
                public void onReported(boolean reported) {
                    if (reported) {
                        removePost(post);
                    }
                }
            });
        }
    };

    private ItemListener<Language> languageSelectListener = new ItemListener<Language>() {
        @Override
        public void onItemSelect(Language language) {
            // The flag is flipped first, and the list is then brought in line with it. The
            // contains checks keep a language from being added twice or removed when it is absent.
            language.setSelected(!language.isSelected());
            if (language.isSelected() && !selectedLanguages.contains(language)) {
                selectedLanguages.add(language);
            }
            if (!language.isSelected() && selectedLanguages.contains(language)) {
                selectedLanguages.remove(language);
            }
        }
    };

    /**
     * When BadgeManager signals done, the feed is rebuilt from the cache and refreshed.
     */
    private BadgeManager.ActionListener connectionListener = new BadgeManager.ActionListener() {
        @Override
        public void onDone() {
            resetFeed();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to the container here, because the fragment manager attaches
        // it.
        return inflater.inflate(R.layout.following_discovery_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, because the loadLocalPosts callback uses postAdapter,
        // emptyAnimation and refreshLayout, which are created there.
        initViews(view);
        loadLocalPosts();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The tab view is reported only when the fragment becomes visible, not when it is hidden.
        if (isVisibleToUser) {
            DiscoverReporter.reportDiscoverTag("trending");
        }
    }

    @Override
    public void onDestroy() {
        // Removes the three listeners that initViews registered, so that account, message and
        // badge events stop reaching this fragment.
        AccountManager.getInstance().removeListener(sessionListener);
        MessageManager.removeMessageHandler(feedListener);
        BadgeManager.getInstance().removeActionListener(connectionListener);
        super.onDestroy();
    }

    @Override
    public String getPreviousTitle() {
        return "/Discover";
    }

    @Override
    public String getTitle() {
        return "/Discover";
    }

    public void setEmptyListener(EmptyListener emptyListener) {
        this.emptyListener = emptyListener;
    }

    public void setPostListener(DiscoveryTransferAnimator postListener) {
        this.postListener = postListener;
    }

    /**
     * Does nothing until initViews has created the layout manager. With refresh set, autoRefresh
     * goes on to trigger onRefresh and a full reload.
     */
    public void resetScroll(boolean refresh) {
        if (layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(0, 0);
            if (refresh) {
                refreshLayout.autoRefresh();
            }
        }
    }

    private void initViews(View view) {
        refreshTipView = view.findViewById(R.id.refresh_tip_view);
        refreshLayout = view.findViewById(R.id.refresh_layout);

        // The casts only name each lambda's listener type; the two setters take different types.
        refreshLayout.setRefreshHeader(new ClassicHeader(getContext()));
        // Pulling down leads to loadPosts(true), and reaching the end of the list leads to
        // loadPosts(false) by way of loadMore.
        refreshLayout.setOnRefreshListener((OnRefreshListener) event -> onRefresh(event));
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) event -> onLoadMore(event));

        postList = view.findViewById(R.id.post_list);
        layoutManager = new LinearLayoutManager(getContext());
        postList.setLayoutManager(layoutManager);
        // Without an item animator, the insert at the top, removals and updateItemView redraws
        // apply without item animations.
        postList.setItemAnimator(null);
        postList.setAdapter(createPostAdapter());

        WhatsAppShare.watchScroll(postList);

        // These registrations are undone in onDestroy.
        AccountManager.getInstance().addListener(sessionListener);
        MessageManager.addMessageHandler(feedListener);
        BadgeManager.getInstance().addActionListener(connectionListener);
    }

    private void onRefresh(RefreshLayout event) {
        refreshData();
    }

    private void onLoadMore(RefreshLayout event) {
        loadMore();
    }

    private RecyclerView.Adapter createPostAdapter() {
        // The adapter reports row events to itemCallback. Its header is the language card, which
        // stays hidden until showLanguageGuideIfNeeded reveals it.
        postAdapter = new PostResultAdapter(getActivity(), ImageLoader2.with(DiscoverFragment.this), itemCallback);
        postAdapter.setEmptyView(createEmptyView());
        postAdapter.addHeaderView(createLanguageHeaderView());
        postAdapter.setLoadMoreEnabled(true);
        // A plain row click opens only posts. Clicks on other item kinds are ignored here.
        postAdapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
        return postAdapter;
    }

    private void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
        ListItem item = postAdapter.getItem(position);
        if (item instanceof Post) {
            openPost((Post) item);
        }
    }

    private View createLanguageHeaderView() {
        languageHeaderView = View.inflate(getContext(), R.layout.language_select_header_view, null);
        RecyclerView languageList = languageHeaderView.findViewById(R.id.language_recycler);
        // Four columns: each language cell takes one span, and any position past the languages,
        // which is the footer added below, takes all four. With 6 languages, positions 0 to 5 fill
        // a row of 4 and a row of 2, and position 6 spans the full width.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // languageAdapter is assigned further down, but the lookup runs only at layout
                // time, by which point it is set.
                return i < languageAdapter.getItems().size() ? 1 : 4;
            }
        });
        languageList.setLayoutManager(layoutManager);
        languageList.addItemDecoration(new GridDividerDecoration(4, 3,
                getResources().getColor(R.color.color_f4f4f4), false));
        languageAdapter = new HeaderLanguageAdapter();
        languageAdapter.setSelectListener(languageSelectListener);
        languageList.setAdapter(languageAdapter);
        // The grid is given its own list copied from LanguageData, and selectedLanguages is seeded
        // from the languages already marked selected.
        List<Language> languages = new ArrayList<>(LanguageData.getLanguages());
        selectedLanguages.clear();
        for (Language language : languages) {
            if (language.isSelected()) {
                selectedLanguages.add(language);
            }
        }
        languageAdapter.setData(languages);
        languageAdapter.addFooterView(createLanguageFooterView());
        languageHeaderView.setVisibility(View.GONE);
        return languageHeaderView;
    }

    private View createLanguageFooterView() {
        languageFooterView = View.inflate(getContext(), R.layout.language_select_header_foot_view, null);
        okButton = languageFooterView.findViewById(R.id.ok_btn);
        cancelButton = languageFooterView.findViewById(R.id.cancel_btn);
        okButton.setOnClickListener(view -> onLanguageOk(view));
        cancelButton.setOnClickListener(view -> onLanguageCancel(view));
        return languageFooterView;
    }

    private void onLanguageOk(View view) {
        // Collects the selected codes for checkNames and builds a tracking string of code,
        // underscore, grid index and comma for each one. Selecting the first and fourth languages
        // gives something like en_0,hi_3, as the value.
        String[] codes = new String[selectedLanguages.size()];
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < codes.length; i++) {
            codes[i] = selectedLanguages.get(i).getCode();
            // On the first pass the map has no language key yet, so the else branch starts the
            // string and later passes append to it.
            String value = map.get("language");
            if (value != null) {
                map.put("language", value + selectedLanguages.get(i).getCode() + "_" + languageAdapter.getItems().indexOf(selectedLanguages.get(i)) + ",");
            } else {
                map.put("language", selectedLanguages.get(i).getCode() + "_" + languageAdapter.getItems().indexOf(selectedLanguages.get(i)) + ",");
            }
        }
        // Only a successful reply hides the card, stores the card setting and refreshes the feed.
        // On error the card stays open and nothing changes.
        ApiFacade.checkNames(codes, new Callback() {
            @Override
            public void onResult(Object result) {
                TaskRunner.runOnUi(new TaskRunner.SimpleCallback() {
                    @Override
                    public void onPostExecute(Exception e) {
                        languageHeaderView.setVisibility(View.GONE);
                        languageFooterView.setVisibility(View.GONE);
                        // The card setting is passed true when no language is selected and false
                        // otherwise.
                        AccountManager.getInstance().setLanguageCard(selectedLanguages.isEmpty(), AccountManager.getInstance().getUid());
                        refreshLayout.autoRefresh();
                    }
                });
            }

            @Override
            public void onError(int progress, int count) {
            }
        });
        Tracker.clickVe(PathBuilder.createFrom("/Discover")
                .append("/SelectLanguage")
                .append("/Ok")
                .build(), null, map);
    }

    private void onLanguageCancel(View view) {
        languageHeaderView.setVisibility(View.GONE);
        languageFooterView.setVisibility(View.GONE);
        // Cancelling always passes true, the same value an empty selection gives in onLanguageOk.
        AccountManager.getInstance().setLanguageCard(true, AccountManager.getInstance().getUid());
        Tracker.clickVe(PathBuilder.createFrom("/Discover")
                .append("/SelectLanguage")
                .append("/Cancel")
                .build());
    }

    private View createEmptyView() {
        View emptyView = View.inflate(getContext(), R.layout.discovery_empty_view, null);
        emptyAnimation = (LottieAnimationView) emptyView.findViewById(R.id.animation);
        // The empty-state animation stays hidden until the first cache load finishes, so it cannot
        // flash before cached posts appear.
        emptyAnimation.setVisibility(View.GONE);
        return emptyView;
    }

    private void loadLocalPosts() {
        // The cache is read in doInBackground, and the result is applied in onPostExecute. A null
        // result leaves the adapter's current data in place. Each call ends with autoRefresh, so a
        // network load always follows.
        TaskRunner.runInBackground(new TaskRunner.TaskCallback() {
            List<Post> items;

            @Override
            public void doInBackground() {
                items = DiscoverCache.loadItems(false);
            }

            @Override
            public void onPostExecute(Exception e) {
                if (items != null) {
                    postAdapter.setData(items);
                }
                emptyAnimation.setVisibility(View.VISIBLE);
                refreshLayout.autoRefresh();
            }
        });
    }

    private void showLanguageGuideIfNeeded() {
        // The card is shown only when the context supports language selection and the account's
        // card setting is on. In every other case both the header and its footer are hidden.
        if (LanguageSupport.isSupported(getContext()) && AccountManager.getInstance().isLanguageCardOn()) {
            languageHeaderView.setVisibility(View.VISIBLE);
            languageFooterView.setVisibility(View.VISIBLE);
            showLanguageGuide();
            Tracker.showVe(PathBuilder.createFrom("/Discover")
                    .append("/SelectLanguage")
                    .append("/0")
                    .build());
        } else {
            languageHeaderView.setVisibility(View.GONE);
            languageFooterView.setVisibility(View.GONE);
        }
    }

    private void showLanguageGuide() {
        // The preference is set before the overlay is built, so the guide appears at most once
        // while that preference persists.
        if (!AppPrefs.isLanguageCardGuide(getContext())) {
            AppPrefs.setLanguageCardGuide(getContext(), true);
            View arrowView = LayoutInflater.from(getContext()).inflate(R.layout.language_select_guide_direction_bottom, null);
            ImageView guideIcon = arrowView.findViewById(R.id.guide_icon);
            guideIcon.setImageResource(R.drawable.language_select_guide_arrow);
            TextView textView = arrowView.findViewById(R.id.guide_text);
            textView.setText(getResources().getString(R.string.content_language_select_language_guide));
            guideTip = ((GuideOverlay.Builder) null)
                    .with(getContext())
                    .anchor(languageHeaderView)
                    .content(arrowView)
                    .direction(GuideOverlay.Direction.BOTTOM)
                    .shape(GuideOverlay.GuideShape.RECTANGULAR)
                    .offset(0, (int) getResources().getDimension(R.dimen.common_160))
                    .padding((int) getResources().getDimension(R.dimen.common_1))
                    .maskColor(getResources().getColor(R.color.common_black_transparent_80))
                    .onNext(new GuideOverlay.GuideListener() {
                        @Override
                        public void onNext() {
                            // Moving on from the guide just dismisses the overlay.
                            guideTip.dismiss();
                        }
                    })
                    .build();
            guideTip.show();
        }
    }

    private void refreshData() {
        // The network check only shows a toast, and the request is sent whether or not a
        // connection exists.
        checkNetwork();
        loadPosts(true);
    }

    private void loadMore() {
        checkNetwork();
        loadPosts(false);
        // The empty listener is told about load-more after the request has been started.
        emptyListener.onLoadMore();
    }

    private void checkNetwork() {
        // The code reads first as the mobile link and second as Wi-Fi, and warns only when both
        // are false.
        Pair<Boolean, Boolean> isNetWorkAvailable = NetworkUtil.getConnectionStatus(AppContext.getContext());
        boolean isConnectedMobile = isNetWorkAvailable.first.booleanValue();
        boolean isConnectedWifi = isNetWorkAvailable.second.booleanValue();
        if (!isConnectedMobile && !isConnectedWifi) {
            ToastUtils.show(R.string.discovery_refresh_no_net_work, 3000);
        }
    }

    private void loadPosts(final boolean refresh) {
        // The start time lets both the success and failure paths report how long the request took.
        final long startTime = System.currentTimeMillis();
        ApiFacade.loadTrending(refresh, new Callback<List<ListItem>>() {
            @Override
            public void onResult(final List<ListItem> list) {
                TaskRunner.runOnUi(new TaskRunner.SimpleCallback() {
                    @Override
                    public void onPostExecute(Exception e) {
                        if (refresh) {
                            FeedTracker.trackDiscoveryRefresh(getActivity(), "success", System.currentTimeMillis() - startTime, "trending");
                            // On refresh, an empty or null reply stops the spinner and shows a tip
                            // with 0 new items, keeping the current list. A non-empty reply
                            // replaces the list and shows the tip with its size, for example 20.
                            if (list == null || list.isEmpty()) {
                                refreshLayout.finishRefresh();
                                refreshTipView.show(0, true);
                                return;
                            }
                            refreshLayout.finishRefresh();
                            refreshTipView.show(list.size(), true);
                            postAdapter.setData(list);
                            // Offer the language card after the refreshed list has settled
                            TaskRunner.runOnUi(new TaskRunner.SimpleCallback() {
                                @Override
                                public void onPostExecute(Exception e) {
                                    showLanguageGuideIfNeeded();
                                }
                            }, 0L, 1800L);
                        } else {
                            // Load-more appends the reply to the existing rows and stops the
                            // footer spinner.
                            postAdapter.addItems(list);
                            refreshLayout.finishLoadMore();
                            FeedTracker.trackDiscoveryLoadMore(getActivity(), "success", System.currentTimeMillis() - startTime, "trending");
                        }
                    }
                });
                // The cache is written on the callback's own thread, outside the UI task. It is
                // written for every refresh reply, including a null or empty one, and load-more
                // replies are never cached.
                if (refresh) {
                    DiscoverCache.saveItems(list, false);
                }
            }

            @Override
            public void onError(int progress, int count) {
                // A failure only stops the matching spinner and logs a fail event with its
                // duration, and the list is left as it was.
                TaskRunner.runOnUi(new TaskRunner.SimpleCallback() {
                    @Override
                    public void onPostExecute(Exception e) {
                        if (refresh) {
                            refreshLayout.finishRefresh();
                            FeedTracker.trackDiscoveryRefresh(getActivity(), "fail", System.currentTimeMillis() - startTime, "trending");
                        } else {
                            refreshLayout.finishLoadMore();
                            FeedTracker.trackDiscoveryLoadMore(getActivity(), "fail", System.currentTimeMillis() - startTime, "trending");
                        }
                    }
                });
            }
        });
        // Called after every request, but startPingTest lets the test run only once per fragment
        // instance.
        startPingTest();
    }

    private String buildPingConfig() {
        // Builds the default ping settings as JSON, returning null if building the JSON throws.
        JSONObject pingConfig = new JSONObject();
        try {
            pingConfig.put("permit", true);
            pingConfig.put("loop_permit", false);
            pingConfig.put("ping_count", 5);
            pingConfig.put("ping_timer", 5);
            pingConfig.put("recv_pp_perfect", 0.75);
            pingConfig.put("recv_pp_passable", 0.75);
            pingConfig.put("avg_time_perfect", 100);
            pingConfig.put("avg_time_passable", 300);
            JSONArray serverArray = new JSONArray();
            serverArray.put("www.google.com");
            pingConfig.put("address", serverArray);
            pingConfig.put("ping_3g", true);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return pingConfig.toString();
    }

    private void startPingTest() {
        // The remote switch defaults to true, so the test runs unless it is turned off remotely.
        if (!RemoteConfig.getBoolean("ping_test_enable", true)) {
            return;
        }
        if (pingStarted) {
            return;
        }
        pingStarted = true;
        TaskRunner.runInBackground(new TaskRunner.NamedTask("try_ping") {
            @Override
            public void execute() {
                // buildPingConfig is evaluated each time as the fallback argument, even when a
                // remote ping_config exists.
                NetworkStatus.PingConfig.load(RemoteConfig.getString("ping_config", buildPingConfig()));
                NetworkStatus.EvaluateDetail detail = NetworkStatus.evaluateNow();
                // text starts as Perfect, so any grade outside the four checked here is reported
                // as Perfect.
                String text = "Perfect";
                if (detail.result == NetworkStatus.PingGrade.Perfect) {
                    text = "Perfect";
                } else if (detail.result == NetworkStatus.PingGrade.Passable) {
                    text = "Passable";
                } else if (detail.result == NetworkStatus.PingGrade.Bad) {
                    text = "Bad";
                } else if (detail.result == NetworkStatus.PingGrade.Unknown) {
                    text = "Unknown";
                }
                FeedTracker.trackPingResult(getActivity(), text, detail.roundTrip);
            }
        });
    }

    private void addToFavorites(final List<ChatMessage> messages, final long postId) {
        // An empty list returns before any request is made. Otherwise the result shows a success
        // or failure toast on the UI thread.
        if (messages.size() == 0) {
            return;
        }
        ApiFacade.addFavorites(messages, postId, 0, new Callback() {
            @Override
            public void onError(int progress, int count) {
                TaskRunner.runOnUi(new TaskRunner.SimpleCallback() {
                    @Override
                    public void onPostExecute(Exception e) {
                        ToastUtils.show(R.string.chat_menu_favorite_fail, 3000);
                    }
                });
            }

            @Override
            public void onResult(Object result) {
                TaskRunner.runOnUi(new TaskRunner.SimpleCallback() {
                    @Override
                    public void onPostExecute(Exception e) {
                        ToastUtils.show(R.string.chat_menu_favorite_success, 3000);
                    }
                });
            }
        });
    }

    private void hidePost(final Post post) {
        // Sends the post id to setFavorites with mode 2. When the reply contains at least one id,
        // the local file record for that message is deleted. The message is copied and rebuilt
        // with an id composed from the first returned id and session type 2. An empty reply or an
        // error does nothing.
        ApiFacade.setFavorites(new long[]{post.postId}, 2, new Callback<long[]>() {
            @Override
            public void onResult(final long[] ids) {
                TaskRunner.runOnUi(new TaskRunner.SimpleCallback() {
                    @Override
                    public void onPostExecute(Exception e) {
                        if (ids.length > 0) {
                            ChatMessage omMessage = post.getMessage().copy();
                            omMessage.setMessageId(IdWorker.composeId(ids[0], 2));
                            omMessage.setSessionType(2);
                            FileRecordManager.getInstance().deleteRecord(omMessage, true);
                        }
                    }
                });
            }

            @Override
            public void onError(int progress, int count) {
                TaskRunner.runOnUi(new TaskRunner.SimpleCallback() {
                    @Override
                    public void onPostExecute(Exception e) {
                    }
                });
            }
        });
    }

    private void openPost(Post item) {
        // Opens the post's page and reports a content click.
        PageRouterHolder.getRouter().openMemberSettingsPage(getContext(), item);
        DiscoverReporter.reportItemClick(item, "content", "trending");
    }

    private void openTopic(Topic topic) {
        // The topic is passed to TopicDetailFragment as JSON along with its name, and the fragment
        // is hosted by CommonActivity.
        DiscoverReporter.reportTopicExposure(topic, "trending");
        Bundle args = new Bundle();
        args.putString("key_item", AppContext.toJson(topic));
        args.putString("key_word", topic.name);
        TopicDetailFragment fragment = new TopicDetailFragment();
        fragment.setArguments(args);
        CommonActivity.startWithFragment(getContext(), fragment);
    }

    private void playPost(Post item, int pausePosition) {
        // The position from the row is passed to the router together with code 8, and the click is
        // reported as content, as in openPost.
        PageRouterHolder.getRouter().openMemberPageWithCodes(getContext(), item, pausePosition, 8);
        DiscoverReporter.reportItemClick(item, "content", "trending");
    }

    private void openChat(UserProfile user) {
        // The user is added to the contact cache when missing, and the chat opens only if the
        // cache then holds a record for that uuid.
        if (!ChatContactCache.getInstance().containsRecord(user.uuid)) {
            ChatContactCache.getInstance().addRecordIfAbsent(user);
        }
        if (ChatContactCache.getInstance().getRecord(user.uuid) != null) {
            PageRouterHolder.getRouter().openUserChatPage(getActivity(), ChatContactCache.getInstance().getRecord(user.uuid),
                    "chat");
        }
    }

    private void removePost(final Post post) {
        // The post is removed inside the TaskRunner callback's onPostExecute.
        TaskRunner.runInBackground(new TaskRunner.SimpleCallback() {
            @Override
            public void onPostExecute(Exception e) {
                postAdapter.removeItem(post);
            }
        });
    }

    private void showShareDialog(Post post) {
        // Unlike the forward dialog, this one uses the fragment's own fragment manager and passes
        // shareListener, so delete, not-interested and report actions reach this fragment.
        ShareLinkDialog dialog = new ShareLinkDialog(post, DiscoverFragment.this, getFragmentManager(), shareListener, 202, false, false);
        dialog.setPortal("RecommendDiscovery");
        dialog.show();
    }

    private void downloadPost(final Post post, final PostViewHolder viewHolder) {
        // Without a postListener, the file is downloaded here and onPostDownloaded runs when it
        // finishes. With one, the whole request is handed over, and the count update and muteUser
        // call below are not made here.
        if (postListener == null) {
            DownloadHelper.downloadFile(getActivity(), post, () -> onPostDownloaded(post, viewHolder));
        } else {
            postListener.requestDownload(post, viewHolder);
        }
    }

    private void onPostDownloaded(final Post post, final PostViewHolder viewHolder) {
        // After a download finishes, muteUser is called with the post id and no callback. The
        // post's download count then goes up by one, and the row's label shows the new count,
        // formatted.
        ApiFacade.muteUser(post.postId, null);
        TaskRunner.runInBackground(new TaskRunner.SimpleCallback() {
            @Override
            public void onPostExecute(Exception e) {
                post.downloadCount += 1;
                viewHolder.downloadText.setText(NumberFormatter.formatCount(post.downloadCount));
            }
        });
    }

    private void resetFeed() {
        // Stops both spinners so that a pending refresh or load-more does not leave them running
        // over the cleared list.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        postAdapter.clearItems();
        // Every selected language is unticked and the grid is redrawn, so the card starts with
        // nothing selected.
        for (Language language : selectedLanguages) {
            language.setSelected(false);
        }
        selectedLanguages.clear();
        languageAdapter.notifyDataSetChanged();
        // Reloading from the cache ends with autoRefresh, so a fresh network load always follows
        // the reset.
        loadLocalPosts();
    }
}
