package app.share;

import android.widget.FrameLayout;

/**
 * FrameLayout that keeps a request manager and a change listener. release() unregisters that
 * listener from ContactChangeNotifier.
 */
public class ContactListWrapper extends FrameLayout {
        private xw requestManager;

        private EventBus.ChangeListener listener;

        protected ContactListWrapper() {
        super(null);
    }

        public void setRequestManager(xw requestManager) {
        this.requestManager = requestManager;
    }

        public void release() {
        ContactChangeNotifier.getInstance().removeEventListener(listener);
    }
}
