package app.share;

import android.content.Intent;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.meldalia.imt.others.dev.ProductSettingsActivity;
import com.meldalia.imt.others.dev.websocket.WSDevInfoActivity;

public class LinkClickMovementMethod extends LinkMovementMethod {
    public static boolean handleUrlClick(TextView widget, String url, ChatMessage message) {
        Logger.info("Widget.ClickableMovementMethod", "handlerUrl " + url);
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.startsWith("page://")) {
            if (url.contains("websocket_monitor")) {
                Intent intent = new Intent(widget.getContext(), WSDevInfoActivity.class);
                // The monitor screen is opened for the message's session, so the message argument
                // must be non-null on this path.
                intent.putExtra("user_id", message.getSessionId());
                intent.putExtra("session_type", message.getSessionType());
                widget.getContext().startActivity(intent);
            } else if (url.contains("running_mode_console")) {
                Intent intent = new Intent(widget.getContext(), ProductSettingsActivity.class);
                widget.getContext().startActivity(intent);
            }
        } else if (url.startsWith("action://")) {
            if (url.contains("send_sys_push")) {
            } else if (url.contains("send_operation_msg")) {
            }
        } else {
            return false;
        }
        return true;
    }
}
