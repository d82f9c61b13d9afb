package app.share;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blizchat.R;
import com.meldalia.uikit.fragment.BaseTitleBar;

import java.util.LinkedHashMap;

// this is for normal shared detail, the top part is
// the file and the bottom is screenshots
public class FileDetailFragment extends BaseFragment2 {

    private RecyclerView recyclerView;
    private RecommendAdapter adapter;
    private TransferDetailHeaderView fileListView;
    private ScreenShotView screenShotView;
    private ChatMessage content;
    private FileEntry file;
    private int fileIndex;
    private BaseTitleBar titleBar;
    private long scrollOffset;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(n(), R.layout.fragment_transfer_layout, null);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        initTitleBar(view);
        // This must run before loadTransferDetail, which fills screenShotView and fileListView
        // from its background task.
        initRecyclerView(view);
        loadTransferDetail();
        trackPageView();
    }

    @Override
    public void E() {
        // file is null until the background load sets it.
        super.E();
        if(file != null) {
            MessageStateHelper.setFileActive(file, false);
        }
        if(fileListView != null) {
            fileListView.release();
        }
    }

    private void initTitleBar(View parent) {
        titleBar = parent.findViewById(R.id.profile_title_bar);
        BaseTitleBar.TitleBarConfig config = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .showBack(true)
                .fitStatusBar(true)
                .bottomLineVisible(false)
                .backgroundColor(q().getColor(R.color.common_white_transparent_0))
                .titleColor(q().getColor(R.color.common_textcolor_333333))
                .backClickListener(this::onBackClick)
                .build();
        titleBar.setConfig(config);
    }

    private void onBackClick(View view) {
        p().finish();
    }

    private void initRecyclerView(View parent) {
        recyclerView = parent.findViewById(R.id.recycler_view);
        recyclerView.a(scrollListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(n());
        recyclerView.setLayoutManager(layoutManager);
        // There is no item listener. Only the two header views are added, so there are no
        // clickable recommendations.
        adapter = new RecommendAdapter(p(), ContextUtil.from(this), null);
        adapter.b(createFileListView());
        adapter.b(createScreenShotView());
        recyclerView.setAdapter(adapter);
    }

    private RecyclerView.n scrollListener = new RecyclerView.n() {
        @Override
        public void a(RecyclerView recyclerView, int newState) {
            super.a(recyclerView, newState);
        }

        @Override
        public void a(RecyclerView recyclerView, int dx, int dy) {
            super.a(recyclerView, dx, dy);
            scrollOffset += dy;

            double h = q().getDisplayMetrics().widthPixels * 0.5625;
            int titleHeight = q().getDimensionPixelOffset(R.dimen.common_64);
            // Same threshold as the other detail page. scrollY is 0 at h minus the title height
            // and 1 after a further common_40. Example: a 1080 px width with common_64 = 192 px
            // and common_40 = 120 px starts the fade at 415.5 px.
            float scrollY = (float)(scrollOffset - (h - titleHeight)) / q().getDimensionPixelOffset(R.dimen.common_40);
            // Only the back icon swaps here, since this bar has no right item.
            if(scrollY > 0) {
                // alpha from 0 -> 1
                int color = ColorUtil.withAlpha(scrollY > 1 ? 1 : scrollY, q().getColor(R.color.color_ffffff));
                titleBar.setBackgroundColor(color);
                String title = TextUtils.isEmpty(file.getTitle()) ? "" : file.getTitle();
                titleBar.setTitle(title);
                titleBar.getBackBtn().setImageResource(R.drawable.common_btn_back_black);
            } else {
                titleBar.setBackgroundColor(q().getColor(R.color.common_white_transparent_0));
                titleBar.setTitle("");
                titleBar.getBackBtn().setImageResource(R.drawable.titlebar_white);
            }
            float alpha = Math.abs(scrollY);
            titleBar.setAlpha(alpha);
        }
    };

    private View createFileListView() {
        fileListView = new TransferDetailHeaderView(n(), this);
        return fileListView;
    }

    private View createScreenShotView() {
        screenShotView = new ScreenShotView(n());
        return screenShotView;
    }

    private void loadTransferDetail() {
        TaskRunner.execute(new TaskRunner.BackgroundTask() {
            @Override
            public void execute() {
                // The message is read from "transfer_detail_msg", not from a serialized post, and
                // is replaced by the result of resolveLatestTask before use.
                content = DownloadConfirmDialog.resolveLatestTask((ChatMessage) AppContext.deserialize(l().getString("transfer_detail_msg")));
                RecordStore.getInstance().unindex(content);
                fileIndex = (int) AppContext.deserialize(l().getString("transfer_detail_file_index"));
                file = content.getFileAt(fileIndex);
                // Runs off the UI thread. ScreenShotView changes its views only inside postOnUi.
                screenShotView.setInfo(file);
            }

            @Override
            public void callback(Exception e) {
                // If content was never set, the page closes instead of binding.
                if(content == null) {
                    p().finish();
                    return;
                }
                fileListView.bind(content, fileIndex);
            }
        });
    }

    private void trackPageView() {
        LinkedHashMap<String, String> params = buildIdentityParams();
        params.put("portal", ao());
        Tracker.showVe(EventBuilder.of("/Filedetail").append("/0")
                .append("/0").build(), null, params);
    }

    private LinkedHashMap<String, String> buildIdentityParams() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("identity", IdentityEncoder.getAccountType(AccountManager.getInstance().getAccount()));
        return params;
    }

    @Override
    protected int getTitleColor() {
        return android.R.color.transparent;
    }

    @Override
    protected int getBackIconColor() {
        return android.R.color.transparent;
    }

    @Override
    public String getTitle() {
        return "/Filedetail";
    }
}
