/*
 * Fragment that shows a shared media collection: a title bar over a RecyclerView whose header is a
 * CollectionHeaderView2 and whose items come from a TransferItemAdapter. newInstance stores the
 * list and type in AppContext and keeps only the returned keys in the arguments. loadArguments
 * reads them back in a task; its callback picks a 3-column grid for photos or one column
 * otherwise, binds the header and fills the adapter. The title bar, header, layout manager and
 * adapter must exist before loadArguments runs, because the callback uses them. Scrolling past a
 * threshold fades in a white title bar with the type name.
 */
package app.share;

import com.meldalia.imt.contacts.SelectContactsActivity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blizchat.R;
import com.meldalia.uikit.fragment.BaseTitleBar;

import java.util.ArrayList;
import java.util.List;

public class ShareCollectionFragment2 extends BaseFragment {

    public static String ARG_ITEMS = "items";
    public static String ARG_TYPE = "type";
    public static String ARG_UUID = "uuid";
    public static String ARG_PEER_DEVICE_ID = "peer_device_id";

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private TransferItemAdapter adapter;
    private GridSpacingDecoration spacingDecoration;

    private List<MediaItem2> items;
    private MediaType type;
    private long uuid;
    private String peerDeviceId;
    /**
     * Stored in the arguments under the literal key "portal_type" rather than an ARG constant;
     * loadArguments reads the same key.
     */
    private String portalType;
    private Context context;
    private BaseTitleBar titleBar;
    private CollectionHeaderView2 headerView;

    /**
     * Only the string keys returned by AppContext.put go into the Bundle, not the list or type
     * objects themselves.
     */
    public static ShareCollectionFragment2 newInstance(List<MediaItem2> items, MediaType type, long uuid, String peerDeviceId, String portalType) {

        ShareCollectionFragment2 fragment = new ShareCollectionFragment2();

        Bundle bundle = new Bundle();
        bundle.putString(ARG_ITEMS, AppContext.put(items));
        bundle.putString(ARG_TYPE, AppContext.put(type));
        bundle.putLong(ARG_UUID, uuid);
        bundle.putString(ARG_PEER_DEVICE_ID, peerDeviceId);
        bundle.putString("portal_type", portalType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.share_collection_fragment, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        initTitleBar(view);
        initRecyclerView(view);
        loadArguments();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (headerView != null) {
            headerView.release();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void initTitleBar(View view) {
        titleBar = (BaseTitleBar) view.findViewById(R.id.title_bar);
        BaseTitleBar.TitleBarConfig config = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .fitStatusBar(true)
                .showBack(true)
                .bottomLineVisible(false)
                .backClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().onBackPressed();
                    }
                })
                .backIcon(R.drawable.titlebar_white)
                .backgroundColor(getResources().getColor(R.color.common_white_transparent_0))
                .titleColor(getResources().getColor(R.color.common_textcolor_333333))
                .build();
        titleBar.setConfig(config);
    }


    private void initRecyclerView(View view) {
        context = view.getContext();

        recyclerView = (RecyclerView) view.findViewById(R.id.interactive_list);

        recyclerView.setItemAnimator(null);
        recyclerView.addOnScrollListener(scrollListener);

        layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);

        // Kept in a field so loadArguments can remove it for single-column lists.
        spacingDecoration = new GridSpacingDecoration((int) getActivity().getResources().getDimension(R.dimen.common_10));

        recyclerView.addItemDecoration(spacingDecoration);

        recyclerView.setAdapter(createAdapter());
    }

    private TransferItemAdapter createAdapter() {
        // The header is added here; GridSpacingDecoration gives adapter position 0 no offsets.
        adapter = new TransferItemAdapter(ImageCacheUtil.getRequestManagerFor(this));
        adapter.addHeaderView(createHeader());

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerAdapter baseRecyclerAdapter, View view, int i) {
                // Photos open the collection detail at the clicked index. Other types open a
                // single-file detail, hosted in SelectContactsActivity, for the adapter's item at
                // that index.
                if (type == MediaType.PHOTO) {
                    OfflineDetailOpener.launchCollectionDetail(getContext(), items, i, portalType);
                } else {
                    SelectContactsActivity.start(getContext(), SingleFileDetailFragment.newInstance((MediaItem2) baseRecyclerAdapter.getItems().get(i), uuid, peerDeviceId, portalType));
                }
                if (items != null && !items.isEmpty()) {
                    ShareTracker.logEventDeferred("/F2FCollection", "/File", "/0", portalType, type.name().toLowerCase(), uuid == AccountManager.getInstance().getUid() ? "sender" : "receiver");
                }
            }
        });

        return adapter;
    }

    private void loadArguments() {
        TaskRunner.exec(new TaskRunner.TaskCallback() {
            @Override
            public void execute() {
                Bundle bundle = getArguments();
                // Fetches the objects stored by newInstance through their keys and casts them
                // back.
                items = (ArrayList) AppContext.get(bundle.getString(ARG_ITEMS));
                type = (MediaType) AppContext.get(bundle.getString(ARG_TYPE));
                uuid = bundle.getLong(ARG_UUID);
                peerDeviceId = bundle.getString(ARG_PEER_DEVICE_ID);
                portalType = bundle.getString("portal_type");
            }

            @Override
            public void callback(Exception e) {
                // A missing or empty list or a null type shows nothing, and the header keeps its
                // disabled state.
                if (items == null || items.isEmpty() || type == null) {
                    return;
                }
                // Removing before adding keeps exactly one spacing decoration even though
                // initRecyclerView already added it; single-column lists drop it entirely.
                if (type == MediaType.PHOTO) {
                    layoutManager.setSpanCount(3);
                    recyclerView.removeItemDecoration(spacingDecoration);
                    recyclerView.addItemDecoration(spacingDecoration);
                } else {
                    layoutManager.setSpanCount(1);
                    recyclerView.removeItemDecoration(spacingDecoration);
                }

                // isOffline is true when the current account's uid equals uuid, the same test that
                // tags events as "sender", so the sender sees the upload label.
                headerView.bind(items, type, AccountManager.getInstance().getUid() == uuid, uuid, peerDeviceId, portalType);
                adapter.setMediaType(type);
                adapter.setData(items);
                if (items != null && !items.isEmpty()) {
                    // Unlike the click events, this one is logged at once and with the type name
                    // in its original case.
                    ShareTracker.logEvent("/F2FCollection", "/0", "/0", portalType, type.name(), uuid == AccountManager.getInstance().getUid() ? "sender" : "receiver");
                }
            }
        });
    }

    private View createHeader() {
        // The child fragment manager makes the header's wait dialog belong to this fragment.
        headerView = new CollectionHeaderView2(getContext(), getChildFragmentManager());
        return headerView;
    }

    /**
     * Running sum of vertical scroll deltas since the listener was added.
     */
    private long scrollOffset;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrollOffset += dy;
            double screenWidth = getResources().getDisplayMetrics().widthPixels;
            // threshold is the screen width times 9/16 minus common_64, and alphaDistance is the
            // scroll span the fade covers. For example, on a 1080 px wide screen with common_64 at
            // 192 px and common_40 at 120 px, threshold is 415.5. An offset of 475.5 then gives
            // progress 0.5, and 535.5 or more gives full opacity.
            double threshold = screenWidth * 0.5625 - getResources().getDimensionPixelOffset(R.dimen.common_64);
            int alphaDistance = getResources().getDimensionPixelOffset(R.dimen.common_40);

            float progress = (float) (scrollOffset - threshold) / alphaDistance;
            if (progress > 0) {
                // Past the threshold the background alpha is capped at 1, the type name becomes
                // the title and the back icon turns dark. At or below it the bar goes back to
                // transparent, with no title and the light icon.
                titleBar.setBackgroundColor(ColorUtil.withAlpha(progress > 1 ? 1 : progress, getResources().getColor(R.color.color_ffffff)));

                titleBar.setTitle(FileInfoFactory.getContentTypeName(AppContext.get(), type));
                titleBar.getBackBtn().setImageResource(R.drawable.common_btn_back_black);
            } else {
                titleBar.setBackgroundColor(getResources().getColor(R.color.common_white_transparent_0));
                titleBar.setTitle("");
                titleBar.getBackBtn().setImageResource(R.drawable.titlebar_white);
            }
            titleBar.setAlpha(Math.abs(progress));
        }
    };

    /**
     * Spacing for a 3-column grid that skips the header at position 0 and counts items from
     * position 1. So position % 3 == 1 is the left column, 2 the middle and 0 the right. Outer
     * columns get full spacing on their outer edge and the middle one half on each side; with
     * spacing 20, position 5 gets left 10, right 10 and top 10.
     */
    class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public GridSpacingDecoration(int spacing){
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (position == 0) {
                return;
            }
            // Positions 1 to 3 form the first row and get the full top spacing; later rows get
            // half.
            if (position <= 3) {
                outRect.top = spacing;
            } else {
                outRect.top = spacing / 2;
            }
            outRect.bottom = 0;
            if (position % 3 == 0) {
                outRect.right = spacing;
            } else if (position % 3  == 1) {
                outRect.left = spacing;
            } else if (position % 3 == 2){
                outRect.left = spacing / 2;
                outRect.right = spacing / 2;
            }
        }
    }
}
