/*
 * Describes one share target by its lookup key, title string, icon drawable and target app
 * package. share() hands the result of prepareShare(true) from the base class straight to
 * launchShare, using the stored context.
 */
package app.share;

import android.content.Context;

import com.blizchat.R;

public class FacebookShareMethod extends ShareMethod {

    public FacebookShareMethod(Context context, ShareContent content) {
        super(context, content);
    }

    @Override
    public void share() {
        launchShare(context, prepareShare(true));
    }

    @Override
    public void shareWithText() {
    }

    @Override
    public String getKey() {
        return "facebook";
    }

    @Override
    public int getTitleRes() {
        return R.string.socialshare_method_facebook;
    }

    @Override
    public int getIconRes() {
        return R.drawable.invite_icon_facebook;
    }

    @Override
    public String getPackageName() {
        return "com.facebook.katana";
    }
}
