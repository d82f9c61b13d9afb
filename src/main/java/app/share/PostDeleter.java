/*
 * Wraps post deletion and reporting behind server calls and dialogs, reporting outcomes through
 * ActionCallback. deleteMessage calls the batch delete API directly. confirmDelete shows a
 * confirmation dialog, and on confirm, only for the user's own post, calls ApiFacade.pinUser and
 * then lowers the cached post count. confirmReport passes the report dialog's choice straight to
 * the callback.
 */
package app.share;

import android.os.Bundle;

import com.blizchat.R;
import android.support.v4.app.FragmentManager;

public class PostDeleter {

    /**
     * onDeleted is called by deleteMessage, onResult by confirmDelete, and onReported by
     * confirmReport.
     */
    interface ActionCallback {
        void onResult(boolean succeeded);
        void onDeleted(boolean succeeded);
        void onReported(boolean handled);
    }

    public static class ActionCallbackAdapter implements ActionCallback {
        @Override
        public void onDeleted(boolean succeeded) {
        }

        @Override
        public void onResult(boolean succeeded) {
        }

        @Override
        public void onReported(boolean handled) {
        }
    }

    /**
     * Sends a one-element id array. Success or any error becomes onDeleted(true) or
     * onDeleted(false), and the error code and reason are not passed on.
     */
    public static void deleteMessage(final Post message, final ActionCallback callback) {
        ApiFacade.deleteBatch(new long[]{message.postId}, new Callback() {
            @Override
            public void onResult(Object data) {
                callback.onDeleted(true);
            }

            @Override
            public void onError(int code, int reason) {
                callback.onDeleted(false);
            }
        });
    }

    public static void confirmDelete(final Post entry, FragmentManager fragmentManager, final ActionCallback callback) {
        final ConfirmDialogFragment2 confirmDialog = new ConfirmDialogFragment2();
        confirmDialog.setButtonListener(new BaseDialogFragment2.ButtonListener() {
            @Override
            public void onConfirm() {
                // Only the author may delete the post.
                if (entry.user.uuid != AccountManager.getInstance().getUid()) {
                    // For a post by another user, the dialog stays open and no callback is made.
                    return;
                }
                ApiFacade.pinUser(entry.postId, new Callback() {
                    @Override
                    public void onResult(Object data) {
                        TaskRunner.execute(new TaskRunner.TaskCallback() {
                            @Override
                            public void onComplete(Exception e) {
                                // The caller hears of success before the stored account's post
                                // count is lowered by one.
                                callback.onResult(true);
                                UserProfile userInfo = AccountManager.getInstance().getAccount();
                                userInfo.postCount -= 1;
                                AccountManager.getInstance().setAccount(userInfo);
                            }
                        });
                    }

                    @Override
                    public void onError(int code, int reason) {
                        callback.onResult(false);
                    }
                });
            }

            @Override
            public void onCancelled() {
                confirmDialog.dismiss();
            }
        });
        // The dialog reads its message and button labels from the "msg", "ok_button" and
        // "cancel_button" arguments.
        Bundle bundle = new Bundle();
        bundle.putString("msg", AppContext.get().getString(R.string.delete_item_title));
        bundle.putString("ok_button", AppContext.get().getString(R.string.common_operate_delete_caps));
        bundle.putString("cancel_button", AppContext.get().getString(R.string.common_operate_cancel_caps));
        confirmDialog.setArguments(bundle);
        confirmDialog.show(fragmentManager, "");
    }

    public static void confirmReport(final Post entry, FragmentManager fragmentManager, final ActionCallback callback) {
        final ReportDialog reportDialog = new ReportDialog(entry.postId);
        reportDialog.setButtonListener(new BaseDialogFragment2.ButtonListener() {
            @Override
            public void onConfirm() {
                callback.onReported(true);
                reportDialog.dismiss();
            }

            @Override
            public void onCancelled() {
                callback.onReported(false);
                reportDialog.dismiss();
            }
        });
        reportDialog.show(fragmentManager, "report");
    }
}
