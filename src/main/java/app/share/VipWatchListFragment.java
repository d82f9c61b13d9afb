/*
 * Screen listing the VIP watch list. onViewCreated builds the title bar and a pull-to-refresh
 * RecyclerView with an optional, dismissible description header, then starts the first load behind
 * a loading dialog. loadData sends pageIndex to ApiFacade and stores the page index returned. In
 * TaskRunner's onFinish it then stops the refresh and load-more indicators, replaces the adapter
 * data and shows or hides the empty view. Row taps open a global search for the item name, and
 * language-area taps open a language list built from the item's counts.
 */
package app.share;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.imt.base.CommonActivity;
import com.meldalia.imt.base.CommonSearchActivity;
import com.meldalia.uikit.fragment.BaseTitleBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.header.ClassicHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VipWatchListFragment extends BaseFragment
{
    private RecyclerView recyclerView;
    private VipWatchListAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Starts at 1 and is overwritten by each successful response. A returned 0 turns load-more
     * off.
     */
    private long pageIndex = 1;
    private View emptyView;
    private VipPopupView vipPopup;
    private LoadingDialog loadingDialog;
    /**
     * Field initialiser, so the listener exists before initViews hands it to the adapter.
     */
    private VipWatchListAdapter.ItemActionListener itemListener = new VipWatchListAdapter.ItemActionListener()
    {
        @Override
        public void onItemClick(VipWatchItem item)
        {
            openSearch(item);
        }

        @Override
        public void onMoreClick(VipWatchItem item)
        {
            openMore(item);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.vip_watch_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initTitleBar(view);
        initViews(view);
        // Only this first load shows the loading dialog; pull-to-refresh loads without it.
        loadData(true);
    }

    private void initTitleBar(View view)
    {
        BaseTitleBar titleBar = (BaseTitleBar) view.findViewById(R.id.title_bar);
        titleBar.setConfig(new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder().showBack(true)
            .title(getResources().getString(R.string.content_vip_watch_list)).backClickListener(this::onBackClicked)
            .build());
    }

    private void onBackClicked(View view)
    {
        Activity activity = getActivity();
        if (activity != null)
        {
            activity.onBackPressed();
        }
    }

    private void initViews(View view)
    {
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setRefreshHeader(new ClassicHeader(getContext()));
        // Auto load-more is off and no load-more listener is registered here, so loadData's
        // finishLoadMore calls only stop an indicator.
        refreshLayout.setEnableAutoLoadMore(false);
        // The cast only names the method reference's listener type; the setter has no overload.
        refreshLayout.setOnRefreshListener((OnRefreshListener) this::onRefresh);
        emptyView = view.findViewById(R.id.empty_view);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayout.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new VipWatchListAdapter(ImageCacheUtil.getRequestManager(getContext()), itemListener);
        recyclerView.setAdapter(adapter);
        initEmptyView();
        // Kept hidden until the first response decides whether the list is empty.
        emptyView.setVisibility(View.GONE);
        // The description header is added only while the preference allows it. Closing it clears
        // the preference and removes the header, so it does not come back.
        if (AppPrefs.shouldShowVipWatchDesc())
        {
            adapter.setHeaderEnabled(true);
            adapter.addHeaderView(createVipPopup());
        }
        Tracker.showVe(PathBuilder.createFrom("/MovieRequest").append("/" + 0).append("/" + 0).build());
    }

    private void onRefresh(RefreshLayout event)
    {
        // Reloads with whatever pageIndex the last response stored; it is not reset to 1 here.
        reloadData();
    }

    private void initEmptyView()
    {
        ImageView icon = emptyView.findViewById(R.id.img);
        icon.setBackgroundResource(R.drawable.watch_history_enpty_view);
        TextView desc1 = emptyView.findViewById(R.id.title);
        desc1.setText(R.string.content_watch_history_empty_desc1);
        TextView desc2 = emptyView.findViewById(R.id.subtitle);
        desc2.setText(R.string.content_watch_history_empty_desc2);
    }

    private View createVipPopup()
    {
        vipPopup = new VipPopupView(getActivity(), this);
        View close = vipPopup.findViewById(R.id.close_btn);
        // If the popup has no close button, the header cannot be dismissed from this screen.
        if (close != null)
        {
            close.setOnClickListener(this::onClosePopup);
        }
        return vipPopup;
    }

    private void onClosePopup(View v)
    {
        AppPrefs.hideVipWatchDesc();
        adapter.removeHeader(vipPopup);
    }

    private void loadData(boolean withLoading)
    {
        if (withLoading)
            showLoading();
        ApiFacade.loadTabContent(pageIndex, 2, new Callback<HashMap>()
        {
            List<VipWatchItem> items = new ArrayList<>();

            @Override
            public void onResult(HashMap map)
            {
                // The cast requires "page_index" to hold a Long; any other boxed type throws
                // ClassCastException.
                pageIndex = (long) map.get("page_index");
                // Each response replaces the list wholesale through setData below rather than
                // appending to it.
                items = (List<VipWatchItem>) map.get("result");
                TaskRunner.run(new TaskRunner.TaskCallback2()
                {
                    @Override
                    public void onFinish(Exception e)
                    {
                        if (withLoading)
                            hideLoading();
                        refreshLayout.finishRefresh();
                        // Both branches stop the load-more indicator; a page index of 0
                        // additionally disables load-more.
                        if (pageIndex == 0)
                        {
                            refreshLayout.finishLoadMore();
                            refreshLayout.setEnableLoadMore(false);
                        }
                        else
                        {
                            refreshLayout.finishLoadMore();
                        }
                        adapter.setData(items);
                        // A null or empty result shows the empty view over the list.
                        emptyView.setVisibility(items == null || items.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }

            @Override
            public void onError(int i, int i1)
            {
                // On error only the dialog and indicators are cleared; the list and empty view
                // keep their previous state.
                TaskRunner.run(new TaskRunner.TaskCallback2()
                {
                    @Override
                    public void onFinish(Exception e)
                    {
                        if (withLoading)
                            hideLoading();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                });
            }
        });
    }

    private void reloadData()
    {
        loadData(false);
    }

    private void openSearch(VipWatchItem item)
    {
        Bundle bundle = new Bundle();
        // An empty name saves no search keyword and passes no "key_content", so the search opens
        // without a query.
        if (!TextUtils.isEmpty(item.getName()))
        {
            SearchHistory.addKeyword(item.getName());
            bundle.putString("key_content", item.getName());
        }
        GlobalSearchFragment fragment = new GlobalSearchFragment();
        fragment.setArguments(bundle);
        CommonSearchActivity.startSearch(getActivity(), fragment);
        Tracker.clickVe(PathBuilder.createFrom("/MovieRequest").append("/Item").append("/" + 0).build());
        SearchTracker.trackGlobalSearch(getContext(), item.getName(),
            "vip_watch_list", "vip_watch_list");
    }

    private void openMore(VipWatchItem item)
    {
        List<LanguageItem> languageItems = new ArrayList<>();
        // The loop is bounded by the counts map but indexes the keys list, so the keys list needs
        // at least as many entries as the map and every key needs a count.
        for (int i = 0; i < item.getLanguageCounts().size(); i++)
        {
            String name = item.getLanguageKeys().get(i);
            long count = item.getLanguageCounts().get(name);
            languageItems.add(new LanguageItem(name, count));
        }
        Bundle bundle = new Bundle();
        // The language list travels to the next screen as JSON under "key_obj".
        bundle.putString("key_obj", AppContext.toJson(languageItems));
        LanguageListFragment fragment = new LanguageListFragment();
        fragment.setArguments(bundle);
        CommonActivity.startWithFragment(getContext(), fragment);
        Tracker.clickVe(PathBuilder.createFrom("/MovieRequest").append("/Item").append("/More").build());
    }

    private void showLoading()
    {
        // Each call creates a new dialog and overwrites the field, so hideLoading dismisses only
        // the latest one.
        loadingDialog = new LoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putString("message", getString(R.string.login_please_wait_tips));
        loadingDialog.setArguments(bundle);
        loadingDialog.show(getFragmentManager(), "sendCode");
    }

    private void hideLoading()
    {
        // The null check covers a hide that comes before any dialog was shown.
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }
}
