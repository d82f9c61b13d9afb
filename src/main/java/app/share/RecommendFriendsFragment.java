/*
 * Shows a pull-to-refresh list of user profiles under a WhatsApp invite header and opens a user's
 * page when a profile row is tapped. onViewCreated builds the title bar, then the refresh layout
 * and adapter, and only then starts the first load, so both exist before any result arrives. Every
 * load goes through loadFriends, which shows a blocking dialog and asks ApiFacade.loadBlacklist
 * for the list. Through TaskRunner it then ends the matching indicator and replaces the adapter's
 * data. Load-more is switched off, so only refreshes run the request again.
 */
package app.share;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blizchat.R;
import com.meldalia.uikit.fragment.BaseTitleBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.header.ClassicHeader;

import java.util.ArrayList;
import java.util.List;


public class RecommendFriendsFragment extends BaseFragment {
    private BaseTitleBar titleBar;

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private RecommendFriendAdapter adapter;
    /**
     * Holds the latest result; each load replaces it with a copy rather than appending to it.
     */
    private List<UserProfile> friends = new ArrayList<>();
    /**
     * Only the newest dialog is kept, because showLoading overwrites this field on each load.
     */
    private LoadingDialog progressDialog;

    @Override
    public String getPreviousTitle() {
        return "/Morefriends";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recommend_friends_fragment_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleBar(view);
        initRefreshLayout(view);
        // Passes true so the result ends the refresh indicator rather than load-more.
        loadFriends(true);
        // Reports a view event for the path /Morefriends/0/0 each time the view is created.
        Tracker.showVe(PathBuilder.createFrom("/Morefriends").append("/0").append("/0").build());
    }

    private void initTitleBar(View view) {
        titleBar = view.findViewById(R.id.title_bar);
        // The back arrow forwards to the activity's onBackPressed.
        BaseTitleBar.TitleBarConfig config = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .showBack(true)
                .title(getContext().getResources().getString(R.string.content_explore_more_friends))
                .backClickListener(v -> onBackClick(v))
                .build();
        titleBar.setConfig(config);
    }

    private void onBackClick(View backView) {
        getActivity().onBackPressed();
    }

    private void initRefreshLayout(View view) {
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setRefreshHeader(new ClassicHeader(getContext()));
        // Both load-more switches are off, so the load-more listener set below does not fire
        // unless they are turned back on.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener((OnRefreshListener) event -> onRefresh(event));
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) event -> onLoadMore(event));
        recyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecommendFriendAdapter(ImageCacheUtil.getRequestManager(getContext()),
                getActivity());
        adapter.setOnItemClickListener(itemClickListener);
        // The invite view becomes the adapter's header before the adapter is attached.
        adapter.addHeaderView(popFromStack());
        recyclerView.setAdapter(adapter);
    }

    private void onRefresh(RefreshLayout event) {
        getPreviousFragment();
    }

    /**
     * Reloads with refresh set to false, which ends load-more instead; the data is still replaced,
     * not appended.
     */
    private void onLoadMore(RefreshLayout event) {
        getLegacyColor();
    }

    /**
     * Inflates the invite header with no parent; a tap on it opens the WhatsApp invite and logs
     * /Morefriends/Whatsapp/0.
     */
    private View popFromStack() {
        View view = View.inflate(getContext(),
                R.layout.invite_friends_from_whatsapp_layout,
                null);
        view.setOnClickListener(v -> onWhatsappInviteClick(v));
        return view;
    }

    private void onWhatsappInviteClick(View view) {
        WhatsAppShare.inviteFriends(getContext());
        Tracker.clickVe(
                PathBuilder.createFrom("/Morefriends").append("/Whatsapp").append("/0").build());
    }

    private void getPreviousFragment() {
        loadFriends(true);
    }

    private void getLegacyColor() {
        loadFriends(false);
    }

    /**
     * The refresh flag only decides which indicator gets finished; both modes replace the whole
     * list.
     */
    private void loadFriends(boolean refresh) {
        showLoading();
        // Both callbacks pass their work to TaskRunner.run before touching the dialog or the
        // layout.
        ApiFacade.loadBlacklist(new Callback<List<UserProfile>>() {
            @Override
            public void onResult(List<UserProfile> friends) {
                TaskRunner.run(new TaskRunner.TaskCallback2() {
                    @Override
                    public void onDone(Exception e) {
                        hideLoading();
                        if (refresh) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                        // Separate copies go to the field and to the adapter, so neither one is
                        // the callback's list and changing one does not change the other.
                        RecommendFriendsFragment.this.friends = new ArrayList<>(friends);
                        RecommendFriendsFragment.this.adapter.setData(new ArrayList<>(RecommendFriendsFragment.this.friends));
                    }
                });
            }

            // Progress closes the dialog and ends the refresh indicator. The items stay as they
            // were.
            @Override
            public void onError(int level, int max) {
                // Same cleanup as onResult, with the refresh flag picking which indicator is
                // finished.
                TaskRunner.run(new TaskRunner.TaskCallback2() {
                    @Override
                    public void onDone(Exception e) {
                        hideLoading();
                        if (refresh) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds a new dialog on each call with the please-wait message and shows it under the tag
     * "sendCode".
     */
    private void showLoading() {
        progressDialog = new LoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putString("message", getString(R.string.login_please_wait_tips));
        progressDialog.setArguments(bundle);
        progressDialog.show(getFragmentManager(), "sendCode");
    }

    /**
     * The field is null until the first load; only the dialog from the latest showLoading is
     * dismissed.
     */
    private void hideLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Looks up the tapped item by position in the adapter's items and acts only on UserProfile
     * entries. It opens that user's page with an empty third argument and logs
     * /Following/Follow/list; any other item is ignored.
     */
    private BaseRecyclerAdapter.OnItemClickListener itemClickListener =
            new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
                    Object object = adapter.getItems().get(position);
                    if (object instanceof UserProfile) {
                        UserProfile item = (UserProfile) object;
                        PageRouterHolder.getRouter().openUserSettingsPage(getContext(), item, "");
                        Tracker.clickVe(
                                PathBuilder.createFrom("/Following").append("/Follow").append("/list").build());
                    }
                }
            };

}
