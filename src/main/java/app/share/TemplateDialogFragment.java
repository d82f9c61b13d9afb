/*
 * Builds a dialog fragment from a template. onCreate loads a DialogArgs from the fragment
 * arguments, and onCreateView then inflates the subclass's layout and binds title, message and
 * buttons into it. Each binder looks up a fixed view id and returns quietly when the layout lacks
 * it, so a layout may omit any part. Button taps go through onConfirmClick and onCancelClick.
 * Subclasses change behavior by overriding those methods and bindViews, because onCreate and
 * onCreateView are final.
 */
package app.share;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blizchat.R;

public abstract class TemplateDialogFragment extends BaseDialogFragment2 {

    protected DialogArgs args;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadArgs();
    }

    /**
     * The binders read fields of args, so callers must supply an arguments Bundle before the
     * fragment is created.
     */
    protected void loadArgs() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        this.args = DialogArgs.fromBundle(bundle);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        bindViews(view);

        return view;
    }

    protected void bindViews(View view) {
        bindTitle(view);
        bindMessage(view);
        bindButtons(view);
    }

    protected abstract int getLayoutResId();

    /**
     * An empty title hides the view instead of showing a blank line.
     */
    private void bindTitle(View view) {
        View titleView = view.findViewById(R.id.title_text);
        if (titleView == null) {
            return;
        }

        if (!TextUtils.isEmpty(args.title)) {
            ((TextView) titleView).setText(args.title);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * The message passes through ColorTextUtil.toHtml and then Html.fromHtml. If either throws,
     * msg stays empty and the view is hidden, just as for an empty message.
     */
    protected void bindMessage(View view) {
        View msgView = view.findViewById(R.id.msg_view);
        if (msgView == null) {
            return;
        }
        CharSequence msg = "";
        try {
            msg = Html.fromHtml(ColorTextUtil.toHtml(args.message));
        } catch (Exception ignored) {

        }
        if (TextUtils.isEmpty(msg)) {
            msgView.setVisibility(View.GONE);
        } else {
            ((TextView) msgView).setText(msg);
        }
    }

    protected void bindButtons(View view) {
        bindConfirmButton(view);
        bindCancelButton(view);
    }

    /**
     * An empty confirmText keeps the label from the layout, and the click always goes to
     * onConfirmClick.
     */
    private void bindConfirmButton(View view) {
        View confirmButton = view.findViewById(R.id.quit_ok);
        if (confirmButton == null) {
            return;
        }
        if (!TextUtils.isEmpty(args.confirmText)) {
            ((TextView) confirmButton).setText(args.confirmText);
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClick();
            }
        });
    }

    /**
     * When showCancel is false, the button is hidden and gets no click listener.
     */
    private void bindCancelButton(View view) {
        View cancelButton = view.findViewById(R.id.quit_cancel);
        if (cancelButton == null) {
            return;
        }
        if (!args.showCancel) {
            cancelButton.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(args.cancelText)) {
                ((TextView) cancelButton).setText(args.cancelText);
            }
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCancelClick();
                }
            });
        }
    }

    /**
     * Dismisses first and then tells the ButtonListener, and subclasses may override this to add
     * steps between the two.
     */
    protected void onConfirmClick() {
        dismiss();

        confirm();
    }

    protected void onCancelClick() {
        dismiss();
        notifyCancelled();
    }
}
