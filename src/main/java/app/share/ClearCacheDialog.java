/*
 * A confirm dialog that clears cached data. The confirm button starts clearCache, which shows a
 * loading dialog as a child of this one. It then runs the image loader's disk-cache clear and a
 * delete of the app cache directory in TaskRunner's doInBackground step. In onFinished it hides
 * the loader, shows a success toast if nothing failed, and dismisses. Cancel just dismisses.
 */
package app.share;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.blizchat.R;

public class ClearCacheDialog extends TemplateDialogFragment {
    private TextView messageView;
    private TextView titleView;
    /**
     * Set anew by showProgress on each confirm, and hideProgress dismisses the loader that was
     * made last.
     */
    private LoadingDialog progressDialog;
    private boolean isCleaning = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.clear_cache_dialog_layout;
    }

    @Override
    public void bindViews(View view) {
        bindConfirmButton(view);
        bindCancelButton(view);
        bindTitle(view);
    }

    private void bindTitle(View view) {
        titleView = (TextView) view.findViewById(R.id.title_text);
        titleView.setText(getResources().getString(R.string.settings_clear_cache));

        messageView = (TextView) view.findViewById(R.id.msg_view);
        messageView.setText(getResources().getString(R.string.settings_clear_cache_content));
    }

    private void clearCache() {
        showProgress();

        TaskRunner.execute(new TaskRunner.TaskCallback() {

            @Override
            public void doInBackground() {
                // Both deletions run in one task, so onFinished receives a single outcome for the
                // pair.
                ImageLoader2.get(AppContext.get()).clearDiskCache();
                FileUtils.delete(AppState.getCacheDir());
            }

            // Runs after the background work. It hides the loading dialog, shows the success
            // toast for 2000 ms when the work threw nothing and closes this dialog (which hosts
            // the loading one).
            @Override
            public void onFinished(Exception exception) {
                hideProgress();
                if (exception == null) {
                    ToastUtils.show(getActivity(), R.string.settings_clear_cache_success, 2000);
                }
                dismiss();
            }
        });
    }

    private void bindConfirmButton(View view) {
        TextView confirmButton = (TextView) view.findViewById(R.id.quit_ok);

        // A layout without the quit_ok view leaves the dialog with no confirm action, since no
        // listener is set.
        if (confirmButton == null) {
            return;
        }

        confirmButton.setText(getResources().getString(R.string.common_operate_ok_caps));

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCache();
            }
        });
    }

    private void bindCancelButton(View view) {
        TextView cannelButton = (TextView) view.findViewById(R.id.quit_cancel);

        // The same guard applies to the quit_cancel view.
        if (cannelButton == null) {
            return;
        }

        cannelButton.setText(getResources().getString(R.string.common_operate_cancel_caps));

        cannelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void showProgress() {
        // The loader gets its text through the message argument and is shown under the child
        // fragment manager, so it lives inside this dialog.
        progressDialog = new LoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putString("message", getString(R.string.login_please_wait_tips));
        progressDialog.setArguments(bundle);
        progressDialog.show(getChildFragmentManager(), "clear_cache");
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
