package app.share;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.blizchat.R;
import com.meldalia.imt.exolibrary.widget.PlayerControlView;

/**
 * Lock button at the left edge of a full-screen player. It comes and goes with the controls; a
 * tap locks the screen (the listener turns the controls off), a tap on the locked button or
 * unlock() unlocks it. While locked the button stays for the controls' timeout after each show.
 */
public class LockControlView extends FrameLayout implements PlayerControlView.AnimatorListener {

    /** Told when the screen locks or unlocks, and asked about the controls. */
    public interface LockListener {
        void onLock();

        void onUnlock();

        boolean isControllerVisible();

        long getControllerTimeoutMs();
    }

    private final ImageView lockButton;
    private LockListener listener;
    private boolean locked;

    private final Runnable hideAction = new Runnable() {
        @Override
        public void run() {
            // The controls may have come back meanwhile: the button then stays with them.
            if (listener == null || !listener.isControllerVisible()) {
                lockButton.setVisibility(GONE);
            }
        }
    };

    public LockControlView(Context context) {
        super(context);
        int padding = getResources().getDimensionPixelSize(R.dimen.common_10);
        lockButton = new ImageView(context);
        lockButton.setPadding(padding, padding, padding, padding);
        lockButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locked) {
                    unlock();
                } else {
                    lock();
                }
            }
        });
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.START | Gravity.CENTER_VERTICAL);
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.common_15);
        addView(lockButton, params);
        updateButton();
        lockButton.setVisibility(GONE);
    }

    public void setOnLockControlListener(LockListener listener) {
        this.listener = listener;
    }

    public boolean isLocked() {
        return locked;
    }

    public void lock() {
        if (locked) {
            return;
        }
        locked = true;
        updateButton();
        if (listener != null) {
            listener.onLock();
        }
        showButtonForTimeout();
    }

    public void unlock() {
        if (!locked) {
            return;
        }
        locked = false;
        updateButton();
        removeCallbacks(hideAction);
        lockButton.setVisibility(VISIBLE);
        if (listener != null) {
            listener.onUnlock();
        }
    }

    @Override
    public void onControllerShow() {
        removeCallbacks(hideAction);
        lockButton.setVisibility(VISIBLE);
    }

    @Override
    public void onControllerHide() {
        if (locked) {
            showButtonForTimeout();
        } else {
            removeCallbacks(hideAction);
            lockButton.setVisibility(GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(hideAction);
    }

    private void showButtonForTimeout() {
        removeCallbacks(hideAction);
        lockButton.setVisibility(VISIBLE);
        long timeoutMs = listener == null ? 0 : listener.getControllerTimeoutMs();
        if (timeoutMs > 0) {
            postDelayed(hideAction, timeoutMs);
        }
    }

    private void updateButton() {
        lockButton.setImageResource(locked ? android.R.drawable.ic_secure : android.R.drawable.ic_partial_secure);
    }
}
