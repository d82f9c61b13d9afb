package app.share;

import android.text.SpannableStringBuilder;

/**
 * The editable text of emoji-aware text fields. It exists so that the layout's change watcher
 * (the class passed to create) could be held back while emoji spans are replaced in a batch; the
 * emoji processor is a stand-in in this build (see DeleteHelper) and replaces nothing, so the
 * text notifies its watchers as a plain SpannableStringBuilder does.
 */
public final class WatcherSpannableBuilder extends SpannableStringBuilder {

    private WatcherSpannableBuilder(CharSequence text) {
        super(text);
    }

    public static WatcherSpannableBuilder create(Class<?> watcherClass, CharSequence text) {
        return new WatcherSpannableBuilder(text);
    }
}
