/*
 * Dialog fragment asking the user to accept or reject an app request from a peer. onCreate reads
 * the icon, name, message and button labels from the fragment arguments, and onCreateView applies
 * them. Both buttons dismiss the dialog before reporting: accept calls notifyAction, while reject
 * and a cancel of the dialog both call notifyDismiss.
 */
package app.share;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;

public class PeerAppRequestDialog
        extends CancelableDialogFragment {
    private int iconRes = 0;
    private String title;
    private String message;
    /**
     * A null label leaves the layout's own button text in place; see onCreateView.
     */
    private String okText = null;
    private String cancelText = null;
    /**
     * Set in onCreateView; until then isAgreeEnabled reports false.
     */
    private TextView acceptView;

    /** The name of the app that the peer asks for, as the dialog was given it. */
    public String getApp() {
        return title;
    }

    /** Whether the agree button could be pressed. */
    public boolean isAgreeEnabled() {
        return acceptView != null && acceptView.isEnabled();
    }

    /** Its window is closed while the fragment is still attached, on its way out. */
    public boolean isDismissing() {
        return isAdded() && getDialog() != null && !getDialog().isShowing();
    }
    
    /**
     * Final, like the other overrides here, so subclasses cannot change how the arguments are read
     * or which callbacks fire.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments the method returns before setStyle. The no-title translucent style is
        // then not applied, and every field keeps its default: icon 0 and null texts.
        if (args == null) {
            return;
        }
        iconRes = args.getInt("icon");
        title = args.getString("name");
        message = args.getString("content");
        okText = args.getString("btn1");
        cancelText = args.getString("btn2");

        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.widget_peer_app_request_dialog_fragment, container, false);

        ImageView iconView = (ImageView) view.findViewById(R.id.user_icon);
        TextView nameView = (TextView) view.findViewById(R.id.user_name);
        TextView contentView = (TextView) view.findViewById(R.id.user_content);
        iconView.setImageDrawable(IconLoader.loadIcon(getContext(), iconRes));

        nameView.setText(title);
        contentView.setText(message);

        TextView acceptTV = (TextView) view.findViewById(R.id.quit_ok);
        acceptView = acceptTV;
        TextView rejectTV = (TextView) view.findViewById(R.id.quit_cancel);
        if (okText != null) {
            acceptTV.setText(okText);
        }
        if (cancelText != null) {
            rejectTV.setText(cancelText);
        }
        acceptTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss runs first, so the listener hears about the choice only after the dialog
                // has been asked to close.
                dismiss();
                notifyAction();
            }
        });
        rejectTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                notifyDismiss();
            }
        });

        return view;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        notifyDismiss();
    }
}
