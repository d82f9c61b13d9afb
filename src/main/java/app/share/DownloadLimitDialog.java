/*
 * Builds an alert dialog for when downloads are used up. The positive button shares the given
 * message to WhatsApp and then grants one more download; the negative button only dismisses.
 */
package app.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.blizchat.R;

/**
 * Shown when the download allowance is used up: sharing the message to WhatsApp adds one more
 * download (DownloadHelper.resetAddDownloadCount), cancelling leaves the allowance as it is.
 */
public class DownloadLimitDialog extends AlertDialog {

    public DownloadLimitDialog(final Activity activity, final ChatMessage message) {
        // The activity serves both as the dialog's context and as the one the WhatsApp share is
        // started from.
        super(activity);
        setTitle(activity.getString(R.string.common_operate_download));
        setMessage(activity.getString(R.string.content_share_tips));
        setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.forward_method_whatsapp),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WhatsAppShare.shareItem(activity, message, false);
                        // Runs right after shareItem returns; nothing here checks whether the
                        // share went through before the count is raised.
                        DownloadHelper.resetAddDownloadCount();
                    }
                });
        setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.common_operate_cancel_caps),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }
}
