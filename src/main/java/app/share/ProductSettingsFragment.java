/*
 * Shows developer switches and device identifiers. setupSwitches binds switches for debug logging,
 * account switching, server port, video play and video background colour, and each except the port
 * one is loaded from and saved to a preference. The port row only appears on the dev server.
 * loadDebugInfo then fills three text rows with the messaging token, the signing key hash and a
 * device id. Each row copies its text to the clipboard on a long press through the shared
 * longClickListener.
 */
package app.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.blizchat.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.meldalia.imt.widget.SlipButton;

import java.security.MessageDigest;

public class ProductSettingsFragment extends BaseFragment {
    /**
     * Shared by the three info rows. copyToClipboard returns true only for a TextView, which
     * consumes the long press.
     */
    private View.OnLongClickListener longClickListener = view ->  copyToClipboard(view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root element's layout params are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.product_settings_fragment, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupSwitches(view);
        loadDebugInfo(view);
    }

    private void setupSwitches(View view) {
        SlipButton debugSwitch = (SlipButton) view.findViewById(R.id.debug_switch_button);
        debugSwitch.setChecked(AppPrefs.isOpenDebug());
        debugSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(View v, boolean checkState) {
                Logger.debug("Product", "msgSwitch change = " + checkState);
                // The logger level is 2 while the switch is on and 6 while it is off. The account
                // and video switches reapply the level from the debug preference.
                Logger.setLevel(checkState ? 2 : 6);
                AppPrefs.setOpenDebug(checkState);
            }
        });

        SlipButton accountsSwitch = (SlipButton) view.findViewById(R.id.accounts_switch_button);
        accountsSwitch.setChecked(AppPrefs.isAllowSwitchAccount());
        accountsSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(View v, boolean checkState) {
                Logger.debug("Product", "account change = " + checkState);
                Logger.setLevel(AppPrefs.isOpenDebug() ? 2 : 6);
                AppPrefs.setAllowSwitchAccount(checkState);
            }
        });

        SlipButton portSwitch = (SlipButton) view.findViewById(R.id.port_switch);
        final TextView portText = (TextView) view.findViewById(R.id.port);
        // The port toggle exists only against the dev server. Elsewhere its row (with its label)
        // and the port text are hidden.
        if (!BuildEnv.isDevServer()) {
            ((View) portSwitch.getParent()).setVisibility(View.GONE);
            portText.setVisibility(View.GONE);
        } else {
            // The switch shows checked, labelled prod, when the debug port is off, and unchecked,
            // labelled dev, when it is on. A change relabels from the new state.
            boolean checkState = !BuildEnv.isDebugPortEnabled();
            portText.setText(checkState ? "prod" : "dev");
            portSwitch.setChecked(checkState);
            portSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
                @Override
                public void onChanged(View v, boolean checkState) {
                    portText.setText(checkState ? "prod" : "dev");
                    BuildEnv.isDebugPortDefault();
                }
            });
        }

        SlipButton videoPlaySwitch = (SlipButton) view.findViewById(R.id.video_play_switch);
        videoPlaySwitch.setChecked(AppPrefs.isVideoPlaySwitch());
        videoPlaySwitch.setOnChangedListener((v, checkState) -> onVideoPlayChanged(v, checkState));

        SlipButton videoBgColorSwitch = (SlipButton) view.findViewById(R.id.video_bg_change_color);
        videoBgColorSwitch.setChecked(AppPrefs.isChangeVideoBgColor());
        // The background colour switch is handled by onAccountChanged, which saves the colour
        // preference.
        videoBgColorSwitch.setOnChangedListener((v, checkState) -> onAccountChanged(v, checkState));
    }

    private static void onVideoPlayChanged(View v, boolean checkState) {
        Logger.debug("Product", "video play switch = " + checkState);
        Logger.setLevel(AppPrefs.isOpenDebug() ? 2 : 6);
        AppPrefs.setVideoPlaySwitch(checkState);
    }

    private static void onAccountChanged(View v, boolean checkState) {
        Logger.debug("Product", "account change = " + checkState);
        Logger.setLevel(AppPrefs.isOpenDebug() ? 2 : 6);

        AppPrefs.setChangeVideoBgColor(checkState);
    }

    /**
     * Computes the signing key hash. The first signature of this package is hashed with the SHA
     * digest and Base64 encoded with DEFAULT flags, which ends the text with a newline. Any
     * failure, including a missing activity, is logged and the empty string is returned. The
     * result is also empty when there are no signatures.
     */
    public String popFromStack() {
        String key = "";
        try {
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures.length > 0) {
                Signature signature = signatures[0];
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                key = android.util.Base64.encodeToString(md.digest(), android.util.Base64.DEFAULT);

                Logger.error("Product", "key========" + key);
            }

        } catch (Exception e) {
            Logger.error("Product", e.toString());
        }
        return key;
    }

    private void loadDebugInfo(final View rootView) {
        // Only onFinished is overridden, and the rows are filled there. The token is read twice,
        // once for the log and once for the text, and a null token shows as "(null)".
        TaskRunner.execute(new TaskRunner.TaskCallback2() {

            @Override
            public void onFinished(Exception e) {
                TextView tokenView = (TextView) rootView.findViewById(R.id.gcm_token);
                Logger.debug("Product", "token = " + FirebaseInstanceId.getInstance().getToken());
                tokenView.setText("GCM Token: (" + FirebaseInstanceId.getInstance().getToken() + ")");
                tokenView.setClickable(true);
                tokenView.setOnLongClickListener(longClickListener);

                TextView keyHashView = (TextView) rootView.findViewById(R.id.key_hash);
                keyHashView.setText("Key Hash: " + popFromStack());
                keyHashView.setClickable(true);
                keyHashView.setOnLongClickListener(longClickListener);

                TextView beylaIdView = (TextView) rootView.findViewById(R.id.beyla_id);
                beylaIdView.setText("Beyla ID: " + DeviceInfo.getDeviceId(getContext()));
                beylaIdView.setClickable(true);
                beylaIdView.setOnLongClickListener(longClickListener);
            }
        });
    }

    /**
     * Copies the view's current text, label prefix included, under an empty clip label. A long
     * press on the key row copies "Key Hash: " plus the hash. Any other view type returns false,
     * leaving the press unconsumed.
     */
    private boolean copyToClipboard(View view) {
        if (view instanceof TextView) {
            ClipData clipData = ClipData.newPlainText("", ((TextView) view).getText().toString());
            ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setPrimaryClip(clipData);
            ToastUtils.show("copy to clip board!", Toast.LENGTH_SHORT);
            return true;
        }
        return false;
    }
}
