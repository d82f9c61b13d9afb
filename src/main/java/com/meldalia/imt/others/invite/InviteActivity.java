/*
 * Invite screen offering Bluetooth sharing and a grid of social share targets. setupViews wires up
 * the Bluetooth entry only when the device reports the Bluetooth feature; otherwise it hides that
 * section and retitles the two remaining methods. The share grid is shown only when ShareTargets
 * reports at least one target. Tapping the Bluetooth entry opens a confirmation dialog whose
 * confirm button calls BluetoothHelper.share with request code 4097. A RESULT_OK result for that
 * code calls BluetoothHelper.share again from onActivityResult.
 */
package com.meldalia.imt.others.invite;

import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.share.BaseActivity3;
import app.share.BaseTitleActivity;
import app.share.BluetoothHelper;
import app.share.Logger;
import app.share.CommonDialogFragment;
import app.share.ShareContent2;
import app.share.ShareGridAdapter;
import app.share.ShareTargets;
import app.share.TaskRunner;

import com.blizchat.R;

public class InviteActivity extends BaseTitleActivity {
    /**
     * Sender name placed in the invite message; the app name is used when the "info_nickname"
     * extra is missing.
     */
    private String nickname;

    private String downloadUrl = "https://app.example/download";

    private ShareContent2 shareHelper;
    private GridView shareGrid;

    /**
     * Only the invite_by_bluetooth view opens the dialog; any other id does nothing.
     */
    private View.OnClickListener bluetoothClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.invite_by_bluetooth:
                    showBluetoothShareDialog(InviteActivity.this);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.invite_activity);
        setupViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Matches the request code passed to BluetoothHelper.share from the dialog. Failures
            // are logged, not rethrown, and other codes go straight to the base class.
            case 4097:
                if (RESULT_OK == resultCode) {
                    try {
                        BluetoothHelper.share(this);
                    } catch (Exception e) {
                        Logger.error("UI.InviteActivity", e);
                    }
                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the dialog inside the TaskRunner callback, puts its text in the "content" argument
     * and shows it under the "bluetooth" tag. Cancel does nothing, and errors from confirm are
     * only logged.
     */
    public void showBluetoothShareDialog(final BaseActivity3 activity) {
        TaskRunner.execute(new TaskRunner.TaskCallback() {
            @Override
            public void onError(Exception e) {
                Bundle b = new Bundle();
                b.putString("content", activity.getString(R.string.invite_bluetooth_message));
                CommonDialogFragment bluetoothDialog = new CommonDialogFragment();
                bluetoothDialog.setButtonListener(new CommonDialogFragment.DialogButtonListener() {

                    @Override
                    public void onConfirm() {
                        try {
                            BluetoothHelper.share(activity, 4097);
                        } catch (Exception e) {
                            Logger.error("UI.InviteActivity", e);
                        }
                    }

                    @Override
                    public void onCancel2() {

                    }
                });
                bluetoothDialog.setArguments(b);
                bluetoothDialog.show(activity.getSupportFragmentManager(), "bluetooth");
            }
        });
    }

    /**
     * Scans the features the system reports for FEATURE_BLUETOOTH; an empty list gives false.
     */
    private boolean hasBluetoothFeature() {
        PackageManager packageManager = getPackageManager();
        FeatureInfo[] features = packageManager.getSystemAvailableFeatures();
        for (FeatureInfo feature : features) {
            if (PackageManager.FEATURE_BLUETOOTH.equals(feature.name)) {
                return true;
            }
        }
        return false;
    }

    private void setupViews() {
        setTitleRes(R.string.common_operate_share);

        nickname = getIntent().getStringExtra("info_nickname");

        if (hasBluetoothFeature()) {
            findViewById(R.id.invite_by_bluetooth).setOnClickListener(bluetoothClickListener);
        } else {
            findViewById(R.id.bluetooth_content).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.invite_qrcode_title)).setText(R.string.invite_method_one);
            ((TextView) findViewById(R.id.invite_social_share_title)).setText(R.string.invite_method_two);
        }

        View ll = findViewById(R.id.social_share);

        // The share bundle carries the title, description, invite message and download page under
        // the keys given to ShareContent2. The message is formatted from the nickname and the
        // download link.
        if (ShareTargets.hasAnyTarget(this)) {
            Bundle b = new Bundle();
            nickname = nickname == null ? getString(R.string.app_name) : nickname;
            String msg = getString(R.string.invite_message, nickname, downloadUrl);

            b.putString("title", getString(R.string.app_name));
            b.putString("description", getString(R.string.invite_describe));
            b.putString("msg", msg);
            b.putString("webpage", downloadUrl);
            shareHelper = new ShareContent2(b, shareCallback);
            shareGrid = (GridView) findViewById(R.id.grid_view);
            ShareGridAdapter shareGridAdapter = new ShareGridAdapter(InviteActivity.this, ShareTargets
                    .getTargets(this, shareHelper));
            shareGrid.setAdapter(shareGridAdapter);
            shareGrid.setSelector(R.drawable.widget_sharedialog_item_bg);
            ll.setVisibility(View.VISIBLE);
            // Returns the scroll view to the top once the grid is filled and shown.
            ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
            scrollView.smoothScrollTo(0, 0);
        } else {
            ll.setVisibility(View.GONE);
        }
    }

    /**
     * Base-class hook; here it closes the activity.
     */
    @Override
    public void getBarColorDefault() {
        finish();
    }

    @Override
    public void getBarColorForSdk() {
    }

    /**
     * Share completions arrive here and are ignored.
     */
    private ShareContent2.ShareCallback shareCallback = new ShareContent2.ShareCallback() {

        @Override
        public void onShared(String target) {
        }
    };

}
