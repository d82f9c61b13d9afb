/*
 * Shows a popup that asks for a device's password and offers a camera scan instead. The confirm
 * button is enabled only while the trimmed input has at least eight characters. Pressing it stores
 * the trimmed text on the device with the source tag "userinput" and calls onPasswordSubmitted.
 * The scan area calls onScanSucceeded once camera permission is held, requesting the permission
 * first if needed. Both actions hide the soft keyboard, and the taps and permission outcomes are
 * reported through Tracker.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.blizchat.R;

public class PasswordPopup extends BasePopup {

    private Device device;
    PasswordPopupListener listener;

    TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Checks the length of the trimmed text, matching what the confirm handler stores.
            boolean legalPassword = s.toString().trim().length() >= 8;
            // The watcher runs only when the text changes, so the button state before any typing
            // comes from the layout.
            findViewById(R.id.share_discover_password_confirm).setEnabled(legalPassword);
        }
    };

    public PasswordPopup(Context context, Device device, PasswordPopupListener listener) {
        super(context);
        // device must be non-null, because the confirm handler calls setPassword on it.
        this.device = device;
        this.listener = listener;
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.share_discover_page_password, this);
        setFullScreen(false);
        setBackCancel(true);
        // The back key closes the popup; taps outside it do not.
        setClickCancel(false);

        TextView tipText = (TextView) findViewById(R.id.share_discover_password_tip_text);
        tipText.setText(getResources().getString(R.string.share_discover_androido_connect_tip));

        findViewById(R.id.scan_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String scanScene = "/qrcode";
                String path = PathBuilder.createFrom("/ScanConnectPage").append("/DirectConnectFail")
                        .build();
                Tracker.clickPopup(path, null, scanScene, null);
                // If the permission is already held, the listener fires at once and no request is
                // made. The return keeps the request and the showPopup tracking below from
                // running.
                if (PermissionManager.getInstance().hasPermission(getContext(), "android.permission.CAMERA")) {
                    if (listener != null) {
                        listener.onScanSucceeded();
                    }
                    hideKeyboard();
                    return;
                }
                final String permissionPath = PathBuilder.create().append("/Radar")
                        .append("/PasswordPopup").append("/SysDialog").build();
                // The cast needs an Activity context; any other kind of Context throws
                // ClassCastException here.
                PermissionManager.getInstance().request((Activity) getContext(),
                        PermissionManager.CAMERA_PERMISSIONS,
                        new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                Logger.log("UI.PasswordPopup", "CAMERA_PERMISSION onGranted");
                                String scene = "permission_camera";
                                String action = "/ok";
                                if (listener != null) {
                                    listener.onScanSucceeded();
                                }
                                hideKeyboard();
                                Tracker.clickPopup(permissionPath, scene, action, null);
                            }

                            @Override
                            public void onDenied(String message) {
                                // A denial only records the cancel action. The listener is not
                                // called and the popup stays open.
                                Logger.log("UI.PasswordPopup", "CAMERA_PERMISSION onDenied");
                                String scene = "permission_camera";
                                String action = "/cancel";
                                Tracker.clickPopup(permissionPath, scene, action, null);
                            }
                        }
                );
                String scene = "permission_camera";
                // This is recorded on every path that requests the permission, before the click
                // handler returns.
                Tracker.showPopup(permissionPath, scene, null);
            }

        });

        EditText passwordText = (EditText) findViewById(R.id.share_discover_password_edit);
        passwordText.addTextChangedListener(passwordWatcher);
        findViewById(R.id.share_discover_password_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText passwordText = (EditText) findViewById(R.id.share_discover_password_edit);
                // The text is trimmed as in the watcher, so the stored password has the same
                // length the button check measured.
                String password = passwordText.getText().toString().trim();
                device.setPassword(password, "userinput");
                if (listener != null) {
                    listener.onPasswordSubmitted(device);
                }
                hideKeyboard();
                String path = PathBuilder.createFrom("/ScanConnectPage").append("/DirectConnectFail")
                        .build();
                Tracker.clickPopup(path, null, "/input", null);

            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Hides the keyboard whenever the popup is detached from its window, before the superclass
        // detaches it.
        hideKeyboard();
        super.onDetachedFromWindow();
    }

    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The isActive check guards the hide call. Any exception, such as a null service, is
            // swallowed, so hiding the keyboard cannot break a click or a detach.
            if (imm.isActive()) {
                View editText = findViewById(R.id.share_discover_password_edit);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public String getPopupId() {
        // A fixed id string for this popup type.
        return "password_popup";
    }

    public static interface PasswordPopupListener {
        void onPasswordSubmitted(Device device);

        void onScanSucceeded();

    }
}
