package app.share;

import android.content.Context;
import android.support.v4.provider.FontRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * What {@link DeleteHelper#init} sets the emoji support up with: the font to ask the font provider
 * for, whether every emoji is replaced (not only the ones the system lacks), and the callbacks told
 * when the font has loaded or failed.
 */
public class EmojiFontConfig {
    private final Context context;
    private final FontRequest fontRequest;
    private final List<DeleteHelper.EmojiTask> initCallbacks = new ArrayList<DeleteHelper.EmojiTask>();
    private boolean replaceAll;

    public EmojiFontConfig(Context context, FontRequest fontRequest) {
        this.context = context.getApplicationContext();
        this.fontRequest = fontRequest;
    }

    public EmojiFontConfig setReplaceAll(boolean replaceAll) {
        this.replaceAll = replaceAll;
        return this;
    }

    public EmojiFontConfig registerInitCallback(DeleteHelper.EmojiTask callback) {
        if (callback != null) {
            initCallbacks.add(callback);
        }
        return this;
    }

    public Context getContext() {
        return context;
    }

    public FontRequest getFontRequest() {
        return fontRequest;
    }

    public boolean isReplaceAll() {
        return replaceAll;
    }

    public List<DeleteHelper.EmojiTask> getInitCallbacks() {
        return initCallbacks;
    }
}
