/*
 * WhatsApp share target with key, title, icon and package values. share() launches
 * prepareShare(true), and shareWithText() sends the content's image URI together with a text built
 * from title and extra.
 */
package app.share;

import android.content.Context;

import com.blizchat.R;

/**
 * WhatsApp分享
 */
public class WhatsappShareMethod extends ShareMethod {

    public WhatsappShareMethod(Context context, ShareContent content) {
        super(context, content);
    }

    @Override
    public void share() {
        launchShare(context, prepareShare(true));
    }

    /**
     * With title Hi and extra abc the text is "Hi  abc". A null title gives "null  abc", and
     * content made by Builder passes a null image URI.
     */
    @Override
    public void shareWithText() {
        // 以空格分割标题和附加信息
        launchShareWithText(context, content.getImageUri(), content.getTitle() + "  " + content.extra);
    }

    @Override
    public String getKey() {
        return "whatsapp";
    }

    @Override
    public int getTitleRes() {
        return R.string.socialshare_method_whatsapp;
    }

    @Override
    public int getIconRes() {
        return R.drawable.invite_icon_whatsapp;
    }

    @Override
    public String getPackageName() {
        return "com.whatsapp";
    }
}
