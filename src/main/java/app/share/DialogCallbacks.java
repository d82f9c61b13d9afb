package app.share;

/**
 * Holds the one-method listener interfaces that the dialog classes and builders accept.
 */
public class DialogCallbacks {

    public interface DismissListener {
        public void onDismiss();
    }

    public interface ActionListener {
        public void onAction();
    }

    public interface StringListener {
        public void onString(String action);
    }

    public interface ValueListener<T> {
        public void onValue(T value);
    }

    public interface ConfirmListener {
        /**
         * checked is the checkbox state, and positive is true for the positive button.
         */
        void onResult(boolean checked, boolean positive);
    }

}
