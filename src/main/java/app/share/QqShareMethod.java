/*
 * Before launching, the QQ share target tags the message with a fixed suffix when the message
 * contains the share link, then passes prepareShare(false) to launchShare.
 */
package app.share;

import android.content.Context;

import com.blizchat.R;

/**
 * QQ分享
 */
public class QqShareMethod extends ShareMethod {

    public QqShareMethod(Context context, ShareContent content) {
        super(context, content);
    }

    @Override
    public void share() {
        // The suffix goes on the end of the whole message, not directly after the link. The edit
        // stays on the shared ShareContent, so a second share() appends it again.
        if (content.message.contains(content.link)) {
            content.message += "?ch=ZQQ";
        }
        launchShare(context, prepareShare(false));
    }

    @Override
    public void shareWithText() {
    }

    @Override
    public String getKey() {
        return "qq";
    }

    @Override
    public int getTitleRes() {
        return R.string.socialshare_method_qq;
    }

    @Override
    public int getIconRes() {
        return R.drawable.invite_icon_qq;
    }

    @Override
    public String getPackageName() {
        return "com.tencent.mobileqq";
    }
}
