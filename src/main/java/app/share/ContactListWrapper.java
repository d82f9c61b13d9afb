package app.share;

import android.widget.FrameLayout;
import com.bumptech.glide.RequestManager;

/**
 * FrameLayout that keeps a request manager and a change listener. release() unregisters that
 * listener from BadgeManager.
 */
public class ContactListWrapper extends FrameLayout {
        private RequestManager requestManager;

        private BadgeManager.ChangeListener listener;

        protected ContactListWrapper() {
        super(null);
    }

        public void setRequestManager(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

        public void release() {
        BadgeManager.getInstance().removeListener(listener);
    }
}
