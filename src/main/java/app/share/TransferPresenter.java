package app.share;

import android.app.Activity;
import android.content.Context;
import android.os.StatFs;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.blizchat.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What the transfer page shows over its list: short messages at the bottom of the page, and the
 * resume of received records that stopped because the storage could not take them.
 */
public class TransferPresenter {

    private static final long MESSAGE_DURATION = 3000L;

    private FrameLayout root;
    private Activity activity;
    private TextView messageView;

    public void attachRoot(FrameLayout root) {
        this.root = root;
    }

    public void attachActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Back closes a message that is showing.
     */
    public boolean onKeyDown(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK && messageView != null) {
            hideMessage();
            return true;
        }
        return false;
    }

    public void showMessage(String text) {
        if (root == null || activity == null || activity.isFinishing() || text == null) {
            return;
        }
        hideMessage();
        final TextView view = new TextView(root.getContext());
        view.setText(text);
        int padding = (int) (12 * root.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        root.addView(view, params);
        messageView = view;
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (messageView == view) {
                    hideMessage();
                }
            }
        }, MESSAGE_DURATION);
    }

    private void hideMessage() {
        if (messageView != null && root != null) {
            root.removeView(messageView);
        }
        messageView = null;
    }

    /**
     * Puts back in the queue the records whose peer is still connected, once the storage has room
     * for what is left of them. The callback hears the records put back (isSend true), or that
     * the storage still has no room (isSend false).
     */
    public void resumeTransfer(final Context context, final List<DownloadItem> records, final ResumeTask.Callback callback) {
        TaskRunner.run(new TaskRunner.TaskCallback() {
            final List<DownloadItem> resumed = new ArrayList<DownloadItem>();
            String storagePath;
            boolean hasRoom;

            @Override
            public void execute() {
                storagePath = AppState.getInstance().getStoragePath();
                long needed = 0;
                List<DownloadItem> connected = new ArrayList<DownloadItem>();
                for (DownloadItem record : records) {
                    if (PeerConfigLoader.isConnected(record.getDeviceId())) {
                        connected.add(record);
                        needed += Math.max(0, record.getSize() - record.getProcessedBytes());
                    }
                }
                hasRoom = availableBytes(storagePath) > needed;
                if (!hasRoom) {
                    return;
                }
                for (DownloadItem record : connected) {
                    record.setError(null);
                    record.setState(DownloadItem.TaskState.WAITING);
                    resumed.add(record);
                }
            }

            @Override
            public void callback(Exception e) {
                if (callback == null) {
                    return;
                }
                boolean ok = e == null && hasRoom && !resumed.isEmpty();
                String text = ok
                        ? context.getString(R.string.share_session_trans_switch_storage_auto, storagePath)
                        : context.getString(R.string.permission_storage_content);
                callback.onResult(text, resumed, ok);
            }
        });
    }

    private static long availableBytes(String path) {
        try {
            File dir = new File(path);
            while (dir != null && !dir.exists()) {
                dir = dir.getParentFile();
            }
            if (dir == null) {
                return 0;
            }
            StatFs stat = new StatFs(dir.getPath());
            return stat.getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }
}
