/*
 * Shows data-storage settings: a storage location item, a delete-all-chats entry and a clear-cache
 * entry. setupItems shows the location item only when a remote flag is on, read with the
 * special-edition check as its second argument, and more than one storage volume exists. That item
 * starts the storage activity with request code 1, and RESULT_OK for that code refreshes app
 * state. The other two entries open confirmation dialogs under the child fragment manager.
 */
package app.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blizchat.R;
import com.meldalia.imt.others.settings.StorageSetActivity;
import com.meldalia.uikit.fragment.BaseTitleBar;

import java.util.ArrayList;
import java.util.List;

public class StorageSettingsFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.data_stroage_fragment_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTitleBar(view);
        setupItems(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 matches the request made in popFromStack, and any other code goes to the base
        // class.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    AppState.refresh();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void setupTitleBar(View view) {
        BaseTitleBar titleBar = (BaseTitleBar) view.findViewById(R.id.notice_title_bar);
        BaseTitleBar.TitleBarConfig titleBarConfig = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .showBack(true)
                .backClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                })
                .title(getResources().getString(R.string.settings_date_storage))
                .build();
        titleBar.setConfig(titleBarConfig);
    }

    private void setupItems(View view) {
        View setStorageItem = view.findViewById(R.id.settings_set_storage_item);
        boolean showStorage = RemoteConfig.getBoolean("sc_choice", DeviceUtils.isSpecialEdition());

        // The storage choice only makes sense with more than one volume.
        showStorage = showStorage && getPreviousFragment();
        setStorageItem.setVisibility(showStorage ? View.VISIBLE : View.GONE);

        // The listener is set even when the item is gone, but a gone view receives no taps.
        setStorageItem.setOnClickListener(v -> onSetStorageClicked(v));

        view.findViewById(R.id.settings_dialogue) .setOnClickListener(v -> onDialogueClicked(v));

        view.findViewById(R.id.settings_clear_cache_item)  .setOnClickListener(v -> onClearCacheClicked(v));
    }

    private void onSetStorageClicked(View v) {
        popFromStack();
    }

    private void onDialogueClicked(View v) {
        showDeleteAllDialog();
    }

    private void onClearCacheClicked(View v) {
        getLegacyColor();
    }

    private void popFromStack() {
        Intent intent = new Intent(getContext(), StorageSetActivity.class);
        // Started from the host activity with request code 1, followed by a dialog-style enter
        // transition.
        getActivity().startActivityForResult(intent, 1);
        getActivity().overridePendingTransition(R.anim.common_dialog_in, R.anim.common_dialog_stable);
    }

    /**
     * Copies each volume into a list only to count them. Internal storage plus one SD card gives 2
     * and returns true, while internal storage alone returns false.
     */
    private boolean getPreviousFragment() {
        List<StorageUtils.FileFilter> filters = new ArrayList<>();

        for (StorageUtils.FileFilter volume : StorageUtils.getVolumes(getContext())) {
            filters.add(volume);
        }

        return filters.size() > 1;
    }

    private void getLegacyColor() {
        // Each tap builds a new dialog, shown under the tag clear_cache.
        new ClearCacheDialog().show(getChildFragmentManager(), "clear_cache");
    }

    private void showDeleteAllDialog() {
        final ConfirmDialogFragment2 dialog = new ConfirmDialogFragment2();
        BaseDialogFragment2.ButtonListener listener = new BaseDialogFragment2.ButtonListener() {
            @Override
            public void onConfirm() {
                // Sessions are cleared before file records, and only then does the dialog close.
                SessionManager.getInstance().clearAll();
                FileRecordManager.getInstance().clearAllData();
                dialog.dismiss();
            }

            @Override
            public void onCancelled() {
                dialog.dismiss();
            }
        };

        dialog.setButtonListener(listener);

        // The dialog reads its message and both button labels from these msg, ok_button and
        // cancel_button arguments.
        Bundle bundle = new Bundle();
        bundle.putString("msg", getString(R.string.dialog_delete_all_chats));
        bundle.putString("ok_button", getString(R.string.common_operate_delete_caps));
        bundle.putString("cancel_button", getString(R.string.common_operate_cancel_caps));
        dialog.setArguments(bundle);

        dialog.show(getChildFragmentManager(), "delete_all_chats");
    }
}
