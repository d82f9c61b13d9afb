package app.share;

/**
 * Kinds of app groups in the share picker.
 */
public final class AppCategory {
    private AppCategory() {
    }

    /** A group's app kind; the value is what the group stores as its app type. */
    public enum Kind {
        APP(1), GAME(2), NATIVE_APP(3), WIDGET(4);

        private final int value;

        Kind(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
