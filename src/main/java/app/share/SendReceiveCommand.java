package app.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.meldalia.imt.share.ShareActivity;

/**
 * The two entries of a phone to phone share, send and receive: each click opens the share screen
 * in its mode, tagged with the portal it came from.
 */
public class SendReceiveCommand {

    public static final String EXTRA_PORTAL = "portal";
    public static final String EXTRA_MODE = "share_mode";
    public static final String EXTRA_AUTO_START = "auto_start";
    public static final String MODE_SEND = "send";
    public static final String MODE_RECEIVE = "receive";

    private final Context context;
    private final String portal;
    private final boolean autoStart;

    /**
     * @param autoStart whether the share screen goes on without asking (from a notification or a
     *                  link) rather than waiting for the user
     */
    public SendReceiveCommand(Context context, String portal, boolean autoStart) {
        this.context = context;
        this.portal = portal;
        this.autoStart = autoStart;
    }

    public View.OnClickListener getSendClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(MODE_SEND);
            }
        };
    }

    public View.OnClickListener getReceiveClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(MODE_RECEIVE);
            }
        };
    }

    private void open(String mode) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra(EXTRA_MODE, mode);
        intent.putExtra(EXTRA_PORTAL, portal);
        intent.putExtra(EXTRA_AUTO_START, autoStart);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
