/*
 * Presenter for the confirm dialog: it picks the layout, binds either a plain or a rich message,
 * can add a toggle checkbox, and reports the checkbox state together with which button was pressed
 * to the confirm listener. onViewCreated must run once per view, because both optional parts
 * inflate ViewStubs and a ViewStub cannot be inflated twice.
 */
package app.share;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;

public class ConfirmDialogPresenter extends PresenterBase {

    /**
     * Toggled by each checkbox tap and starts false, so a dialog closed without touching the
     * checkbox reports false.
     */
    private boolean checked = false;
    private DialogCallbacks.ConfirmListener listener;
    private TextView msgView;

    public void setConfirmListener(DialogCallbacks.ConfirmListener listener) {
        this.listener = listener;
    }

    public void notifyResult(boolean checked, boolean positive) {
        if (listener != null) {
            listener.onResult(checked, positive);
        }
    }


    @Override
    public int getLayoutId() {
        // A layoutId of -1 means no custom layout, so the default confirm layout is used. A null
        // config also gives the default.
        if (config != null && config.layoutId != -1) {
            return config.layoutId;
        }
        return R.layout.widget_confirm_dialog_fragment;
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        setupMessage(view);
        setupCheckbox(view);
    }

    protected void setupMessage(View view) {
        // A non-empty rich message replaces the plain one: the plain view is hidden and msgView
        // stays unset.
        if (TextUtils.isEmpty(config.richMessage)) {
            msgView = (TextView) view.findViewById(R.id.msg_view);
            super.bindMessage(view);
        } else {
            setupRichMessage(view);
        }
    }

    private void setupRichMessage(View view) {
        View messageView = view.findViewById(R.id.msg_view);
        if (messageView != null) {
            messageView.setVisibility(View.GONE);
        }
        ViewStub stub = (ViewStub) view.findViewById(R.id.rich_msg_view_stub);
        View inflated = stub.inflate();

        TextView textView = (TextView) inflated.findViewById(R.id.rich_msg_view);
        textView.setText(config.richMessage);
    }

    //当点击确定 或 取消 回调一个参数（checkbox状态）
    @Override
    protected void onPositiveClick() {
        // The listener hears the result before the base click handling runs.
        notifyResult(checked, true);
        super.onPositiveClick();
    }

    @Override
    protected void onNegativeClick() {
        notifyResult(checked, false);
        super.onNegativeClick();
    }

    protected void setupCheckbox(View view) {
        if (!config.showCheckbox) return;
        ViewStub stub = (ViewStub) view.findViewById(R.id.checkbox_view_stub);
        View checkbox_view = stub.inflate();

        final ImageView checkImage = (ImageView) checkbox_view.findViewById(R.id.checkbox);
        // A value of -1 keeps the layout's checkbox image. In the same way, an empty checkboxText
        // keeps the layout's label.
        if (config.checkboxImageRes != -1) {
            ViewUtils.setImage(checkImage, config.checkboxImageRes);
        }

        TextView checkinfo = (TextView) checkbox_view.findViewById(R.id.checkinfo);

        if (!TextUtils.isEmpty(config.checkboxText)) {
            checkinfo.setText(config.checkboxText);
        }

        checkbox_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checked = !checked;
                checkImage.setSelected(checked);
            }
        });
    }

}
