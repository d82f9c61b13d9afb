package app.share;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.blizchat.R;

/**
 * Badge row whose count, time and visibility are stored per account uid through AppPrefs. That
 * lets them outlive the view.
 */
public class NotificationBadgeView extends FrameLayout {
    private TextView hintView;
    private TextView timeView;
    
    public NotificationBadgeView(Context context) {
        this(context, null);
    }
    
    public NotificationBadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public NotificationBadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.session_notification_item, this);
        hintView = (TextView) findViewById(R.id.hint);
        timeView = (TextView) findViewById(R.id.msg_time);
        boolean isShow = AppPrefs.isNotificationShow(AccountManager.getInstance().getUid(), getContext());
        long count = AppPrefs.getNotificationCount(AccountManager.getInstance().getUid(), getContext());
        long lastMsgTime = AppPrefs.getNotificationTime(AccountManager.getInstance().getUid(), getContext());
        // Set before updateView. A positive count then forces the view visible and stores show as
        // true.
        setVisibility(isShow ? VISIBLE : GONE);
        updateView(count, lastMsgTime);
    }

    public void refresh() {
        long count = AppPrefs.getNotificationCount(AccountManager.getInstance().getUid(), getContext());
        long lastMsgTime = AppPrefs.getNotificationTime(AccountManager.getInstance().getUid(), getContext());
        updateView(count, lastMsgTime);
        boolean isShow = AppPrefs.isNotificationShow(AccountManager.getInstance().getUid(), getContext());
        setVisibility(isShow ? VISIBLE : GONE);
    }

    public void addUnread(long increment, long lastMsgTime) {
        // Zero or negative increments change nothing.
        if (increment <= 0) return;
        // Adds to the stored count, not to the number on screen.
        long newCount = AppPrefs.getNotificationCount(AccountManager.getInstance().getUid(), getContext()) + increment;
        updateView(newCount, lastMsgTime);
        AppPrefs.setNotificationCount(AccountManager.getInstance().getUid(), getContext(), newCount);
        AppPrefs.setNotificationTime(AccountManager.getInstance().getUid(), getContext(), lastMsgTime);
    }

    public void clearUnread() {
        AppPrefs.setNotificationCount(AccountManager.getInstance().getUid(), getContext(), 0);
        AppPrefs.setNotificationTime(AccountManager.getInstance().getUid(), getContext(), 0);
        hintView.setVisibility(GONE);
        hintView.setText("");
    }

    public void hideBadge() {
        clearUnread();
        setVisibility(GONE);
        AppPrefs.setNotificationShow(AccountManager.getInstance().getUid(), getContext(), false);
    }

    public boolean isHidden() {
        return !AppPrefs.isNotificationShow(AccountManager.getInstance().getUid(), getContext());
    }

    private void updateView(long count, long lastMsgTime) {
        // A count of 0 or less leaves every view unchanged; clearing goes through clearUnread.
        if (count <= 0) return;
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            AppPrefs.setNotificationShow(AccountManager.getInstance().getUid(), getContext(), true);
        }
        if (hintView.getVisibility() != VISIBLE) {
            hintView.setVisibility(VISIBLE);
        }
        // Above 99 shows "...": 99 shows "99", 100 shows "...".
        hintView.setText(count > 99 ? "..." : count + "");
        // A time of 0 means none and shows blank.
        timeView.setText(lastMsgTime == 0 ? "" : SizeFormatter.formatDate(lastMsgTime));
    }
}
