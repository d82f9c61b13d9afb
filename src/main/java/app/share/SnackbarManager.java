/*
 * Manages snackbar-style messages through two record slots, current and next, each holding its
 * callback weakly. scheduleTimeout posts a delayed message on the main looper. Its handler calls
 * onTimeout, which asks the owner to dismiss, and the owner's later onDismissed call clears
 * current and promotes next. Public methods synchronize on lock because timeout messages arrive on
 * the main thread.
 */
package app.share;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

// Tracks one current and one next record; a record is dismissed when its timeout expires.
public class SnackbarManager {
    private final Object lock = new Object();
    private final Handler handler;
    private static SnackbarManager instance;

    private Record current;
    private Record next;

    public static SnackbarManager getInstance() {
        if (instance == null) {
            instance = new SnackbarManager();
        }
        return instance;
    }

    private SnackbarManager() {
        // Message code 0 carries the Record as obj. Any other code is left unhandled by returning
        // false.
        this.handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case 0:
                        onTimeout((Record) message.obj);
                        return true;
                }
                return false;
            }
        });
    }

    public interface Callback {
        void onShown();
        void onDismissed(int event);
    }

    static class Record {
        /**
         * Held weakly so the manager does not keep a caller alive. Once the reference is cleared,
         * matches fails.
         */
        WeakReference<Callback> callback;
        int duration;
        boolean paused;

        boolean matches(Callback callback) {
            // Compares by identity with the referenced callback. A null argument never matches.
            return ( callback != null && this.callback.get() == callback);
        }
    }

    public void dismiss( Callback callback, int event) {
        synchronized ( lock) {
            if ( isCurrent( callback)) {
                // Dismissing only notifies the owner. The record stays in its slot until that
                // owner calls onDismissed.
                dismissRecord( current, event);
            } else if ( isNext( callback)) {
                dismissRecord( next, event);
            }
        }
    }

    public void onDismissed( Callback callback) {
        synchronized ( lock) {
            if ( isCurrent( callback)) {
                // Only the owner of the current record can clear the slot, and promotion of next
                // happens only here.
                current = null;
                if ( next != null) {
                    showNext();
                }
            }
        }
    }

    public void scheduleTimeout( Callback callback) {
        synchronized ( lock) {
            if ( isCurrent( callback)) {
                scheduleRecord( current);
            }
        }
    }

    public void pauseTimeout( Callback callback) {
        synchronized ( lock) {
            if ( isCurrent( callback) && !current.paused) {
                current.paused = true;
                // Messages use the record as their token, so removing by token cancels only this
                // record's pending timeout.
                handler.removeCallbacksAndMessages( current);
            }
        }
    }

    public void resumeTimeout( Callback callback) {
        synchronized ( lock) {
            if ( isCurrent( callback) &&  current.paused) {
                current.paused = false;
                scheduleRecord( current);
            }
        }
    }

    public boolean isShowing(Callback callback) {
        synchronized (lock) {
            return isCurrent(callback) || isNext(callback);
        }
    }

    private void showNext() {
        if ( next != null) {
            current = next;
            next = null;

            // If the promoted record's callback has already been collected, current is left null
            // instead of being shown.
            Callback callback = current.callback.get();
            if ( callback != null) {
                callback.onShown();
            } else {
                // Don't keep a reference to an empty callback
                current = null;
            }
        }
    }

    private boolean dismissRecord(Record record, int event) {
        Callback callback = record.callback.get();
        if (callback != null) {
            // Pending timeouts are removed first, so a later timer cannot dismiss the same record
            // a second time.
            handler.removeCallbacksAndMessages( record);
            callback.onDismissed(event);
            return true;
        }
        return false;
    }

    private boolean isCurrent(Callback callback) {
        return current != null && current.matches(callback);
    }

    private boolean isNext(Callback callback) {
        return next != null && next.matches( callback);
    }

    private void scheduleRecord( Record record) {
        if ( record.duration == -2) {
            // A duration of -2 never times out
            return;
        }

        int durationMs = 2750;
        // A positive duration is used as milliseconds: 4000 waits 4000 ms, -1 waits 1500 ms, and 0
        // or any other negative value except -2 falls back to 2750 ms.
        if (record.duration > 0) {
            durationMs = record.duration;
        } else if (record.duration == -1) {
            durationMs = 1500;
        }
        // Clearing earlier messages for this record makes rescheduling restart the countdown
        // instead of adding a second timer.
        handler.removeCallbacksAndMessages( record);
        handler.sendMessageDelayed( Message.obtain( handler, 0, record), durationMs);
    }

    void onTimeout( Record record) {
        synchronized ( lock) {
            // A timeout for a record that is no longer in either slot is dropped.
            if ( current == record || next == record) {
                dismissRecord( record, 2);
            }
        }
    }
}
