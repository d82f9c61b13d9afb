/*
 * Shows a paged list of titles fetched through ApiFacade.loadTabContent and opens a search for a
 * tapped title. The pageIndex field is the shared cursor: the first load and pull-to-refresh start
 * at page 1 and replace the list, load-more sends the current value and appends, and only a
 * successful response advances it. Both response paths hand their view updates to TaskRunner.run
 * and return early once the fragment's view is gone. The inner adapter builds its rows in code and
 * sends taps back to openSearch.
 */
package app.share;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blizchat.R;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.meldalia.imt.base.CommonSearchActivity;
import com.meldalia.uikit.fragment.BaseTitleBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The signed-in user's watch list (the titles marked "want to watch"), page by page from the
 * topic tab of sort key 1. Pull to refresh starts again at the first page, loading more appends
 * the next one. A tap on a title searches for it.
 */
public class WatchListFragment extends BaseFragment {

    private SmartRefreshLayout refreshLayout;
    private View emptyView;
    private WatchListAdapter adapter;
    /**
     * Non-null only while the first-load dialog is up; hideLoading dismisses it and clears the
     * field.
     */
    private LoadingDialog loadingDialog;
    /**
     * Page asked for next. A response replaces it with its "page_index"; 0 means no more pages.
     */
    private long pageIndex = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vip_watch_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BaseTitleBar titleBar = (BaseTitleBar) view.findViewById(R.id.title_bar);
        titleBar.setConfig(new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder().showBack(true)
                .title(getResources().getString(R.string.content_imdb_want_to_watch))
                .backClickListener(this::onBackClicked)
                .build());

        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setRefreshHeader(new ClassicHeader(getContext()));
        // With auto load-more off, the next page is requested only when the user pulls up at the
        // end of the list.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener((OnRefreshListener) this::onRefresh);
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) this::onLoadMore);

        emptyView = view.findViewById(R.id.empty_view);
        ((ImageView) emptyView.findViewById(R.id.img)).setBackgroundResource(R.drawable.watch_history_enpty_view);
        ((TextView) emptyView.findViewById(R.id.title)).setText(R.string.content_watch_history_empty_desc1);
        ((TextView) emptyView.findViewById(R.id.subtitle)).setText(R.string.content_watch_history_empty_desc2);
        // Checked for null because the empty layout may have no close button; it is hidden when
        // present.
        View close = emptyView.findViewById(R.id.close_btn);
        if (close != null) {
            close.setVisibility(View.GONE);
        }
        // Hidden until the first response shows whether the list is empty.
        emptyView.setVisibility(View.GONE);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new WatchListAdapter(ImageCacheUtil.getRequestManager(getContext()));
        recyclerView.setAdapter(adapter);

        // Only this first load shows the blocking dialog; refresh and load-more rely on the
        // layout's own indicators.
        loadPage(true, true);
    }

    /**
     * Resetting to 1 first lets a refresh restart even after paging has ended with pageIndex at 0.
     */
    private void onRefresh(RefreshLayout layout) {
        pageIndex = 1;
        loadPage(true, false);
    }

    /**
     * Uses pageIndex as the last response left it; once that was 0, load-more has already been
     * disabled on the layout.
     */
    private void onLoadMore(RefreshLayout layout) {
        loadPage(false, false);
    }

    private void loadPage(final boolean replace, final boolean withLoading) {
        if (withLoading) {
            showLoading();
        }
        // pageIndex is read when the request is made and changes only on success, so a failed page
        // is requested again next time.
        ApiFacade.loadTabContent(pageIndex, 1, new Callback<HashMap>() {
            @Override
            public void onResult(HashMap map) {
                Object next = map.get("page_index");
                // A response with page_index 3 makes the next request ask for page 3. An absent
                // key, or a value that is not a Long, gives 0, which ends paging.
                final long nextPage = next instanceof Long ? (Long) next : 0;
                Object result = map.get("result");
                // A missing or non-list result is treated as an empty page.
                final List<VideoResult> items = result instanceof List ? (List<VideoResult>) result : new ArrayList<VideoResult>();
                TaskRunner.run(new TaskRunner.TaskCallback2() {
                    @Override
                    public void onFinish(Exception e) {
                        // The view may be destroyed before the response arrives; returning here
                        // avoids touching views that no longer exist.
                        if (getView() == null) {
                            return;
                        }
                        hideLoading();
                        pageIndex = nextPage;
                        // Both indicators are finished because the callback does not know which
                        // gesture started the load.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        refreshLayout.setEnableLoadMore(nextPage != 0);
                        if (replace) {
                            adapter.setItems(items);
                        } else {
                            adapter.addItems(items);
                        }
                        // The empty state depends on the adapter's total after merging, so an
                        // empty appended page keeps the existing rows shown.
                        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                    }
                });
            }

            // On error, the items, pageIndex and the load-more setting stay as they were; code and
            // message are not used.
            @Override
            public void onError(int code, int message) {
                TaskRunner.run(new TaskRunner.TaskCallback2() {
                    @Override
                    public void onFinish(Exception e) {
                        if (getView() == null) {
                            return;
                        }
                        hideLoading();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
    }

    /**
     * With an empty title, the search opens with no preset text and nothing is added to the search
     * history.
     */
    private void openSearch(VideoResult item) {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(item.getTitle())) {
            SearchHistory.addKeyword(item.getTitle());
            bundle.putString("key_content", item.getTitle());
        }
        GlobalSearchFragment fragment = new GlobalSearchFragment();
        fragment.setArguments(bundle);
        CommonSearchActivity.startSearch(getActivity(), fragment);
        // Every row's click is tracked under the same path.
        Tracker.clickVe(PathBuilder.createFrom("/Watchlist").append("/Item").append("/0").build());
    }

    private void onBackClicked(View view) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * Creates a fresh dialog on each call, shown with the tag "watch_list".
     */
    private void showLoading() {
        loadingDialog = new LoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putString("message", getString(R.string.login_please_wait_tips));
        loadingDialog.setArguments(bundle);
        loadingDialog.show(getFragmentManager(), "watch_list");
    }

    /**
     * Safe to call after every response, including refreshes that showed no dialog; clearing the
     * field makes a repeated call do nothing.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * The same "/Watchlist" path is the prefix of the click tracking in openSearch.
     */
    @Override
    public String getTitle() {
        return "/Watchlist";
    }

    /**
     * One row per title: poster, name, and score with release date.
     */
    private final class WatchListAdapter extends RecyclerView.Adapter<WatchListAdapter.Holder> {
        /**
         * Glide request manager from ImageCacheUtil, used by ImageLoadHelper for each poster.
         */
        private final RequestManager imageLoader;
        private final List<VideoResult> items = new ArrayList<>();

        WatchListAdapter(RequestManager imageLoader) {
            this.imageLoader = imageLoader;
        }

        /**
         * Elements are copied into the adapter's own list, and every row is redrawn.
         */
        void setItems(List<VideoResult> list) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }

        void addItems(List<VideoResult> list) {
            int start = items.size();
            items.addAll(list);
            // With 20 rows and 10 new items, start is 20, so positions 20 to 29 are announced as
            // inserted.
            notifyItemRangeInserted(start, list.size());
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(parent);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            final VideoResult item = items.get(position);
            holder.title.setText(item.getTitle());
            // The score is the double's text, so 8 shows as "8.0"; the release date follows after
            // a middle dot only when present.
            String info = String.valueOf(item.getScore());
            if (!TextUtils.isEmpty(item.getReleaseDate())) {
                info += " · " + item.getReleaseDate();
            }
            holder.info.setText(info);
            // Shows the movie_photo_load_fail drawable when the poster cannot be loaded.
            ImageLoadHelper.loadUrl(imageLoader, item.getPosterUrl(), holder.poster,
                    R.drawable.movie_photo_load_fail, Priority.NORMAL, null);
            // Rebound on every bind so a recycled row opens the search for the item it now shows.
            holder.itemView.setOnClickListener(v -> openSearch(item));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        final class Holder extends RecyclerView.ViewHolder {
            final ImageView poster;
            final TextView title;
            final TextView info;

            /**
             * The row is built in code rather than inflated; its root needs
             * RecyclerView.LayoutParams to fill the list's width.
             */
            Holder(ViewGroup parent) {
                super(new LinearLayout(parent.getContext()));
                LinearLayout row = (LinearLayout) itemView;
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                // 12dp at the sides and 6dp above and below.
                int pad = dp(parent, 12);
                row.setPadding(pad, pad / 2, pad, pad / 2);
                poster = new ImageView(parent.getContext());
                poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The poster has a fixed 60 by 84 dp box and is center-cropped to fill it.
                row.addView(poster, new LinearLayout.LayoutParams(dp(parent, 60), dp(parent, 84)));
                LinearLayout texts = new LinearLayout(parent.getContext());
                texts.setOrientation(LinearLayout.VERTICAL);
                texts.setPadding(pad, 0, 0, 0);
                title = new TextView(parent.getContext());
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                info = new TextView(parent.getContext());
                info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                texts.addView(title);
                texts.addView(info);
                // Zero width with weight 1 gives the text column all the space left after the
                // poster.
                row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
        }
    }

    /**
     * Converts dp to pixels for the display density and truncates the result: 60dp at density
     * 2.625 is 157.5, which becomes 157.
     */
    private static int dp(View view, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                view.getResources().getDisplayMetrics());
    }
}
