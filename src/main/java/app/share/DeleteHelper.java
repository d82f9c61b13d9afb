package app.share;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the emoji support (the app's embedded EmojiCompat). Its job is to download the
 * emoji font from the font provider named in the config and draw emoji with it; neither the
 * provider nor the emoji text processor is part of this build, so init ends in the failed load
 * state and tells every callback so, exactly as a device without the provider would. In that
 * state text is shown as the system draws it: processing and filtering hand text back as it
 * is, and deletion is left to the normal key handling.
 */
public final class DeleteHelper {

    public static final int LOAD_STATE_LOADING = 0;
    public static final int LOAD_STATE_SUCCEEDED = 1;
    public static final int LOAD_STATE_FAILED = 2;
    public static final int LOAD_STATE_DEFAULT = 3;

    /** Told once the emoji font has loaded, or that it failed. */
    public abstract static class EmojiTask {
        public void onInitialized() {
        }

        public void apply() {
        }

        public void refresh() {
        }

        public void onFailed(Throwable throwable) {
        }

        final void loaded() {
            onInitialized();
            apply();
            refresh();
        }
    }

    private static volatile DeleteHelper instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<EmojiTask> tasks = new ArrayList<>();
    private EmojiFontConfig config;
    private int loadState = LOAD_STATE_DEFAULT;
    private Throwable failure;

    private DeleteHelper(EmojiFontConfig config) {
        this.config = config;
        if (config != null) {
            tasks.addAll(config.getInitCallbacks());
        }
    }

    /** Sets the emoji support up once and starts loading the font. */
    public static DeleteHelper init(EmojiFontConfig config) {
        synchronized (DeleteHelper.class) {
            if (instance == null) {
                instance = new DeleteHelper(config);
                instance.load();
            } else if (instance.getLoadState() == LOAD_STATE_DEFAULT) {
                instance.adopt(config);
                instance.load();
            }
            return instance;
        }
    }

    private synchronized void adopt(EmojiFontConfig config) {
        this.config = config;
        if (config != null) {
            for (EmojiTask task : config.getInitCallbacks()) {
                if (!tasks.contains(task)) {
                    tasks.add(task);
                }
            }
        }
    }

    public static DeleteHelper get() {
        DeleteHelper helper = instance;
        if (helper == null) {
            synchronized (DeleteHelper.class) {
                if (instance == null) {
                    instance = new DeleteHelper(null);
                }
                helper = instance;
            }
        }
        return helper;
    }

    public static DeleteHelper getInstance() {
        return get();
    }

    private void load() {
        synchronized (this) {
            loadState = LOAD_STATE_LOADING;
        }
        String provider = config != null && config.getFontRequest() != null
                ? config.getFontRequest().getProviderAuthority() : null;
        fail(new IllegalStateException("emoji font from " + provider + " cannot be loaded in this build"));
    }

    private void fail(final Throwable error) {
        final List<EmojiTask> waiting;
        synchronized (this) {
            loadState = LOAD_STATE_FAILED;
            failure = error;
            waiting = new ArrayList<>(tasks);
            tasks.clear();
        }
        Logger.warn("DeleteHelper", "emoji support off: " + error.getMessage());
        mainHandler.post(() -> {
            for (EmojiTask task : waiting) {
                task.onFailed(error);
            }
        });
    }

    public synchronized int getLoadState() {
        return loadState;
    }

    public int getMode() {
        return getLoadState();
    }

    /** Queues a task for the end of loading; after loading it is told right away. */
    public void registerTask(final EmojiTask task) {
        if (task == null) {
            return;
        }
        final Throwable error;
        synchronized (this) {
            if (loadState == LOAD_STATE_LOADING || loadState == LOAD_STATE_DEFAULT) {
                if (!tasks.contains(task)) {
                    tasks.add(task);
                }
                return;
            }
            error = failure;
        }
        mainHandler.post(() -> {
            if (error != null) {
                task.onFailed(error);
            } else {
                task.loaded();
            }
        });
    }

    public void setTask(EmojiTask task) {
        registerTask(task);
    }

    /** The text with its emoji turned into spans: without the emoji font, the text as it is. */
    public CharSequence process(CharSequence text, int start, int end, int maxSpans, int spanFlags) {
        return text;
    }

    public CharSequence processAll(CharSequence text) {
        return text;
    }

    public CharSequence filterText(CharSequence text, int start, int end) {
        return text;
    }

    public CharSequence filterText(CharSequence text) {
        return text;
    }

    /** Emoji spans get no indicator background. */
    public boolean isEnabled() {
        return false;
    }

    public int getColor() {
        return Color.GREEN;
    }

    /** Tells the keyboard about the emoji support: only once the font has loaded. */
    public void updateEditorInfo(EditorInfo editorInfo) {
        if (getLoadState() != LOAD_STATE_SUCCEEDED || editorInfo == null) {
            return;
        }
        if (editorInfo.extras == null) {
            editorInfo.extras = new android.os.Bundle();
        }
        editorInfo.extras.putBoolean("android.support.text.emoji.emojiCompat_replaceAll",
                config != null && config.isReplaceAll());
    }

    /** Whether a backspace removed a whole emoji; with no emoji spans, never. */
    public static boolean handleDelete(Editable editable, int keyCode, KeyEvent event) {
        return false;
    }

    public static boolean handleDeleteSurroundingText(InputConnection connection, Editable editable,
                                                      int beforeLength, int afterLength, boolean inCodePoints) {
        return false;
    }
}
