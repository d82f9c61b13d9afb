/*
 * Asks the user to accept or reject a joining user described by an AppConfig. setPendingJoin must
 * be called before the view is created, and show posts a 25-second timeout that rejects
 * automatically. Accept, reject, timeout, cancel and onStop each report to the JoinResultListener
 * only while pendingJoin is set and then clear it, so later paths don't notify again.
 */
package app.share;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import android.support.v4.app.FragmentManager;

public class UserJoinDialog extends CancelableDialogFragment {
    /**
     * Both callbacks get the AppConfig passed to setPendingJoin.
     */
    public static interface JoinResultListener
    {
        void onAccept(AppConfig conf);
        void onReject(AppConfig conf);
    }
    /**
     * Shared by every instance; removeCallbacks with this instance's timeoutTask touches only its
     * own timeout.
     */
    private static Handler handler=new Handler();
    /**
     * Read without a null check in onCreateView, so it must be set before the view is created.
     */
    private AppConfig pendingJoin;
    // Closes the dialog and rejects the pending user once the timeout expires.
    private Runnable timeoutTask = new Runnable() {
        public void run() {
            // The dismiss goes through the activity's UI thread; with no activity only the
            // rejection is sent.
            if(getActivity()!=null)
           getActivity().runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   dismiss();
               }
           });
            if(pendingJoin != null)
                notifyReject(pendingJoin);
            pendingJoin=null;
        }
    };
    private JoinResultListener listener;
    /**
     * Replaces any earlier listener; with null, results are dropped silently.
     */
    public void setDismissListener(JoinResultListener listener)
    {
        this.listener=listener;
    }
    public void notifyAccept(AppConfig conf)
    {
        if(listener != null)
            listener.onAccept(conf);
    }

    public void notifyReject(AppConfig conf)
    {
        if(listener != null)
            listener.onReject(conf);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.share_discover_accept_user, container, false);
        ImageView icon = (ImageView) v.findViewById(R.id.user_icon);
        IconLoader.load(getActivity(), pendingJoin, icon);
        TextView msg = (TextView) v.findViewById(R.id.user_msg);
        msg.setText(getResources().getString(R.string.share_user_titlebar_newuser_join_info, this.pendingJoin.userName));

        v.findViewById(R.id.accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelled first so the timeout cannot reject after a click.
                handler.removeCallbacks(timeoutTask);
                dismiss();
                if(pendingJoin!=null)
                    notifyAccept(pendingJoin);
                pendingJoin=null;
            }
        });
        v.findViewById(R.id.reject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.removeCallbacks(timeoutTask);
                dismiss();
                if(pendingJoin!=null)
                    notifyReject(pendingJoin);
                pendingJoin=null;
            }
        });

        return v;
    }
    @Override
    public void show(FragmentManager manager, String tag) {
        handler.removeCallbacks(timeoutTask);
        // 25000 ms is 25 s; the earlier task is removed, so showing again restarts the full
        // countdown.
        handler.postDelayed(this.timeoutTask,25000L);
        super.show(manager, tag);
    }

    @Override
    public void onStop() {
        // Leaving the screen counts as a rejection; dismissAllowingStateLoss avoids failing when
        // state is already saved.
        handler.removeCallbacks(timeoutTask);
        if (getDialog() != null) {
            dismissAllowingStateLoss();
        }
        if(pendingJoin!=null)
            notifyReject(pendingJoin);
        pendingJoin=null;
        super.onStop();
    }
    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling with back or outside touch also counts as a rejection.
        super.onCancel(dialog);
        if(pendingJoin!=null)
            notifyReject(pendingJoin);
        pendingJoin=null;
    }

    public final void setPendingJoin(AppConfig conf)
    {
        pendingJoin=conf;
    }
}
