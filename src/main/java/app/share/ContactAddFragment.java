/*
 * Builds the add-friend screen. After the view exists, it sets up the title bar, the address-book
 * entry and a device-dependent Bluetooth entry, checks in the background whether WhatsApp is
 * installed so it can reveal a share entry, and records a show event. Each entry click runs its
 * action and logs a click path through Tracker, built from PathBuilder segments. The Bluetooth
 * flow spans two steps: the confirm button of a dialog starts BluetoothHelper with request code
 * 4097, and onActivityResult reacts to that code. getTitle reports the same root as the back-click
 * paths.
 */
package app.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.imt.base.CommonActivity;
import com.meldalia.uikit.fragment.BaseTitleBar;

import java.util.LinkedHashMap;

public class ContactAddFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_add_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleBar(view);
        initMobileContactEntries(view);
        checkWhatsappInstalled();
        trackPortal();
    }

    @Override
    public boolean canSlideBack() {
        // Slide-back logs the same back-click path as the title bar's back button.
        Tracker.clickVe(PathBuilder.createFrom("/AddFriend").append("/Back").append("/0").build());
        return super.canSlideBack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 4097 matches the request code passed to BluetoothHelper.start in the dialog's
            // confirm handler.
            case 4097:
                try {
                    // The Bluetooth flow restarts only on a successful result while the fragment
                    // is still attached; exceptions from it are logged, not rethrown.
                    if (resultCode == Activity.RESULT_OK && getActivity() != null) {
                        BluetoothHelper.start(getActivity());
                    }
                } catch (Exception e) {
                    Logger.error("ContactAddFragment", e);
                }
                break;
        }
        // The base class still receives every result, including 4097.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initTitleBar(View view) {
        BaseTitleBar baseTitleBar = view.findViewById(R.id.title_bar);
        baseTitleBar.setConfig(new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .title(getString(R.string.contact_add_frd))
                .showBack(true)
                .backClickListener(v -> onBackClicked(v))
                .build());
    }

    /**
     * Finishes the hosting activity instead of popping a fragment; the click is logged even when
     * the fragment is detached.
     */
    private void onBackClicked(View v) {
        if (getActivity() != null) {
            getActivity().finish();
        }
        Tracker.clickVe(PathBuilder.createFrom("/AddFriend").append("/Back").append("/0").build());
    }

    /**
     * Besides the address-book row, this sets up the Bluetooth section: its title, its entry and
     * the other_invite view all depend on the same DeviceUtils.isSupported check.
     */
    private void initMobileContactEntries(View view) {
        View itemView = view.findViewById(R.id.mobile_contact);
        TextView title = itemView.findViewById(R.id.title_text);
        TextView desc = itemView.findViewById(R.id.desc);
        ImageView icon = itemView.findViewById(R.id.title_image);
        itemView.findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
        icon.setImageResource(R.drawable.add_friend_address_list);
        title.setText(R.string.contacts_mobile_title);
        desc.setText(R.string.contact_add_from_address_book);
        itemView.setOnClickListener(v -> onMobileContactClicked(v));


        // When isSupported is false all three views are GONE, so the Bluetooth click listener set
        // below cannot be reached by a tap.
        view.findViewById(R.id.bluetooth_title).setVisibility(DeviceUtils.isSupported() ? View.VISIBLE : View.GONE);
        // The scan_to_add_friends row serves as the Bluetooth entry, with its own icon, title and
        // description.
        View itemView2 = view.findViewById(R.id.scan_to_add_friends);
        itemView2.setVisibility(DeviceUtils.isSupported() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.other_invite).setVisibility(DeviceUtils.isSupported() ? View.VISIBLE : View.GONE);

        TextView title2 = itemView2.findViewById(R.id.title_text);
        TextView desc2 = itemView2.findViewById(R.id.desc);
        ImageView icon2 = itemView2.findViewById(R.id.title_image);
        itemView2.findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);

        icon2.setImageResource(R.drawable.add_friend_from_bt);
        title2.setText(R.string.common_content_Bluetooth);
        desc2.setText(R.string.contact_add_send_shareit_lite_to_android_devices);
        itemView2.setOnClickListener(v -> onBluetoothClicked(v));
    }

    private void onMobileContactClicked(View view) {
        // Each tap logs two events: /AddFriend/MobileContacts inside openMobileContacts and
        // /InviteFriend/MobileContact here.
        openMobileContacts();
        Tracker.clickVe(PathBuilder.createFrom("/InviteFriend")
                .append("/MobileContact")
                .append("/0")
                .build());
    }

    private void onBluetoothClicked(View view) {
        showBluetoothInvite();
        Tracker.clickVe(PathBuilder.createFrom("/InviteFriend")
                .append("/Bluetooth")
                .append("/0")
                .build());
    }

    /**
     * DeviceUtils.isSupported picks the message text. The intent is limited to the com.whatsapp
     * package. Any exception while building or starting it is discarded, and the click is logged
     * whether or not the share opened.
     */
    private void shareToWhatsapp() {

        try {
            Intent whatsappIntent = new Intent();
            whatsappIntent.setAction(Intent.ACTION_SEND);

            if (DeviceUtils.isSupported()) {
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_message));
            } else {
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.contact_add_whatsapp_words));
            }
            whatsappIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            whatsappIntent.setType("text/plain");
            whatsappIntent.setPackage("com.whatsapp");
            startActivity(whatsappIntent, null);
        } catch (Exception e) {
        }
        Tracker.clickVe(PathBuilder.createFrom("/AddFriend").append("/Whatsapp").append("/0").build());
    }

    private void openMobileContacts() {
        // Both callbacks open MobileContactsFragment, so the contacts screen opens whether the
        // permission is granted or denied.
        PermissionManager.getInstance().request(getActivity(), PermissionManager.CONTACTS_PERMISSIONS, new PermissionCallback() {
            @Override
            public void onGranted() {
                CommonActivity.startWithFragment(getActivity(), new MobileContactsFragment());
            }

            @Override
            public void onDenied(String manifestPermission) {
                CommonActivity.startWithFragment(getActivity(), new MobileContactsFragment());
            }
        });
        Tracker.clickVe(PathBuilder.createFrom("/AddFriend").append("/MobileContacts").append("/0").build());
    }

    private void checkWhatsappInstalled() {
        // The install check runs in runInBackground, and its result is kept in the callback's own
        // field for onFinished to read.
        TaskRunner.execute(new TaskRunner.TaskCallback() {

            boolean installed = false;

            @Override
            public void runInBackground() {
                installed = PackageUtils.isInstalled(getContext(), "com.whatsapp");
            }

            @Override
            public void onFinished(Exception e) {
                // The getView check skips the entry if the view was destroyed before the check
                // finished; showWhatsappEntry depends on a live view.
                if (installed && getView() != null) {
                    showWhatsappEntry();
                }
            }
        });
    }

    /**
     * Makes the share_to_whatsapp row visible and fills it. Callers must make sure getView() is
     * non-null, as checkWhatsappInstalled does.
     */
    private void showWhatsappEntry() {
        View itemView = getView().findViewById(R.id.share_to_whatsapp);
        itemView.setVisibility(View.VISIBLE);
        TextView title = itemView.findViewById(R.id.title_text);
        TextView desc = itemView.findViewById(R.id.desc);
        ImageView icon = itemView.findViewById(R.id.title_image);
        loadWhatsappIcon(icon);
        title.setText(R.string.forward_method_whatsapp);
        desc.setText(R.string.contact_add_whatsapp_content);
        itemView.setOnClickListener(v -> onWhatsappClicked(v));
    }

    /**
     * As with the other entries, this logs an /InviteFriend click in addition to the /AddFriend
     * path logged inside shareToWhatsapp.
     */
    private void onWhatsappClicked(View view) {
        shareToWhatsapp();
        Tracker.clickVe(PathBuilder.createFrom("/InviteFriend")
                .append("/Whatsapp")
                .append("/0")
                .build());
    }

    private void loadWhatsappIcon(ImageView view) {
        ImageLoader2.with(this)
                .load(Integer.valueOf(R.drawable.whatsapp))
                .into(view);
    }

    /**
     * Only onFinished of a TaskCallback2 is used. It builds and shows a confirmation dialog with
     * the invite text, and does nothing if the fragment has lost its activity by then. Confirm
     * starts BluetoothHelper with request code 4097 and logs /Bluetooth/Ok. Cancel logs
     * /Bluetooth/Cancel. Showing the dialog logs its own popup path.
     */
    public void showBluetoothInvite() {
        TaskRunner.execute(new TaskRunner.TaskCallback2() {
            @Override
            public void onFinished(Exception error) {
                Bundle bundle = new Bundle();
                if (getActivity() == null) {
                    return;
                }

                bundle.putString("content", getActivity().getString(R.string.invite_bluetooth_message));
                CommonDialogFragment fragment = new CommonDialogFragment();
                fragment.setButtonListener(new CommonDialogFragment.DialogButtonListener() {
                    @Override
                    public void onConfirm() {
                        try {
                            // The result for 4097 comes back through onActivityResult.
                            BluetoothHelper.start(getActivity(), 4097);
                            Tracker.clickPopup(PathBuilder.createFrom("/Bluetooth").append("/Ok").build(), "/0");
                        } catch (Exception e) {
                            Logger.error("ContactAddFragment", e);
                        }
                    }

                    @Override
                    public void onCancel2() {
                        Tracker.clickPopup(PathBuilder.createFrom("/Bluetooth").append("/Cancel").build(), "/0");
                    }
                });
                fragment.setArguments(bundle);
                fragment.show(getActivity().getSupportFragmentManager(), "bluetooth");
                Tracker.clickPopup(PathBuilder.createFrom("/Bluetooth").append("/0").append("/0").build());
            }
        });
    }


    /**
     * The portal parameter is added only when getPortal returns non-null; otherwise the show event
     * carries an empty map.
     */
    private void trackPortal() {
        String portal = getPortal();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (portal != null) {
            params.put("portal", portal);
        }
        Tracker.showVe(PathBuilder.createFrom("/InviteFriend")
                .append("/0")
                .append("/0")
                .build(), null, params);
    }

    @Override
    public String getTitle() {
        // Matches the root segment of this screen's /AddFriend click paths.
        return "/AddFriend";
    }
}
