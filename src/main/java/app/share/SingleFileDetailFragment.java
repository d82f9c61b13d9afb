/*
 * Fragment that shows one shared media item, using a title bar and a SingleFileDetailHeaderView
 * from its layout. newInstance stores the item in AppContext and puts only its key in the
 * arguments, together with uuid, peer device id and portal type. onViewCreated sets up the title
 * bar and header before loadArguments, whose callback binds the header and logs a view event.
 * onDestroyView releases the header.
 */
package app.share;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blizchat.R;
import com.lenovo.anyshare.share.detail.folder.SingleFileDetailHeaderView;
import com.meldalia.uikit.fragment.BaseTitleBar;

public class SingleFileDetailFragment extends BaseFragment {

    public static String ARG_UUID = "uuid";
    public static String ARG_PEER_DEVICE_ID = "peer_device_id";

    private SingleFileDetailHeaderView headerView;
    private BaseTitleBar titleBar;

    private MediaItem2 item;
    private long uuid;
    private String peerDeviceId;
    private String portalType;

    public static SingleFileDetailFragment newInstance(MediaItem2 item, long uuid, String peerDeviceId, String portalType) {

        SingleFileDetailFragment fragment = new SingleFileDetailFragment();

        Bundle bundle = new Bundle();

        // The item and portal type use the literal keys "item" and "portal_type", matching the
        // reads in loadArguments.
        bundle.putString("item", AppContext.put(item));
        bundle.putLong(ARG_UUID, uuid);
        bundle.putString(ARG_PEER_DEVICE_ID, peerDeviceId);
        bundle.putString("portal_type", portalType);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        return View.inflate(getContext(), R.layout.fragment_offline_item_layout, null);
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

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        initTitleBar(view);
        initHeader(view);
        loadArguments();
    }

    private void initTitleBar(View view) {
        titleBar = (BaseTitleBar) view.findViewById(R.id.profile_title_bar);
        BaseTitleBar.TitleBarConfig config = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .showBack(true)
                .fitStatusBar(true)
                .bottomLineVisible(false)
                .backIcon(R.drawable.titlebar_white)
                .backgroundColor(getResources().getColor(R.color.common_white_transparent_0))
                .titleColor(getResources().getColor(R.color.common_textcolor_333333))
                .backClickListener(v -> onBackClick(v))
                .build();
        titleBar.setConfig(config);
    }

    /**
     * Back finishes the host activity instead of popping the fragment.
     */
    private void onBackClick(View view) {
        getActivity().finish();
    }

    private void initHeader(View view) {
        headerView = (SingleFileDetailHeaderView) view.findViewById(R.id.header_view);
        // The header gets the child fragment manager before loadArguments binds it.
        headerView.setFragmentManager(getChildFragmentManager());
    }

    private void loadArguments() {
        TaskRunner.exec(new TaskRunner.TaskCallback() {
            @Override
            public void execute() {
                Bundle bundle = getArguments();
                item = (MediaItem2) AppContext.get(bundle.getString("item"));
                uuid = bundle.getLong(ARG_UUID);
                peerDeviceId = bundle.getString(ARG_PEER_DEVICE_ID);
                portalType = bundle.getString("portal_type");
            }

            @Override
            public void callback(Exception e) {
                // bind runs even when item is null. isOffline is true when the current account is
                // uuid, the same test that tags the event as "sender"; the event is logged only
                // for a non-null item.
                headerView.bind(item, AccountManager.getInstance().getUid() == uuid, uuid, peerDeviceId, portalType);
                if (item != null) {
                    ShareTracker.logEvent("/F2FFile", "/0", "/0", portalType, item.getType().name(), uuid == AccountManager.getInstance().getUid() ? "sender" : "receiver");
                }
            }
        });
    }

}
