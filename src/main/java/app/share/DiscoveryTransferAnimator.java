package app.share;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The transfer entry of the sessions screen: its badge shows how many transfers are running
 * (99+ past 99) and blinks when one starts; downloads asked for from a post list start here too.
 */
public class DiscoveryTransferAnimator {

    private static final int MAX_SHOWN = 99;
    private static final long BLINK_MS = 300L;
    private static final int BLINK_TIMES = 3;

    private final Activity activity;
    private final ViewGroup root;
    private final TextView hintView;
    private final View transferView;
    private final DiscoveryCache transfers;
    private ObjectAnimator blink;

    public DiscoveryTransferAnimator(Activity activity, ViewGroup root, TextView hintView, View transferView,
                                     DiscoveryCache transfers) {
        this.activity = activity;
        this.root = root;
        this.hintView = hintView;
        this.transferView = transferView;
        this.transfers = transfers;
    }

    public void setUnreadCount(int count) {
        if (hintView == null) {
            return;
        }
        if (count <= 0) {
            hintView.setVisibility(View.GONE);
            return;
        }
        hintView.setText(count > MAX_SHOWN ? MAX_SHOWN + "+" : String.valueOf(count));
        hintView.setVisibility(View.VISIBLE);
    }

    /**
     * Blinks the badge (or the transfer entry when no badge is shown) a few times.
     */
    public void startBadgeBlink() {
        View target = hintView != null && hintView.getVisibility() == View.VISIBLE ? hintView : transferView;
        if (target == null) {
            return;
        }
        if (blink != null) {
            blink.cancel();
        }
        blink = ObjectAnimator.ofFloat(target, View.ALPHA, 1f, 0.2f, 1f);
        blink.setDuration(BLINK_MS);
        blink.setRepeatCount(BLINK_TIMES - 1);
        blink.setRepeatMode(ValueAnimator.RESTART);
        blink.start();
    }

    /**
     * Downloads the post's file (the user confirms first); the badge blinks once it starts.
     */
    public void requestDownload(Post post, Object source) {
        if (activity == null || post == null) {
            return;
        }
        DownloadHelper.downloadFile(activity, post, new DownloadHelper.OnDownloadClickListener() {
            @Override
            public void clickDownload() {
                if (root != null) {
                    root.post(new Runnable() {
                        @Override
                        public void run() {
                            setUnreadCount(transfers == null ? 0 : transfers.size());
                            startBadgeBlink();
                        }
                    });
                }
            }
        });
    }
}
