package app.share;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.blizchat.R;

import java.util.List;

/**
 * Shows the available share targets in a grid on a translucent theme and reports the outcome
 * through ShareDialogListener.
 */
public class ShareDialogFragment extends BaseDialogFragment2 {
    /** The Context in which the ShareDialogFragment is running */
    private Context hostActivity;

    /** The ShareContent2 we will share */
    private ShareContent2 shareContent;

    /** The GridView for target list */
    private GridView gridView;

    /** The ShareDialog callback */
    private ShareDialogListener listener;

    /** The callback fired when a share target was selected */
    private ShareContent2.ShareCallback channelCallback = new ShareContent2.ShareCallback() {
        @Override
        public void onShared(String socialName) {
            // socialName is the name the chosen target passes on, such as "email".
            dismiss();
            if(listener != null){
                listener.onChannelSelected(socialName);
            }
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);
        // initViews passes this to getTargets. If it were null there, the targets would be left
        // without content.
        shareContent = new ShareContent2(this.getArguments(), channelCallback);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.socialshare_dialog_fragment, container, false);

        // Assigned before initViews, which uses it to build the target list and the adapter.
        hostActivity = getActivity();
        initViews(view);
        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Cancel and a mask tap both report onDismiss; choosing a target reports onChannelSelected
        // instead.
        if(listener != null){
            listener.onDismiss();
        }
    }

    /**
     * Create the UI
     */
    private void initViews(View view){
        gridView = (GridView) view.findViewById(R.id.gridview);

        List<ListItem2> targets = ShareTargets.getTargets(hostActivity, shareContent);
        ShareGridAdapter adapter = new ShareGridAdapter(hostActivity, targets);
        gridView.setAdapter(adapter);
        gridView.setSelector(R.drawable.widget_sharedialog_item_bg);

        // a tap outside the content closes the dialog
        view.findViewById(R.id.mask).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(listener != null){
                    listener.onDismiss();
                }
            }
        });
        // swallow taps on the content so they don't reach the mask
        view.findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}
