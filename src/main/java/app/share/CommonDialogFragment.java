/*
 * Confirmation dialog fragment. onCreate reads the text arguments and switches to a translucent,
 * full-screen, no-title style, and onViewCreated binds those texts to the inflated layout. The
 * button mode decides whether the cancel button stays visible. Both buttons dismiss the dialog
 * first and then report to the optional listener, and a cancel by back press or outside touch
 * reports onCancel2 as well.
 */
package app.share;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.blizchat.R;

/**
 * Dialog built from the "title", "content", "ok_text" and "cancel_text" arguments. setButtonMode
 * must be called before the view is created. Without a listener, a button press or cancel only
 * dismisses the dialog.
 */
public class CommonDialogFragment extends BaseDialogFragment2
{
    /**
     * ONEBUTTON hides the cancel button; TWOBUTTON keeps both buttons visible.
     */
    public enum ButtonMode {ONEBUTTON, TWOBUTTON}

    private String title;
    private String content;
    private String okText;
    private String cancelText;

    /**
     * Two buttons are shown when setButtonMode is never called.
     */
    private ButtonMode buttonMode = ButtonMode.TWOBUTTON;

    private TextView titleText;
    private TextView contentText;
    private FrameLayout customView;
    private TextView okButton;
    private TextView cancelButton;

    private DialogButtonListener callback;

    private boolean autoDismiss = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // With no arguments every text stays null and setStyle is skipped, so the dialog keeps its
        // default style, hides title and content, and buttons keep their layout labels.
        if (args == null)
        {
            return;
        }
        title = args.getString("title");
        content = args.getString("content");
        okText = args.getString("ok_text");
        cancelText = args.getString("cancel_text");
        setStyle(STYLE_NO_TITLE,
            android.R.style.Theme_Translucent); // go full screen and no title
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.common_dialog_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
        if (callback != null)
        {
            // A back press or outside touch is reported exactly like the cancel button, so the
            // listener cannot tell the two apart.
            callback.onCancel2();
        }
    }

    public void setButtonListener(DialogButtonListener listener)
    {
        callback = listener;
    }

    public void setButtonMode(ButtonMode mode)
    {
        buttonMode = mode;
    }

    private void initViews(View view)
    {
        titleText = (TextView)view.findViewById(R.id.title_text);
        contentText = (TextView)view.findViewById(R.id.content);
        customView = (FrameLayout)view.findViewById(R.id.custom_view);
        okButton = (TextView)view.findViewById(R.id.quit_ok);
        cancelButton = (TextView)view.findViewById(R.id.quit_cancel);
        // TextUtils.isEmpty covers both null and "", and either one removes the title view from
        // the layout.
        if (TextUtils.isEmpty(title))
        {
            titleText.setVisibility(View.GONE);
        }
        else
        {
            titleText.setText(title);
        }
        if (TextUtils.isEmpty(content))
        {
            contentText.setVisibility(View.GONE);
        }
        else
        {
            // Content is parsed as HTML, so tags such as <b> render as markup, and literal '<' or
            // '&' characters are interpreted rather than shown as typed.
            contentText.setText(Html.fromHtml(content));
        }
        switch (buttonMode)
        {
            case ONEBUTTON:
                // An empty okText keeps the label defined in the layout.
                if (!TextUtils.isEmpty(okText))
                {
                    okButton.setText(okText);
                }
                // The cancel listener is still attached below, but the hidden button cannot be
                // pressed.
                cancelButton.setVisibility(View.GONE);
                break;
            case TWOBUTTON:
                if (!TextUtils.isEmpty(okText))
                {
                    okButton.setText(okText);
                }
                if (!TextUtils.isEmpty(cancelText))
                {
                    cancelButton.setText(cancelText);
                }
                break;
        }
        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // dismiss() does not go through onCancel, so each button reports to the listener
                // once, from its own handler only.
                dismiss();
                if (callback != null)
                {
                    callback.onConfirm();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
                if (callback != null)
                {
                    callback.onCancel2();
                }
            }
        });
    }

    /**
     * onConfirm is for the ok button; onCancel2 is for the cancel button and for any dialog
     * cancel.
     */
    public interface DialogButtonListener
    {
        void onConfirm();
        void onCancel2();
    }
}
