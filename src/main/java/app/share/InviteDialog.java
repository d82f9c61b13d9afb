/*
 * Shows a full-screen translucent dialog that asks the user to invite friends. Once the view
 * exists it wires up the two buttons and logs that the popup was shown. OK records acceptance in
 * AppPrefs and opens a share dialog with the invite text and a download link. Cancel stores the
 * start of the current day, the app version, a shown flag and an incremented popup count.
 * InvitePopupHelper reads these values later to decide whether to show the dialog again.
 */
package app.share;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;

public class InviteDialog extends BaseDialogFragment2 {
    private ImageView cancelButton;
    private TextView explanationView;
    private TextView okButton;

    @Override
    public void notifyCancelled() {
        super.notifyCancelled();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This removes the window title and uses the platform translucent theme.
        int style = STYLE_NO_TITLE;
        int theme = android.R.style.Theme_Translucent;
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.invite_friends_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Buttons are wired only after the layout is inflated, since bindViews looks up views in
        // it.
        bindViews(view);
        Tracker.showPopup(EventBuilder.of("/Invite").append("/0").build());
    }

    private void bindViews(View view) {
        explanationView = (TextView) view.findViewById(R.id.explanation_content);
        okButton = (TextView) view.findViewById(R.id.button_ok);
        cancelButton = (ImageView) view.findViewById(R.id.button_no);

        okButton.setOnClickListener(this::onOkClick);
        cancelButton.setOnClickListener(this::onCancelClick);
    }

    private void onCancelClick(View view) {
        Tracker.clickPopup(EventBuilder.of("/Invite").append("/Cancel").build(), "/0");
        // If the package lookup fails, the empty string is what gets stored as the last popup
        // version.
        String versionName = "";
        try {
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(
                    getContext().getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Stores the day-start timestamp of this cancel. InvitePopupHelper subtracts it from its
        // own day-start value to count the whole days since the last cancel.
        AppPrefs.setInviteFriendsNo(notifyDismiss());
        AppPrefs.setInviteFriendsLastPopupVersion(versionName);
        AppPrefs.setInviteFriendsPopupShown();
        AppPrefs.incrementInviteFriendsUiPopupTimes();
        dismiss();
    }

    // start of the current day in milliseconds
    private long notifyDismiss() {
        // Integer division drops the part of the day already passed, counting from the epoch
        // rather than from local midnight. For example, 90,000,000 / 86,400,000 = 1, and 1 ×
        // 86,400,000 = 86,400,000.
        return System.currentTimeMillis() / (86400 * 1000) * (86400 * 1000);
    }
    
    private void onOkClick(View view) {
        Tracker.clickPopup(EventBuilder.of("/Invite").append("/Ok").build(), "/0");
        // Once this flag is set, shouldShowInvite returns false from then on.
        AppPrefs.setInviteFriendsOk(true);
        shareInvite(view);
        dismiss();
    }

    private void shareInvite(View view) {
        // The localized message and the download link are separated by CRLF.
        String inviteText = getResources().getString(R.string.invite_message) + "\r\nhttps://app.example/download";
        ShareLinkDialog dialog = new ShareLinkDialog(
                inviteText,
                this,
                getFragmentManager(), null, 201
        );
        // The share dialog is tagged with the portal name "invite" before it is shown.
        dialog.setPortal("invite");
        dialog.show();
    }

}
