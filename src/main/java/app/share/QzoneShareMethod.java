/*
 * Before launching, the Qzone share target tags the message with its own fixed suffix when the
 * message contains the share link, then passes prepareShare(false) to launchShare.
 */
package app.share;

import android.content.Context;

import com.blizchat.R;

/**
 * QQ空间分享
 */
public class QzoneShareMethod extends ShareMethod {

    public QzoneShareMethod(Context context, ShareContent content) {
        super(context, content);
    }

    @Override
    public void share() {
        // The suffix goes on the end of the whole message and stays on the shared ShareContent, so
        // each further share() call appends another copy.
        if (content.message.contains(content.link)) {
            content.message += "?ch=ZKJ";
        }
        launchShare(context, prepareShare(false));
    }

    @Override
    public void shareWithText() {
    }

    @Override
    public String getKey() {
        return "qzone";
    }

    @Override
    public int getTitleRes() {
        return R.string.socialshare_method_qzone;
    }

    @Override
    public int getIconRes() {
        return R.drawable.invite_icon_qzone;
    }

    @Override
    public String getPackageName() {
        return "com.qzone";
    }
}
