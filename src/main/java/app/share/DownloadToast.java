/*
 * Shows a long-duration custom toast that reports a transfer event and opens a related screen when
 * tapped. Both methods inflate the same tip layout and fill its two text views. They hand the view
 * to ToastUtils.showCustom, and each returns at once when the context is null. A tap hides the
 * tapped view before navigating, so the tip does not stay on screen over the page it opened.
 */
package app.share;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.blizchat.R;
import com.meldalia.imt.download.TransferringActivity;

public class DownloadToast {

    public static void showTransferStartTip(Context context, boolean upload) {
        if (context == null) {
            return;
        }
        View container = View.inflate(context, R.layout.transfer_start_tip_layout, null);
        TextView text = container.findViewById(R.id.transfer_text);
        // The upload flag picks the wording of both text views and the screen the tap opens:
        // TransferringActivity for either value.
        text.setText(upload ? R.string.transfer_upload_start : R.string.transfer_download_start);

        TextView center = container.findViewById(R.id.transfer_center);
        center.setText(upload ? R.string.common_content_transferring : R.string.prof_my_downloads);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                TransferringActivity.start(context);
            }
        });
        ToastUtils.showCustom(container, Toast.LENGTH_LONG);
    }

    public static void showDownloadFinishTip(Context context) {
        if (context == null) {
            return;
        }
        // Reuses the start-tip layout, so the view ids looked up below must exist in that layout.
        View container = View.inflate(context, R.layout.transfer_start_tip_layout, null);
        TextView text = container.findViewById(R.id.transfer_text);
        text.setText(R.string.transfer_download_finish);

        TextView center = container.findViewById(R.id.transfer_center);
        center.setText(R.string.prof_my_downloads);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                PageRouterHolder.getRouter().openUrlPage(context, "me");
                // Besides opening the "me" page, a tap stores 0 for the current account's
                // my-downloads tip preference.
                AppPrefs.setMyDownloadsTipShow(AccountManager.getInstance().getUid(), context, 0);
            }
        });
        ToastUtils.showCustom(container, Toast.LENGTH_LONG);
    }
}
