/*
 * Runs a search screen that switches between a home layout and a result layout. The home layout
 * has a history list with hot-word and divider headers and an expand/clear footer. The result
 * layout has a ViewPager of GlobalSearchFragment2 pages. The TextWatcher copies typed text into
 * query. An IME search action, a hot-word tap or a history tap then calls searchKeyword, which
 * hands that query to every page, and stores it in SearchHistory through TaskRunner. The shared
 * fields showingResult, historyExpanded and currentPage decide which layout shows, which history
 * slice loads and which tab is highlighted.
 */
package app.share;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.imt.search.global.widget.GlobalSearchPagersTitleBar;
import com.meldalia.imt.search.global.widget.HotKeysView;
import com.meldalia.imt.widget.tagflowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 描述：搜索主页
 */

public class GlobalSearchFragment extends BaseFragment {

    private View resultLayout;//搜索结果页面
    private View searchLayout;//搜索首页
    private EditText keywordInput;//搜索关键字输入框
    private TextView historyOperateText;//历史关键字操作
    /**
     * The tab strip and the pager are kept in step both ways: pageChangeListener forwards swipes
     * to the title bar, and titleClickListener turns title taps into selectPage calls.
     */
    private GlobalSearchPagersTitleBar pagerTitleBar;
    private ViewPager pagerView;
    private View clearInputButton;//清楚关键字按钮
    private RecyclerView recyclerView;//关键字历史
    private View historyDivider;  //关键字历史分割线View
    private View historyFooter;  //分割线下面浏览历史是否展开View

    /**
     * Starts at -1 so that selectPage's equality guard never skips the first selection, including
     * index 0; initViews highlights tab 0 on the title bar directly, so this stays -1 until a page
     * is selected.
     */
    private int currentPage = -1; //当前分页
    private boolean historyExpanded = false; //是否是展开搜索历史
    /**
     * True while the result layout is meant to be on screen; canSlideBack reads it to choose
     * between going back to the home layout and finishing the activity.
     */
    private boolean showingResult = false;
    /**
     * Set only when a hot-word load returns at least one word and never cleared here; it gates the
     * Trending exposure events.
     */
    private boolean hasTrending = false;
    /**
     * Holds the trimmed input text as synced by textWatcher; it starts from the "key_content"
     * argument.
     */
    private String query;  // 搜索关键字
    /**
     * Passed to every page's updateQuery. The hot-word and history handlers assign it after they
     * call searchKeyword, so their new value applies from the next search on.
     */
    private String searchSource = "globalsearch";  // 搜索来源

    /**
     * postFragment, topicFragment and userFragment are created only when
     * "show_global_search_other" is on, and stay null otherwise.
     */
    private GlobalSearchFragment2 allFragment;
    private GlobalSearchFragment2 postFragment;
    private GlobalSearchFragment2 userFragment;
    private GlobalSearchFragment2 topicFragment;
    /**
     * List position is pager position: 0 all, 1 post, 2 topic, 3 user when all four exist;
     * refreshPageLoad's switch relies on this order.
     */
    private List<BaseFragment> fragments = new ArrayList<>();
    //历史关键字适配器
    private SearchHistoryAdapter historyAdapter;
    /**
     * Each hot-word result is appended, so repeated loads in one fragment instance accumulate
     * words.
     */
    private List<String> hotKeys = new ArrayList<>();
    /**
     * Created lazily by getLegacyColor, and only when the hot-key remote flag is on; when it is
     * null, words are kept in hotKeys only.
     */
    private HotKeysView hotKeysView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.global_search_page_layout, container, false);
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        // A non-empty "key_content" argument opens the screen straight in result mode and marks
        // the search source as "localsearch".
        if (getArguments()!=null) {
            query = getArguments().getString("key_content");
            showingResult = !TextUtils.isEmpty(query);
            if (showingResult) {
                searchSource = "localsearch";
            }
        }
        // initSearchBar must run first because it creates keywordInput and clearInputButton, which
        // initViews uses. loadHotKeysAndHistory comes last because its callbacks use
        // historyFooter, historyAdapter and hotKeysView, which initViews creates.
        initSearchBar(contentView);
        initViews(contentView);
        loadHotKeysAndHistory();
    }

    @Override
    public void onResume() {
        super.onResume();
        //弹出键盘
        resultLayout.postDelayed(
                () -> {
                    // query is read when the runnable fires, 300 ms after resume, so the keyboard
                    // opens only if the box is still empty then.
                    if (TextUtils.isEmpty(query)) {
                        KeyboardUtil.showSoftInput(getContext(),keywordInput);
                    }
                }, 300
        );
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard so it does not stay open over whatever screen comes next.
        KeyboardUtil.hideSoftInput(getContext(),keywordInput);
    }

    /**
     * In result mode, returns true after going back to the home layout. Clearing the text fires
     * textWatcher, which reloads history and resets query to "". Otherwise it finishes the
     * activity and returns the superclass value.
     */
    @Override
    public boolean canSlideBack() {
        if (showingResult) {
            showingResult = false;
            resultLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            if (keywordInput != null) {
                keywordInput.setText("");
            }

            return true;
        } else {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
        return super.canSlideBack();
    }

    /**
     * 创建搜索导航栏
     */
    private void initSearchBar(final View contentView) {
        // 返回按钮
        contentView.findViewById(R.id.action_back_btn).setOnClickListener(v -> onBackClicked(v));
        // 清空输入关键字按钮
        clearInputButton = contentView.findViewById(R.id.clear_input_btn);
        // Clicks are handled in onClearClicked, which resets the history view to its collapsed
        // state.
        clearInputButton.setOnClickListener(v -> onClearClicked(v));

        keywordInput = (EditText) contentView.findViewById(R.id.search_keyword);
        keywordInput.setHint(getResources().getString(R.string.explore_search_title));
        keywordInput.setOnClickListener(v -> onKeywordClicked(v));
        keywordInput.addTextChangedListener(textWatcher);
        // Makes the keyboard show a search key, whose action reaches onEditorAction as
        // IME_ACTION_SEARCH.
        keywordInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        keywordInput.setOnEditorActionListener((v, actionID, keyEnvent) -> onEditorAction(v, actionID, keyEnvent));
        // This sets only the starting visibility; after that, textWatcher shows the button
        // whenever the trimmed text is non-empty.
        clearInputButton.setVisibility(TextUtils.isEmpty(query) ? View.GONE : View.VISIBLE);
    }

    /**
     * Routes the toolbar back button through canSlideBack, so it acts like a slide-back gesture;
     * the boolean result is dropped.
     */
    private void onBackClicked(final View v) {
        if (getActivity() != null) {
            canSlideBack();
        }
    }

    private void onClearClicked(final View v) {
        // Collapses history before the text is cleared, so both the watcher and the reload below
        // fetch the collapsed slice.
        historyExpanded = false;
        keywordInput.setHint(getResources().getString(R.string.explore_search_title));
        historyOperateText.setText(getResources().getString(R.string.content_search_history_expand));
        //弹出键盘
        if (keywordInput != null) {
            KeyboardUtil.showSoftInput(getContext(),keywordInput);
        }

        // This also fires textWatcher with empty text, which already reloads history; the lines
        // below reload it again and set the footer from hasMoreKeywords.
        keywordInput.setText("");
        resultLayout.setVisibility(View.INVISIBLE);
        searchLayout.setVisibility(View.VISIBLE);

        List<String> keywords = SearchHistory.getKeywords(historyExpanded);
        if (keywords != null) {
            historyOperateText.setText(historyExpanded ? getResources().getString(R.string.content_search_history_clear) : getResources().getString(R.string.content_search_history_expand));
            historyAdapter.setData(keywords);
        }
        historyFooter.setVisibility(SearchHistory.hasMoreKeywords() ? View.VISIBLE : View.GONE);
    }

    /**
     * Brings the caret back, since searchKeyword hides it once a search runs.
     */
    private void onKeywordClicked(final View v) {
        keywordInput.setCursorVisible(true);
    }

    private boolean onEditorAction(final TextView TextView, int actionId, final KeyEvent keyEvent) {
        // query has already been synced by textWatcher. With an empty query the result layout
        // stays hidden, but the search and the history write below still run with the empty
        // string.
        this.showingResult = !TextUtils.isEmpty(query);
        // Only search and done actions are consumed; any other action returns false, so the editor
        // handles it itself.
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_DONE) { //点击搜索按钮触发
            resultLayout.setVisibility(showingResult ? View.VISIBLE : View.INVISIBLE);
            searchLayout.setVisibility(showingResult ? View.INVISIBLE : View.VISIBLE);
            KeyboardUtil.hideSoftInput(getContext(),keywordInput);
            searchKeyword(query);
            KeyboardUtil.hideSoftInput(getContext(),keywordInput);
            // In the background task, execute stores query in history and copies the current slice
            // into its own list; callback only updates footer visibility from hasMoreKeywords.
            TaskRunner.runTask(
                    new TaskRunner.TaskCallback() {
                        List keywords = new ArrayList();

                        public void execute() {
                            SearchHistory.addKeyword(query);
                            List<String> currentWords = SearchHistory.getKeywords(historyExpanded);
                            if (currentWords != null) {
                                keywords.addAll(currentWords);
                            }
                        }

                        public void callback(final Exception ex) {
                            historyFooter.setVisibility(SearchHistory.hasMoreKeywords() ? View.VISIBLE : View.GONE);
                        }
                    }
            );

            // Always logs the fixed labels "globalsearch" and "hand", whatever searchSource holds.
            SearchTracker.trackGlobalSearch(getContext(), this.query, "globalsearch", "hand");
            return true;
        }
        return false;
    }

    private void initViews(final View contentView) {
        resultLayout = contentView.findViewById(R.id.result_layout);
        searchLayout = contentView.findViewById(R.id.search_layout);
        pagerTitleBar = (GlobalSearchPagersTitleBar) contentView.findViewById(R.id.pager_title_bar);
        pagerView = (ViewPager) contentView.findViewById(R.id.pager_view);
        // Defaults to on unless the device is in lite mode. When on, four tabs are built; when
        // off, there is one "all" page and the title bar is hidden. refreshPageLoad and
        // searchKeyword read the same flag again to decide which fields they may use.
        boolean showOther = RemoteConfig.getBoolean("show_global_search_other", !DeviceUtils.isLiteMode());
        if (showOther) {

            allFragment = new GlobalSearchFragment2();
            Bundle todoArgs = new Bundle();
            todoArgs.putString("key_type", "all");
            allFragment.setArguments(todoArgs);
            // Both listeners are handed to each page; a "more" action inside a page calls back
            // into selectPage to switch tabs.
            allFragment.attach(getActivity(), postItemMoreListener, userItemMoreListener);
            // Pages get the launch query with false here, while searchKeyword passes true for a
            // search the user starts.
            allFragment.updateQuery(searchSource, query, false);
            this.fragments.add(0, allFragment);
            pagerTitleBar.addTitle(getResources().getString(R.string.common_content_all), 1, R.color.common_textcolor_191919);

            postFragment = new GlobalSearchFragment2();
            Bundle todoArgs2 = new Bundle();
            todoArgs2.putString("key_type", "post");
            postFragment.setArguments(todoArgs2);
            postFragment.attach(getActivity(), postItemMoreListener, userItemMoreListener);
            postFragment.updateQuery(searchSource, query, false);
            this.fragments.add(1, postFragment);
            pagerTitleBar.addTitle(getResources().getString(R.string.common_content_post), 1, R.color.common_textcolor_191919);

            topicFragment = new GlobalSearchFragment2();
            Bundle todoArgs3 = new Bundle();
            todoArgs3.putString("key_type", "topic");
            topicFragment.setArguments(todoArgs3);
            topicFragment.attach(getActivity(), postItemMoreListener, userItemMoreListener);
            topicFragment.updateQuery(searchSource, query, false);
            this.fragments.add(2, topicFragment);
            pagerTitleBar.addTitle(getResources().getString(R.string.common_content_topic), 1, R.color.common_textcolor_191919);

            userFragment = new GlobalSearchFragment2();
            Bundle todoArgs4 = new Bundle();
            todoArgs4.putString("key_type", "user");
            userFragment.setArguments(todoArgs4);
            userFragment.attach(getActivity(), postItemMoreListener, userItemMoreListener);
            userFragment.updateQuery(searchSource, query, false);
            this.fragments.add(3, userFragment);
            pagerTitleBar.addTitle(getResources().getString(R.string.common_content_user), 1, R.color.common_textcolor_191919);

            pagerTitleBar.setIndicateViewBackground(R.drawable.green_btn_bg);
            pagerTitleBar.setOnTitleClickListener(titleClickListener);
            // This highlights the first title directly instead of going through selectPage, so
            // currentPage is not updated.
            pagerTitleBar.setCurrentItem(0);
        } else {

            allFragment = new GlobalSearchFragment2();
            Bundle todoArgs = new Bundle();
            todoArgs.putString("key_type", "all");
            allFragment.setArguments(todoArgs);
            allFragment.attach(getActivity(), postItemMoreListener, userItemMoreListener);
            allFragment.updateQuery(searchSource, query, false);
            this.fragments.add(0, allFragment);
            pagerTitleBar.setVisibility(View.GONE);
        }
        pagerView.addOnPageChangeListener(pageChangeListener);
        SearchPagerAdapter adapter = new SearchPagerAdapter(getChildFragmentManager(), fragments);
        pagerView.setAdapter(adapter);
        // A limit of 10 is above the page count, at most four, so ViewPager never destroys a page
        // as the user scrolls away from it.
        pagerView.setOffscreenPageLimit(10);
        pagerView.setCurrentItem(0, false);

        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        historyAdapter = new SearchHistoryAdapter();
        // Headers are added in this order: expand/clear footer, divider, then the hot-word view
        // when its flag is on. Each creator also stores its view in a field used later.
        historyAdapter.addHeaderView(this.createHistoryFooter());
        historyAdapter.addHeaderView(this.getPreviousFragment());
        if (RemoteConfig.getBoolean("show_search_page_hot_key", !DeviceUtils.isLiteMode())) {
            historyAdapter.addHeaderView(this.getLegacyColor());
        }
        historyAdapter.setListener(historyListener);
        recyclerView.setAdapter(historyAdapter);

        if (showingResult) {
            searchLayout.setVisibility(View.INVISIBLE);
        } else {
            resultLayout.setVisibility(View.INVISIBLE);
            // History is read synchronously here only when there is no query;
            // loadHotKeysAndHistory reads it again in the background.
            if (TextUtils.isEmpty(query)) {
                List<String> keywords = SearchHistory.getKeywords(historyExpanded);
                if (keywords != null) {
                    historyFooter.setVisibility(SearchHistory.hasMoreKeywords() ? View.GONE : View.VISIBLE);
                    historyOperateText.setText(historyExpanded ? getResources().getString(R.string.content_search_history_clear) : getResources().getString(R.string.content_search_history_expand));
                    historyAdapter.setData(keywords);
                }
            }
        }
        // setText fires textWatcher, so every view it touches must exist by now. With no argument,
        // query is null: setText(null) gives the watcher empty text, which shows the home layout
        // and sets query to "".
        keywordInput.setText(query);
        keywordInput.setSelection(keywordInput.getText().length());
        // The caret shows only when the box starts empty, ready for typing.
        keywordInput.setCursorVisible(TextUtils.isEmpty(query));
    }

    /**
     * (浏览历史底部)布局 特殊处理(或者单独处理)
     */
    private View createHistoryFooter() {
        // Also assigns historyFooter and historyOperateText, which many handlers read, so this
        // must run before any of them.
        historyFooter = View.inflate(getContext(), R.layout.search_history_operate_footer_layout, null);
        historyOperateText = (TextView) historyFooter.findViewById(R.id.text);
        historyFooter.setOnClickListener(v -> onHistoryFooterClicked(v));
        return historyFooter;
    }

    private void onHistoryFooterClicked(final View v) {
        // The footer toggles: when collapsed, it expands to the full slice and its label turns to
        // "clear"; when expanded, it deletes all history. historyExpanded stays true after a
        // delete, so later taps keep deleting until onClearClicked resets it.
        if (historyExpanded) {
            // force delete all
            historyAdapter.setData(new ArrayList<>());
            historyFooter.setVisibility(View.GONE);
            historyDivider.setVisibility(View.GONE);
            TaskRunner.execute(
                    new Runnable() {
                        public void run() {
                            SearchHistory.clearKeywords();
                        }
                    }
            );
        } else {
            historyExpanded = true;
            historyOperateText.setText(getResources().getString(R.string.content_search_history_clear));
            List<String> keywords = SearchHistory.getKeywords(historyExpanded);
            if (keywords != null) {
                historyAdapter.setData(keywords);
            }
            historyFooter.setVisibility(SearchHistory.hasMoreKeywords() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 搜索历史分割线布局
     */
    private View getPreviousFragment() {
        // Kept in historyDivider so that handlers can hide it whenever the adapter has no items.
        historyDivider = View.inflate(getContext(), R.layout.search_history_divider_layout, null);
        return historyDivider;
    }

    /**
     * (热词)布局
     */
    private View getLegacyColor() {
        // Built once and reused, so hot words that arrive later can be pushed into the same view.
        if (hotKeysView == null) {
            hotKeysView = new HotKeysView(getContext(), hotKeyClickListener);
        }
        return hotKeysView;
    }

    /**
     * 加载热词和历史纪录
     */
    private void loadHotKeysAndHistory() {
        // Load errors are ignored, which leaves the hot-word view empty. On a result, the callback
        // appends the words to hotKeys, refreshes the view if it exists, and logs a Trending
        // exposure.
        ApiFacade.loadHotWords(
                new Callback<List<String>>() {
                    public void onError(int nowthSum, int total) {
                    }

                    public void onResult(final List<String> keywords) {
                        TaskRunner.runTask(
                                new TaskRunner.TaskCallback2() {
                                    public void callback(final Exception ex) {
                                        hotKeys.addAll(new ArrayList(keywords));
                                        if (hotKeysView != null) {
                                            hotKeysView.setTags(hotKeys);
                                        }
                                        if (keywords.size() > 0) {
                                            hasTrending= true;
                                        }
                                        if (hasTrending) {
                                            Tracker.showVe(PathBuilder.createFrom("/Globalsearch").append("/Trending").append("/0").build());
                                        }
                                    }
                                }
                        );
                    }
                }
        );
        // History is loaded only when the screen opens without a query. The callback hands the
        // adapter a copy of the list, then hides the divider if the adapter ends up empty.
        if (TextUtils.isEmpty(query)) {
            TaskRunner.runTask(
                    new TaskRunner.TaskCallback() {
                        List<String> keywords = new ArrayList();

                        public void execute() {
                            List<String> currentWords = SearchHistory.getKeywords(historyExpanded);
                            if (currentWords != null) {
                                keywords.addAll(currentWords);
                            }
                        }

                        public void callback(final Exception ex) {
                            historyFooter.setVisibility(SearchHistory.hasMoreKeywords() ? View.VISIBLE : View.GONE);
                            historyAdapter.setData(new ArrayList(keywords));
                            historyDivider.setVisibility(historyAdapter.getItems().isEmpty() ? View.GONE : View.VISIBLE);
                        }
                    }
            );
        }
    }

    /**
     * 切换搜索to分页
     */
    private void selectPage(int page) {
        // currentPage is set before the pager moves. When that move fires onPageSelected, which
        // calls selectPage again with the same index, this guard stops the loop.
        if (page == currentPage) {
            return;
        }

        this.currentPage = page;
        pagerTitleBar.setCurrentItem(currentPage);
        pagerView.setCurrentItem(page);
    }

    /**
     * 刷新搜索结果
     */
    private void refreshPageLoad(int position) {

        // Reselecting a tab scrolls its page to the top. Only the post tab passes true in four-tab
        // mode, while the single "all" page passes true in one-page mode.
        boolean showOther = RemoteConfig.getBoolean("show_global_search_other", !DeviceUtils.isLiteMode());
        if (showOther) {
            switch (position) {
                case 0:
                    if (allFragment != null) {
                        allFragment.scrollToTop(false);
                    }
                    break;
                case 1:
                    if (postFragment != null) {
                        postFragment.scrollToTop(true);
                    }
                    break;
                case 2:
                    if (topicFragment != null) {
                        topicFragment.scrollToTop(false);
                    }
                    break;
                case 3:
                    if (userFragment != null) {
                        userFragment.scrollToTop(false);
                    }
                    break;
            }
        } else {
            if (allFragment != null) {
                allFragment.scrollToTop(true);
            }
        }
    }

    /**
     * 请求搜索结果
     */
    private void searchKeyword(final String keyword) {
        //请求
        keywordInput.setSelection(keywordInput.getText().length());
        keywordInput.setCursorVisible(false);
        // When the flag is on, all four page fields are dereferenced, which relies on initViews
        // having read the same flag value. Jumping to page 0 fires onPageSelected only if the
        // pager was on another page.
        boolean showOther = RemoteConfig.getBoolean("show_global_search_other", !DeviceUtils.isLiteMode());
        if (showOther) {
            pagerView.setCurrentItem(0, false);
            allFragment.updateQuery(searchSource, keyword, true);
            postFragment.updateQuery(searchSource, keyword, true);
            topicFragment.updateQuery(searchSource, keyword, true);
            userFragment.updateQuery(searchSource, keyword, true);
        } else {
            pagerView.setCurrentItem(0, false);
            allFragment.updateQuery(searchSource, keyword, true);
        }
    }

    /**
     * Switches to the tab whose index the page reports, then logs a "more" click with the current
     * query; postItemMoreListener below logs the same /All/UserItem path.
     */
    private TopicHeaderAdapter.TabSelectListener userItemMoreListener = type -> {
        selectPage(type);
        LinkedHashMap<String, String> extParams = new LinkedHashMap<>();
        extParams.put("click_area", "more");
        extParams.put("query",this.query);
        Tracker.clickVe(PathBuilder.createFrom("/Globalsearch").append("/All").append("/UserItem").build(), null, extParams);
    };

    private UserHeaderAdapter.OnActionListener postItemMoreListener = post -> {
        selectPage(post);
        LinkedHashMap<String, String> extParams = new LinkedHashMap<>();
        extParams.put("click_area", "more");
        extParams.put("query",this.query);
        Tracker.clickVe(PathBuilder.createFrom("/Globalsearch").append("/All").append("/UserItem").build(), null, extParams);
    };


    /**
     * Passes scroll state and offset through to the title bar so its indicator follows the finger
     * during a swipe.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            pagerTitleBar.setState(state);
        }

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
            //捕捉当前需要滑动的 position 和滑动百分比
            pagerTitleBar.onPageScrolled(position, offset);
        }

        @Override
        public void onPageSelected(int position) {
            if (currentPage != position) {
                selectPage(position);
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(final CharSequence charSequence, final int a, final int b, final int c) {
        }

        public void onTextChanged(final CharSequence charSequence, final int a, final int b, final int c) {

        }

        public void afterTextChanged(final Editable editable) {
            // Whitespace-only input counts as empty, so the clear button hides for "   ".
            clearInputButton.setVisibility(TextUtils.equals(editable.toString().trim(), "") ? View.GONE : View.VISIBLE);
            // An empty box always returns to the home layout, reloads history for the current
            // expand state, and logs History and Trending exposures when there is something to
            // show.
            if (TextUtils.isEmpty(editable.toString().trim())) {
                showingResult = false;
                resultLayout.setVisibility(View.INVISIBLE);
                searchLayout.setVisibility(View.VISIBLE);
                List<String> keywords = SearchHistory.getKeywords(historyExpanded);
                if (keywords != null) {
                    historyOperateText.setText(historyExpanded ? getResources().getString(R.string.content_search_history_clear) : getResources().getString(R.string.content_search_history_expand));
                    historyAdapter.setData(keywords);
                    if (keywords.size() > 0) {
                        Tracker.showVe(PathBuilder.createFrom("/Globalsearch").append("/History").append("/0").build());
                    }
                }
                if (hasTrending) {
                    Tracker.showVe(PathBuilder.createFrom("/Globalsearch").append("/Trending").append("/0").build());
                }
                historyFooter.setVisibility(SearchHistory.hasMoreKeywords() ? View.VISIBLE : View.GONE);
                historyDivider.setVisibility(historyAdapter.getItems().isEmpty() ? View.GONE : View.VISIBLE);
            }
            // Compared in lower case, so a change in case only leaves query as it was: with query
            // "cat", typing "Cat" keeps "cat", while " dog " sets query to "dog".
            if (TextUtils.isEmpty(query) || !query.equals(editable.toString().trim().toLowerCase())) {
                query = editable.toString().trim();
            }
        }
    };

    private GlobalSearchPagersTitleBar.TitleClickListener titleClickListener =
            new GlobalSearchPagersTitleBar.TitleClickListener() {
                @Override
                public void onTitleSelected(int position) {
                    selectPage(position);
                }

                @Override
                public void onTitleReselected(int position) {
                    // A tap on the tab that is already selected refreshes that page instead of
                    // switching tabs.
                    refreshPageLoad(position);
                }
            };

    private TagFlowLayout.OnTagClickListener hotKeyClickListener = new TagFlowLayout.OnTagClickListener() {

        @Override
        public boolean onTagClick(View view, int position, String keyword, TagFlowLayout parent) {
            // When LoginChecker.guardActivity returns true, the tap is not handled and no search
            // runs.
            if (LoginChecker.guardActivity(getActivity())) {
                return false;
            }
            // Empty hot words are ignored and the tap is reported as not handled.
            if (TextUtils.isEmpty(keyword)) {
                return false;
            }
            // setText fires textWatcher, which sets query to the trimmed keyword, so the history
            // write and the tracking below use that value.
            keywordInput.setText(keyword);
            showingResult = !TextUtils.isEmpty(keyword);
            resultLayout.setVisibility(showingResult ? View.VISIBLE : View.INVISIBLE);
            searchLayout.setVisibility(showingResult ? View.INVISIBLE : View.VISIBLE);
            KeyboardUtil.hideSoftInput(getContext(),keywordInput);

            searchKeyword(keyword);
            TaskRunner.runTask(
                    new TaskRunner.TaskCallback() {
                        List<String> keywords = new ArrayList();

                        public void execute() {
                            SearchHistory.addKeyword(query);
                            List<String> currentWords = SearchHistory.getKeywords(historyExpanded);
                            if (currentWords != null) {
                                keywords.addAll(currentWords);
                            }
                        }

                        public void callback(final Exception exception) {
                            historyFooter.setVisibility(SearchHistory.hasMoreKeywords() ? View.VISIBLE : View.GONE);
                            historyDivider.setVisibility(historyAdapter.getItems().isEmpty() ? View.GONE : View.VISIBLE);
                        }
                    }
            );
            // Set after searchKeyword has already passed the old source to the pages.
            searchSource = "trending";
            Tracker.clickVe(PathBuilder.createFrom("/Globalsearch").append("/Trending").append("/0").build());
            SearchTracker.trackGlobalSearch(getContext(), query, "trending", "hotword");
            return true;
        }
    };


    /**
     * Uses the adapter's two callbacks: onKeywordSelected deletes one history entry, and onClick
     * runs a search for it.
     */
    private SearchHistoryAdapter.HistoryActionListener historyListener = new SearchHistoryAdapter.HistoryActionListener() {
        @Override
        public void onKeywordSelected(final String keyword) {
            // The row leaves the adapter at once; the stored keyword is removed in the background
            // task, whose callback then updates the footer and divider.
            if (historyAdapter != null) {
                historyAdapter.removeItem(keyword);
                TaskRunner.runTask(
                        new TaskRunner.TaskCallback() {
                            List<String> keywords = new ArrayList();

                            public void execute() {
                                SearchHistory.removeKeyword(keyword);
                                List<String> currentWords = SearchHistory.getKeywords(historyExpanded);
                                if (currentWords != null) {
                                    keywords.addAll(currentWords);
                                }
                            }

                            public void callback(final Exception exception) {
                                historyFooter.setVisibility(SearchHistory.hasMoreKeywords() ? View.VISIBLE : View.GONE);
                                historyDivider.setVisibility(historyAdapter.getItems().isEmpty() ? View.GONE : View.VISIBLE);
                            }
                        }
                );
            }
        }

        @Override
        public void onClick(final String keyword) {
            // Follows the same flow as a hot-word tap, but with no login guard, and tags the
            // search as coming from history.
            if (TextUtils.isEmpty(keyword)) {
                return;
            }
            keywordInput.setText(keyword);
            showingResult = !TextUtils.isEmpty(keyword);
            resultLayout.setVisibility(showingResult ? View.VISIBLE : View.INVISIBLE);
            searchLayout.setVisibility(showingResult ? View.INVISIBLE : View.VISIBLE);
            KeyboardUtil.hideSoftInput(getContext(),keywordInput);

            searchKeyword(keyword);
            TaskRunner.runTask(
                    new TaskRunner.TaskCallback() {
                        List<String> keywords = new ArrayList();

                        public void execute() {
                            SearchHistory.addKeyword(query);
                            List<String> currentWords = SearchHistory.getKeywords(historyExpanded);
                            if (currentWords != null) {
                                keywords.addAll(currentWords);
                            }
                        }

                        public void callback(final Exception exception) {
                            historyFooter.setVisibility(SearchHistory.hasMoreKeywords() ? View.VISIBLE : View.GONE);
                            historyDivider.setVisibility(historyAdapter.getItems().isEmpty() ? View.GONE : View.VISIBLE);
                        }
                    }
            );
            searchSource = "history";
            Tracker.clickVe(PathBuilder.createFrom("/Globalsearch").append("/History").append("/0").build());
            SearchTracker.trackGlobalSearch(getContext(), query, "history", "history");
        }
    };
}
