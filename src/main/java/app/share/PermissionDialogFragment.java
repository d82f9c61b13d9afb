/*
 * Permission explanation dialog built from a list of PermissionType values. The builder passes the
 * types and a bluetooth-only flag to its presenter and makes the dialog non-cancelable by default.
 * The presenter picks the header image, message and button text from the types and adds one
 * icon-and-text row per type. The button runs the positive click, and the bluetooth-only flag adds
 * a remember-choice checkbox that is stored in preferences.
 */
package app.share;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blizchat.R;

import java.util.HashMap;
import java.util.Map;

public class PermissionDialogFragment extends PresenterDialogFragment <PermissionDialogFragment.PermissionDialogBuilder, PermissionDialogFragment.PermissionDialogPresenter>  {



    public static PermissionDialogBuilder create() {
        return new PermissionDialogBuilder(PermissionDialogFragment.class);
    }

    public enum PermissionType {
        STORAGE("storage"),
        LOCATION("location"),
        BT("bt"),
        SETTING("setting"),
        RECORD("record"),
        MODIFY_SYSTEM_SETTING("modify_system_setting");

        /**
         * Maps each string value back to its type. It is filled in the static block because an
         * enum constructor cannot use the enum's static fields, and the block runs after every
         * constant exists.
         */
        private static final Map<String, PermissionType> valueMap =
                new HashMap<String, PermissionType>();

        static {
            PermissionType[] permissions = values();
            for (PermissionType type : permissions) {
                valueMap.put(type.value, type);
            }
        }

        private String value;

        PermissionType(String value) {
            this.value = value;
        }
    }

    public static class PermissionDialogPresenter extends PresenterBase {
        protected PermissionType[] types;
        /**
         * When true, a tap on the dim area outside the content panel dismisses the dialog.
         */
        private boolean confirmOnClick = false;
        private boolean bluetoothOnly = false;

        public void setTypes(PermissionType[] types) {
            this.types = types;
        }

        public void setBluetoothOnly(boolean bluetoothOnly) {
            this.bluetoothOnly = bluetoothOnly;
        }

        @Override
        public void onViewCreated(View root) {
            // Null or empty types dismiss the dialog at once. The methods below read types[0] and
            // depend on there being at least one element.
            if (types == null || types.length == 0) {
                fragment.dismiss();
                return;
            }

            ImageView content_img = (ImageView) root.findViewById(R.id.content_img);
            ViewUtils.setImage(content_img, getImageRes());

            setupMessage(root);

            TextView btn = (TextView) root.findViewById(R.id.widget_button);
            btn.setText(getButtonText());
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPositiveClick();
                }
            });

            LinearLayout top_content = (LinearLayout) root.findViewById(R.id.container_view);
            setupItems(top_content);

            LinearLayout form = (LinearLayout) root.findViewById(R.id.dialog_content);
            // Setting a click listener, even a null one, makes the panel clickable. Taps on the
            // panel are therefore consumed, and only taps outside it reach the root listener.
            form.setOnClickListener(null);

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (confirmOnClick) {
                        fragment.dismiss();
                    }
                }
            });

            if (bluetoothOnly) {
                setupIgnoreCheckbox(root);
            }
        }

        private void setupIgnoreCheckbox(View root) {
            // The panel appears only while the ignore preference is false, and showing it ticks
            // the box and sets the preference to true at once. For example, on the first show the
            // preference is false, so the panel is shown and the preference becomes true. A tap
            // unticks the box and writes false, so the next dialog shows the panel again; leaving
            // it ticked hides the panel next time.
            boolean show = !GuidePrefs.getBoolean("ignore_bt_permission_dialog");
            if (!show) {
                return;
            }

            ViewStub stub = (ViewStub) root.findViewById(R.id.checkbox_stub);
            final View checkboxPanel = stub.inflate();

            final View checkbox = checkboxPanel.findViewById(R.id.checkbox);
            checkbox.setSelected(true);
            GuidePrefs.putBoolean("ignore_bt_permission_dialog", true);

            checkboxPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean selected = checkbox.isSelected();
                    checkbox.setSelected(!selected);
                    GuidePrefs.putBoolean("ignore_bt_permission_dialog", !selected);
                }
            });
        }

        protected int getButtonText() {
            // The bluetooth-only flag wins; otherwise the first type decides. For example,
            // [MODIFY_SYSTEM_SETTING, STORAGE] gives the OK text and [STORAGE] gives the authorize
            // text.
            if (bluetoothOnly) {
                return R.string.new_bluetooth_permission_dialog_button;
            }
            if (types.length < 1 || types[0] != PermissionType.MODIFY_SYSTEM_SETTING) {
                return R.string.string_authorize_now_caps;
            }
            return R.string.common_operate_ok;
        }

        private int getImageRes() {
            // Several types that include both BT and LOCATION give the combined image, and a
            // single type gives its own image. Anything else falls back to storage, so [STORAGE,
            // LOCATION] and [SETTING] both give the storage image.
            if (types.length > 1 && hasBluetoothAndLocation()) {
                return R.drawable.permission_top_bt_location_bg;
            }
            int res = R.drawable.permission_top_storage_bg;
            if (types.length == 1) {
                PermissionType type = types[0];
                switch (type) {
                    case MODIFY_SYSTEM_SETTING:
                        res = R.drawable.permission_top_write_system_setting_bg;
                        break;
                    case LOCATION:
                        res = R.drawable.permission_top_location_bg;
                        break;
                    case BT:
                        res = R.drawable.permission_top_bt_bg;
                        break;
                    case RECORD:
                        res = R.drawable.permission_top_record_bg;
                        break;
                }
            }
            return res;
        }

        private boolean hasBluetoothAndLocation() {
            boolean hasBt = false;
            boolean hasLocation = false;
            for (PermissionType type : types) {
                if (type == PermissionType.BT) {
                    hasBt = true;
                } else if (type == PermissionType.LOCATION) {
                    hasLocation = true;
                }
            }
            return hasBt && hasLocation;
        }

        private void setupMessage(View root) {
            TextView msgView = (TextView) root.findViewById(R.id.msg_view);
            msgView.setText(R.string.new_bluetooth_permission_dialog_msg_top);

            // 语音助手
            if (types.length == 1 && types[0].equals(PermissionType.RECORD)) {
                msgView.setText(R.string.speech_permission_title);
            }
        }

        private void setupItems(LinearLayout top_content) {
            // Rows follow the array order and repeat for duplicate types. SETTING has no case and
            // adds no row.
            for (PermissionType type : types) {
                switch (type) {
                    case LOCATION:
                        addItem(top_content, R.drawable.permission_location_icon, R.string.new_bluetooth_permission_dialog_msg_second);
                        break;
                    case STORAGE:
                        addItem(top_content, R.drawable.premission_storage_icon, R.string.permission_storage_content);
                        break;
                    case BT:
                        addItem(top_content, R.drawable.permission_bluetooth_icon, R.string.new_bluetooth_permission_dialog_msg_first);
                        break;
                    case MODIFY_SYSTEM_SETTING:
                        addItem(top_content, R.drawable.permission_modify_system_setting_icon, R.string.permission_write_set_describe);
                        break;
                    case RECORD:
                        addItem(top_content, R.drawable.permission_record_icon, R.string.speech_permission_content);
                        break;
                }
            }
        }

        private void addItem(LinearLayout top_content, int res, int resid) {
            // The item is inflated without a parent, so its root's layout_ attributes are dropped
            // and addView gives it the container's default parameters.
            View itemView = View.inflate(context, R.layout.widget_permission_dialog_item_view, null);
            top_content.addView(itemView);

            ImageView img = (ImageView) itemView.findViewById(R.id.permission_item_icon);
            img.setImageResource(res);

            TextView text = (TextView) itemView.findViewById(R.id.permission_item_text);
            text.setText(resid);
        }

        @Override
        public int getLayoutId() {
            return R.layout.widget_dialog_image_content_layout;
        }
    }

    public static class PermissionDialogBuilder extends DialogBuilderBase<PermissionDialogFragment.PermissionDialogBuilder> {

        /**
         * Created with the builder, so each builder carries its own presenter, which
         * PresenterDialogFragment.init reads through getPresenter.
         */
        PermissionDialogPresenter presenter = new PermissionDialogPresenter();

        public PermissionDialogBuilder(Class dialogCls) {
            super(dialogCls);
            // Set in the constructor, so non-cancelable is the default before any caller setter
            // runs.
            setCancelable(false);
        }

        @Override
        public PresenterBase getPresenter() {
            return presenter;
        }

        public PermissionDialogBuilder setTypes(PermissionType[] types) {
            presenter.setTypes(types);
            return this;
        }

        public PermissionDialogBuilder setCheckbox(boolean show) {
            // The flag also switches the button to the bluetooth text, not just the checkbox.
            presenter.setBluetoothOnly(show);
            return this;
        }
    }
}
