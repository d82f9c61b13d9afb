package app.share;

import android.content.Context;

/**
 * Runs the operation named by a key on a received app: it hands the APK the transfer saved to the
 * system installer and reports the outcome to the listener (errorCode 0 when the installer
 * opened). With retryOnFail a failure asks the caller to retry (code 1); without it the failure
 * is final (code 0).
 */
public final class ActionDispatcher {

    private static final ActionDispatcher INSTANCE = new ActionDispatcher();

    private ActionDispatcher() {
    }

    public static ActionDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatch(final String key, final TransferItem item, final AppItem appItem,
                         final OperationHandler.Listener listener, final boolean retryOnFail) {
        final Context context = AppContext.get();
        final String path = item.getTask().getSavePath();
        TaskRunner.run(new TaskRunner.TaskCallback2() {
            @Override
            public void onFinish(Exception e) {
                if (listener != null) {
                    listener.onOperation(item);
                }
                boolean opened = AppInstaller.install(context, appItem, path, "dispatch_" + key);
                if (listener == null) {
                    return;
                }
                int code = !opened && retryOnFail ? 1 : 0;
                listener.onOperation(code, key, opened ? 0 : 1, item, appItem, new OperationInfo(key, appItem));
            }
        });
    }
}
