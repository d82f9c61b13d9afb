package app.share;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.blizchat.R;

/**
 * Base presenter of a PresenterDialogFragment: reads the builder's arguments into config, binds
 * the title, message and the two buttons (title_text, msg_view, quit_ok, quit_cancel) and calls
 * the listeners a DialogBuilderBase set on it.
 */
public abstract class PresenterBase implements DialogPresenter {
    protected BaseDialogFragment fragment;
    protected Context context;
    protected Bundle arguments;
    protected Config config;

    private DialogCallbacks.ActionListener okListener;
    private DialogCallbacks.DismissListener cancelListener;
    private DialogCallbacks.DismissListener dismissListener;

    /**
     * What the builder put in the arguments bundle.
     */
    public static class Config {
        public String title;
        public String message;
        public CharSequence richMessage;
        public String okText;
        public String cancelText;
        public boolean showCancel;
        public int layoutId;
        public boolean showCheckbox;
        public int checkboxImageRes;
        public String checkboxText;

        static Config fromBundle(Bundle bundle) {
            Config config = new Config();
            config.title = bundle.getString("title");
            config.message = bundle.getString("msg");
            config.richMessage = bundle.getCharSequence("rich_msg");
            config.okText = bundle.getString("ok_button");
            config.cancelText = bundle.getString("cancel_button");
            config.showCancel = bundle.getBoolean("show_cancel", true);
            config.layoutId = bundle.getInt("layout", -1);
            config.showCheckbox = bundle.getBoolean("show_checkbox", false);
            config.checkboxImageRes = bundle.getInt("checkbox_img_res", -1);
            config.checkboxText = bundle.getString("checkbox_text");
            return config;
        }
    }

    void setOkListener(DialogCallbacks.ActionListener listener) {
        this.okListener = listener;
    }

    void setCancelListener(DialogCallbacks.DismissListener listener) {
        this.cancelListener = listener;
    }

    void setDismissListener(DialogCallbacks.DismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public void onAttach(BaseDialogFragment dialogFragment, Context context, Bundle arguments) {
        this.fragment = dialogFragment;
        this.context = context;
        this.arguments = arguments != null ? arguments : new Bundle();
        this.config = Config.fromBundle(this.arguments);
    }

    @Override
    public void onViewCreated(View view) {
        bindTitle(view);
        bindMessage(view);
        bindButtons(view);
    }

    protected void bindTitle(View view) {
        View titleView = view.findViewById(R.id.title_text);
        if (titleView == null) {
            return;
        }
        // An empty title hides the title view.
        if (!TextUtils.isEmpty(config.title)) {
            ((TextView) titleView).setText(config.title);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    protected void bindMessage(View view) {
        View msgView = view.findViewById(R.id.msg_view);
        if (msgView == null) {
            return;
        }
        if (TextUtils.isEmpty(config.message)) {
            msgView.setVisibility(View.GONE);
        } else {
            ((TextView) msgView).setText(config.message);
        }
    }

    protected void bindButtons(View view) {
        View okButton = view.findViewById(R.id.quit_ok);
        if (okButton != null) {
            if (!TextUtils.isEmpty(config.okText)) {
                ((TextView) okButton).setText(config.okText);
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPositiveClick();
                }
            });
        }
        View cancelButton = view.findViewById(R.id.quit_cancel);
        if (cancelButton != null) {
            if (!config.showCancel) {
                cancelButton.setVisibility(View.GONE);
                return;
            }
            if (!TextUtils.isEmpty(config.cancelText)) {
                ((TextView) cancelButton).setText(config.cancelText);
            }
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNegativeClick();
                }
            });
        }
    }

    /**
     * Closes the dialog, then runs the ok listener.
     */
    protected void onPositiveClick() {
        fragment.dismiss();
        if (okListener != null) {
            okListener.onAction();
        }
    }

    /**
     * Closes the dialog, then tells the cancel listener.
     */
    protected void onNegativeClick() {
        fragment.dismiss();
        if (cancelListener != null) {
            cancelListener.onDismiss();
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (cancelListener != null) {
            cancelListener.onDismiss();
        }
    }

    @Override
    public boolean onBackKey() {
        return false;
    }
}
