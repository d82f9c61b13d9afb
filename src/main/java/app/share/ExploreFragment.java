/*
 * Builds the Explore tab: a pull-to-refresh, paged list of SearchResult cards, an optional header
 * entry into the lucky-card flow, and click handlers that open search, chat, topic, share and
 * recommend pages. Refresh and load-more both go through loadPage, which calls
 * ApiFacade.loadCardList and updates the adapter inside a TaskRunner task. The adapter and the
 * page counter are shared state. The adapter only exists after initViews has run in onViewCreated,
 * so loading before then is skipped. The lucky flow starts FeelingLuckFragment for a result, reads
 * the returned count, shows FeelingLuckDialog, and on confirm opens FavoriteFragment.
 */
package app.share;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.blizchat.R;
import com.meldalia.imt.base.CommonActivity;
import com.meldalia.imt.base.CommonSearchActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.header.ClassicHeader;

import java.util.LinkedHashMap;
import java.util.List;

public class ExploreFragment extends BaseFragment {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView postList;
    private LinearLayoutManager layoutManager;
    /**
     * Stays null when the remote flag leaves the lucky entry out; animateEntry then does nothing.
     */
    private View feelingLuckView;

    /**
     * Assigned inside getPreviousFragment during initViews, so it is null until onViewCreated
     * runs.
     */
    private ExploreListAdapter adapter;

    /**
     * Next page index for load-more: set to 1 after a refresh, then incremented after each
     * successful load-more. For example, refresh fetches page 0 and sets page to 1, then load-more
     * fetches 1 and sets page to 2.
     */
    private int page;

    private LottieAnimationView emptyAnimation;
    private View searchBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.explore_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // The visibility hint can arrive before the view exists, when adapter is still null and
        // setUserVisibleHint skips loading, so the first load is started here instead.
        if (getUserVisibleHint()) {
            reload();
        }
    }

    @Override
    public void setUserVisibleHint(boolean visibility) {
        super.setUserVisibleHint(visibility);
        if (visibility) {
            ExploreTracker.trackExplore();
            // Reloads only when the list is empty, so coming back to the tab keeps the cards
            // already loaded.
            if (adapter != null && adapter.getItems().isEmpty()){
                reload();
            }
            // The guide dialog and the icon pulse are exclusive: the pulse runs only when the
            // guide was not shown.
            if(!showLuckDialogIfNeeded()){
                animateEntry();
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void popFromStack() {
        if (refreshLayout != null){
            // autoRefresh shows the header and fires the refresh listener set in initViews, which
            // leads to refreshData.
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1009 is the request code openLucky starts FeelingLuckFragment with, so the two must stay
        // equal. A count of zero or less shows nothing.
        if (requestCode == 1009 && data != null) {
            // The extra is unboxed to int, so the result intent must carry an Integer under this
            // key.
            int luckCount = (Integer) data.getSerializableExtra("favoriteCount");
            if (luckCount > 0) {
                showLuckResult(luckCount);
            }
        }
    }

    private void initViews(View view) {
        searchBar = view.findViewById(R.id.search_bar);
        searchBar.setOnClickListener(this::onSearchClick);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setRefreshHeader(new ClassicHeader(getContext()));
        // The casts only name each method reference's listener type; the two setters take
        // different types.
        refreshLayout.setOnRefreshListener((OnRefreshListener) this::onRefresh);
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) this::onLoadMore);
        postList = (RecyclerView) view.findViewById(R.id.post_list);
        layoutManager = new LinearLayoutManager(getContext());
        postList.setLayoutManager(layoutManager);
        // With no item animator, setData and addItems redraw rows without change animations.
        postList.setItemAnimator(null);
        // getPreviousFragment assigns the adapter field as a side effect, so every later use of
        // adapter in this method must stay after this call.
        postList.setAdapter(getPreviousFragment());
        adapter.setHeaderEnabled(true);

        // The fallback argument is true only when the app flavor is not the primary one.
        if (RemoteConfig.getBoolean("feeling_luck_enter_enable", !AppFlavor.isPrimary())) {
            feelingLuckView = createFeelingLuckEntry();
            adapter.addHeaderView(feelingLuckView);
        }

        // This view event is sent whether or not the entry header was added above.
        Tracker.showVe(EventBuilder.of("/Explore")
                .append("/Lucky")
                .append("/0").build());
    }

    private void onSearchClick(View view) {
        startSearch(null);
        ExploreTracker.trackSearchClick();
    }

    private void onRefresh(RefreshLayout event) {
        refreshData();
    }

    private void onLoadMore(RefreshLayout event) {
        loadMore();
    }

    private ExploreListAdapter getPreviousFragment() {
        adapter = new ExploreListAdapter(getActivity(),
                ImageLoader2.with(this), listener);
        adapter.setEmptyView(getLegacyColor());
        return adapter;
    }

    private View getLegacyColor() {
        View emptyView = View.inflate(getContext(), R.layout.discovery_empty_view, null);
        emptyAnimation = (LottieAnimationView) emptyView.findViewById(R.id.animation);
        // The empty view's animation starts hidden.
        emptyAnimation.setVisibility(View.GONE);
        return emptyView;
    }

    private View createFeelingLuckEntry() {
        View entry = View.inflate(getContext(), R.layout.feeling_luck_entry_view, null);
        String targetTitle = RemoteConfig.getString("feeling_luck_enter_title", "");
        // An empty config value keeps the title text from the layout.
        if (!TextUtils.isEmpty(targetTitle)) {
            TextView title = (TextView) entry.findViewById(R.id.title);
            title.setText(targetTitle);
        }
        entry.setOnClickListener(this::openLucky);
        return entry;
    }

    private void openLucky(View view) {
        FeelingLuckFragment fragment = new FeelingLuckFragment();
        // The request code must match the check in onActivityResult.
        CommonActivity.startForResult(getActivity(), fragment, 1009);
        Tracker.clickVe(EventBuilder.of("/Explore")
                .append("/Lucky")
                .append("/0").build());
    }

    private void reload() {
        refreshData();
    }

    private void refreshData() {
        // A refresh always asks for page 0, and setHasMore(true) turns load-more back on after an
        // earlier empty page switched it off.
        loadPage(true, 0);
        adapter.setHasMore(true);
    }

    private void loadMore() {
        loadPage(false, this.page);
    }

    /**
     * refresh selects replace versus append, and more is the page index sent to the server. The
     * adapter and refresh layout are touched only inside the posted task, not in onResult
     * directly.
     */
    private void loadPage(boolean refresh, int more) {
        final long startTime = System.currentTimeMillis();
        ApiFacade.loadCardList(more, new Callback<List<SearchResult>>() {
            @Override
            public void onResult(List<SearchResult> result) {
                TaskRunner.post(new TaskRunner.TaskCallback() {
                    @Override
                    public void execute(Exception error) {
                        if (refresh) {
                            // The event reports page as it was before the reset below, for example
                            // 3 after two load-mores.
                            FeedTracker.trackExploreRefresh(getActivity(), "success",
                                    System.currentTimeMillis() - startTime, page);
                            page = 1;
                            refreshLayout.finishRefresh();
                            adapter.setData(result);
                        } else {
                            // page is raised before tracking, so the event reports the next page
                            // to request. It is raised even when the result is empty.
                            page++;
                            FeedTracker.trackExploreLoadMore(getActivity(), "success",
                                    System.currentTimeMillis() - startTime, page);
                            refreshLayout.finishLoadMore();
                            if (!result.isEmpty()) {
                                adapter.addItems(result);
                            } else {
                                // An empty page stops further load-more until the next refresh
                                // re-enables it.
                                adapter.setHasMore(false);
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(int old, int current) {
                // On error page is left unchanged, so the next load-more asks for the same page
                // again; only the spinner is stopped.
                if (refresh) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    /**
     * Built when the fragment is constructed and passed to the adapter in getPreviousFragment.
     * Each handler opens a page or shares, and most also send a tracking event.
     */
    ExploreListAdapter.ExploreListener listener = new ExploreListAdapter.ExploreListener() {
        @Override
        public void onTrendingClick(String word, String search, int pos) {
            startSearch(word);
            ExploreTracker.trackTrendingClick(word, search, pos);
            SearchTracker.trackGlobalSearch(getContext(), word,
                    "trending", "hotword");
        }

        @Override
        public void onUserClick(UserProfile user, String search, int pos) {
            openUser(user);
            ExploreTracker.trackUserClick(user.getNickname(), search, pos);
        }

        @Override
        public void onTopicClick(Topic key, String search, int pos) {
            openKeyword(key);
            ExploreTracker.trackTopicClick(key.name, search, pos);
        }

        @Override
        public void onCardClick(SearchResult result) {
            ExploreTracker.trackCardClick(result);
        }

        @Override
        public void onInviteClick(Attachment pic) {
            // The two invite strings are joined with a CRLF line break.
            String string = getResources().getString(R.string.content_hot_invite_friend_words) + "\r\n"
                    + getResources().getString(R.string.content_hot_invite_friend_words_2);
            String url;
            // The share link puts the current account uid in the path and the attachment uuid in
            // the r parameter; only the host depends on the flavor.
            if(AppFlavor.isPrimary()){
                url = "https://invite-one.example/m/" + AccountManager.getInstance().getUid() + "?r=" + pic.getUuid();
            } else {
                url = "https://invite-two.example/m/" + AccountManager.getInstance().getUid() + "?r=" + pic.getUuid();
            }

            WhatsAppShare.shareWithImage(getContext(), string, pic.getImageUrl(), url);
            Tracker.clickVe(EventBuilder.of("/NewMovie").append("/Share").append("/0").build());
        }

        @Override
        public void onResourceClick(final Attachment attachment) {
            // The result must be a Post for the cast in the scheduled task to succeed.
            ApiFacade.loadRecommend(attachment.getMovieId(), new Callback() {
                @Override
                public void onResult(final Object result) {
                    TaskRunner.schedule(new TaskRunner.TaskCallback() {
                        @Override
                        public void execute(Exception ex) {
                            // The result is cast to Post inside the scheduled task. The
                            // view event below is sent from the result callback itself.
                            Post message = (Post) result;
                            PageRouterHolder.getRouter().openMemberSettingsPage(getContext(), message);
                        }
                    });
                    Tracker.clickVe(EventBuilder.of("/NewMovie").append("/View").append("/0").build());
                }

                // Errors are ignored, so a failed load opens nothing.
                @Override
                public void onError(int old, int current) {
                }
            });
        }
    };

    private void showLuckResult(final int luckCount) {
        // Any exception while building or showing the dialog is swallowed, and the finish event
        // below is then not sent.
        try {
            final FeelingLuckDialog dialog = new FeelingLuckDialog();
            dialog.setButtonListener(new BaseDialogFragment2.ButtonListener() {
                @Override
                public void onConfirm() {
                    // FeelingLuckDialog dismisses itself before calling this, then
                    // FavoriteFragment opens and the save event is sent.
                    openLuckyResult(luckCount);
                }

                @Override
                public void onCancelled() {
                    dialog.dismiss();
                }
            });
            dialog.setLuckCount(luckCount);
            dialog.show(getChildFragmentManager(), "");
            trackLuckFinish(luckCount);
        } catch (Exception e) {

        }
    }

    /**
     * Pulses the entry icon from its current scale up to 1.2 and back to 1.0 over 600 ms on both
     * axes. One REVERSE repeat plays it backwards once more, about 1200 ms in all.
     */
    private void animateEntry() {
        if (feelingLuckView == null)
            return;

        View entryImage = feelingLuckView.findViewById(R.id.icon_end);
        ObjectAnimator xAnimation = ObjectAnimator.ofFloat(entryImage, "scaleX",
                new float[]{entryImage.getScaleX(), 1.2f, 1.0f});
        xAnimation.setDuration(600L);
        xAnimation.setRepeatCount(1);
        xAnimation.setRepeatMode(ValueAnimator.REVERSE);
        xAnimation.start();

        ObjectAnimator yAnimation = ObjectAnimator.ofFloat(entryImage, "scaleY",
                new float[]{entryImage.getScaleY(), 1.2f, 1.0f});
        yAnimation.setRepeatCount(1);
        yAnimation.setDuration(600L);
        yAnimation.setRepeatMode(ValueAnimator.REVERSE);
        yAnimation.start();
    }

    private boolean showLuckDialogIfNeeded(){
        // The guide shows only when its pref flag is set and the age is in the range 0 to 29; for
        // example, 29 shows it, while 30 or -1 does not. hideFeelingLuckGuide is called right
        // after it is shown.
        boolean show = AppPrefs.shouldShowFeelingLuckGuide() && AppPrefs.getLuckGuideAge() < 30 && AppPrefs.getLuckGuideAge() >= 0;
        if(show){
            new FeelingLuckGuideDialog(getActivity()).show();
            AppPrefs.hideFeelingLuckGuide();
        }
        return show;
    }

    private void openLuckyResult(int luckCount) {
        CommonActivity.startWithFragment(getContext(), new FavoriteFragment());
        trackLuckSave(luckCount);
    }

    private void openKeyword(Topic item) {
        Bundle args = new Bundle();
        // The topic is passed both whole, as JSON, and by name.
        args.putString("key_item", AppContext.toJson(item));
        args.putString("key_word", item.name);
        TopicDetailFragment fragment = new TopicDetailFragment();
        fragment.setArguments(args);
        CommonActivity.startWithFragment(getContext(), fragment);
    }

    private void openUser(UserProfile info) {
        // A missing user is added to the contact cache first. The chat opens only if the cache
        // then returns a record; otherwise the click does nothing.
        if (!ChatContactCache.getInstance().containsRecord(info.uuid)) {
            ChatContactCache.getInstance().addRecordIfAbsent(info);
        }
        if (ChatContactCache.getInstance().getRecord(info.uuid) != null) {
            PageRouterHolder.getRouter().openUserChatPage(getActivity(),
                    ChatContactCache.getInstance().getRecord(info.uuid), "chat");
        }
    }

    private void startSearch(String prefill) {
        // When guardActivity returns true, no search page opens.
        if (LoginChecker.guardActivity(getActivity())) {
            return;
        }
        Bundle args = new Bundle();
        // A null or empty prefill, as from the search bar, opens search with no key_content and
        // records no history keyword.
        if (!TextUtils.isEmpty(prefill)) {
            SearchHistory.addKeyword(prefill);
            args.putString("key_content", prefill);
        }
        GlobalSearchFragment searchFragment = new GlobalSearchFragment();
        searchFragment.setArguments(args);
        CommonSearchActivity.startSearch(getActivity(), searchFragment);
    }

    private void trackLuckFinish(int luckCount) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // A count of 0 is reported as "end" and any other count as "general".
        params.put("action", luckCount == 0 ? "end" : "general");
        Tracker.showVe(EventBuilder.of("/LuckyCard")
                .append("/Finish")
                .append("/0").build(), null, params);
    }

    private void trackLuckSave(int luckCount) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("action", luckCount == 0 ? "end" : "general");
        Tracker.clickVe(EventBuilder.of("/LuckyCard")
                .append("/Finish")
                .append("/Mysave").build(), null, params);
    }
}
