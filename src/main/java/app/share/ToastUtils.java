/*
 * Sends every toast request through one show method. That method drops null input, switches to the
 * application context and runs the toast on the main thread, either at once or through a Handler
 * post. The overloads that take a resource id or no context resolve the text or call
 * AppContext.get(), and they all end in that show method.
 */
package app.share;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

/**
 * Shows toasts from any thread (they are posted to the main Looper). A duration is either
 * Toast.LENGTH_SHORT / LENGTH_LONG or milliseconds; more than two seconds shows a long toast.
 */
public final class ToastUtils {

    /**
     * Built at class load on the main Looper, which Looper.getMainLooper returns from any thread,
     * so posts from background threads reach the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    /**
     * Example: 3000 or Toast.LENGTH_LONG gives a long toast, while 1500 or Toast.LENGTH_SHORT
     * gives a short one.
     */
    private static int length(int duration) {
        return duration == Toast.LENGTH_LONG || duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
    }

    private static void onMain(Runnable r) {
        // On the main thread the toast is shown at once, which keeps calls from the UI thread in
        // order; other threads post it instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    public static void show(final Context context, final CharSequence text, final int duration) {
        if (context == null || text == null) {
            return;
        }
        // Using the application context keeps the posted lambda from holding an Activity context.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        onMain(() -> Toast.makeText(app, text, length(duration)).show());
    }

    public static void show(Context context, int resId, int duration) {
        if (context == null) {
            return;
        }
        show(context, context.getText(resId), duration);
    }

    public static void show(CharSequence text, int duration) {
        // If AppContext.get() returns null, show returns without a toast.
        show(AppContext.get(), text, duration);
    }

    public static void show(int resId, int duration) {
        show(AppContext.get(), resId, duration);
    }

    public static void showText(CharSequence text, int duration) {
        show(text, duration);
    }

    public static void showToast(CharSequence text, int duration) {
        show(text, duration);
    }

    public static void showToast(int resId, int duration) {
        show(resId, duration);
    }

    public static void showToast(Context context, int resId, int duration) {
        show(context, resId, duration);
    }

    public static void showResource(int resId, int duration) {
        show(resId, duration);
    }

    public static void showForDuration(int resId, int duration) {
        show(resId, duration);
    }

    public static void showLongToast(int resId, int duration) {
        show(resId, duration);
    }

    public static void showShortToast(int resId, int duration) {
        show(resId, duration);
    }

    /** A toast with the given view as its content. */
    public static void showCustom(final View view, final int duration) {
        if (view == null) {
            return;
        }
        onMain(() -> {
            Toast toast = new Toast(view.getContext().getApplicationContext());
            toast.setView(view);
            toast.setDuration(length(duration));
            toast.show();
        });
    }
}
