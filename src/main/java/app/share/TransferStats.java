package app.share;

/**
 * Names of the events of a transfer that are reported to the stats.
 */
public final class TransferStats {

    private TransferStats() {
    }

    public static final class Event {

        private Event() {
        }

        /**
         * Where in the transfer the event happened.
         */
        public enum Stage {
            /** The local server sent a file to a peer. */
            ServletSend
        }
    }
}
