/*
 * Shows the detail screen for one transfer item: a title bar whose back action finishes the host
 * activity, and a header view bound to that item. newInstance does not put the item into the
 * arguments; it stores it in AppContext and passes only the returned key. loadArguments resolves
 * that key in TaskRunner's execute step and binds the header in its callback. While the view
 * exists, the fragment listens to TransTaskManager, and UPDATE events for an item equal to the
 * shown one are pushed to the header. onDestroyView removes that listener and releases the header.
 */
package app.share;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blizchat.R;
import com.lenovo.anyshare.share.detail.file.OfflineFileDetailHeaderView;
import com.meldalia.uikit.fragment.BaseTitleBar;

public class OfflineTransferDetailFragment extends BaseFragment {
    private BaseTitleBar titleBar;
    private OfflineFileDetailHeaderView headerView;
    private TransferItem transferItem;
    private String portalType;
    private TransTaskManager.Listener transferListener = new TransTaskManager.Listener() {
        @Override
        public void onEvent(TransTaskManager.Listener.EventType event, Object data) {
            // The listener is added in initHeader before loadArguments has set transferItem, so
            // events that arrive before the item is resolved are dropped by the null check.
            if (event == TransTaskManager.Listener.EventType.UPDATE && headerView != null && data != null && transferItem != null) {
                if (transferItem.equals(data)) {
                    // The header is updated through TaskRunner.execUi with the event's own object
                    // rather than the stored field, so it shows the state carried by the event.
                    TaskRunner.execUi(new TaskRunner.TaskCallback2() {
                        @Override
                        public void callback(Exception e) {
                            headerView.updateItem((TransferItem) data);
                        }
                    });
                }
            }
        }

        @Override
        public void onChanged(Object o, Object o2) {

        }
    };

    public static OfflineTransferDetailFragment newInstance(TransferItem transferItem, String portalType) {
        OfflineTransferDetailFragment fragment = new OfflineTransferDetailFragment();
        Bundle b = new Bundle();
        // AppContext.put returns a string key, and loadArguments later hands that key to
        // AppContext.get to get the item back.
        b.putString("transfer_detail_item", AppContext.put(transferItem));
        b.putString("portal_type", portalType);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        // The layout is inflated without a parent, so the root view gets no layout params from a
        // container.
        return View.inflate(getContext(), R.layout.fragment_offline_transfer_layout, null);
    }

    @Override
    public void onDestroyView() {
        // The listener is removed first so that no UPDATE event reaches a header that is about to
        // be released.
        TransTaskManager.getInstance().removeListener(transferListener);
        if (headerView != null) {
            headerView.release();
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This order is required: initHeader must assign headerView before the callback started by
        // loadArguments calls setItem on it.
        initTitleBar(view);
        initHeader(view);
        loadArguments();
    }

    private void initTitleBar(View view) {
        titleBar = view.findViewById(R.id.profile_title_bar);
        OfflineTransferDetailFragment self = this;
        BaseTitleBar.TitleBarConfig config = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .showBack(true)
                .fitStatusBar(true)
                .bottomLineVisible(false)
                .backgroundColor(getResources().getColor(R.color.common_white_transparent_0))
                .titleColor(getResources().getColor(R.color.common_textcolor_333333))
                .backClickListener((v) -> self.onBackClicked(v))
                .build();
        titleBar.setConfig(config);
    }

    private void onBackClicked(View view) {
        getActivity().finish();
    }

    private void initHeader(View view) {
        headerView = view.findViewById(R.id.header_view);
        headerView.setFragmentManager(getChildFragmentManager());
        TransTaskManager.getInstance().addListener(transferListener);
    }

    private void loadArguments() {
        TaskRunner.exec(new TaskRunner.TaskCallback() {
            @Override
            public void execute() {
                Bundle b = getArguments();
                transferItem = (TransferItem) AppContext.get(b.getString("transfer_detail_item"));
                portalType = b.getString("portal_type");
            }

            @Override
            public void callback(Exception e) {
                // setItem is called even when the lookup gave null; only the tracking event below
                // requires a non-null item.
                headerView.setItem(transferItem, portalType);
                if (transferItem != null) {
                    ShareTracker.logEvent("/F2FFile", "/0",
                            "/0", portalType,
                            transferItem.getPeer().name(),
                            transferItem.getSenderId() == AccountManager.getInstance().getUid() ? "sender" : "receiver");
                }
            }
        });
    }

    public void refreshData() {
    }
}
