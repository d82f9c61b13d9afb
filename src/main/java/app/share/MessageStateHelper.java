package app.share;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The on-screen state of messages, files and contacts that is not stored with them: whether an
 * item is selected (checked) in a list, whether a file is open in a detail screen, and whether a
 * message is the first unread one of its chat. Items are matched by equals, so the same message
 * loaded twice shares its state; an item that is no longer referenced drops out.
 */
public final class MessageStateHelper {

    private static final int SELECTED = 1;
    private static final int ACTIVE = 1 << 1;
    private static final int FIRST_UNREAD = 1 << 2;

    private static final Map<Object, Integer> states = new WeakHashMap<>();

    private MessageStateHelper() {
    }

    private static boolean has(Object item, int flag) {
        if (item == null) {
            return false;
        }
        synchronized (states) {
            Integer state = states.get(item);
            return state != null && (state & flag) != 0;
        }
    }

    private static void set(Object item, int flag, boolean on) {
        if (item == null) {
            return;
        }
        synchronized (states) {
            Integer old = states.get(item);
            int state = old == null ? 0 : old;
            state = on ? state | flag : state & ~flag;
            if (state == 0) {
                states.remove(item);
            } else {
                states.put(item, state);
            }
        }
    }

    public static boolean isSelected(Object item) {
        return has(item, SELECTED);
    }

    public static void setSelected(Object item, boolean selected) {
        set(item, SELECTED, selected);
    }

    public static boolean isChecked(Object item) {
        return has(item, SELECTED);
    }

    public static void setChecked(Object item, boolean checked) {
        set(item, SELECTED, checked);
    }

    /** The selection state that a list row shows. */
    public static boolean getState(Object item) {
        return has(item, SELECTED);
    }

    /** A picked contact may always be unpicked, whatever length limit applies to picking. */
    public static boolean canSkipLengthCheck(Object contact) {
        return has(contact, SELECTED);
    }

    /** A file is active while a detail screen shows it. */
    public static void setFileActive(Object file, boolean active) {
        set(file, ACTIVE, active);
    }

    public static boolean isFirstUnread(Object message) {
        return has(message, FIRST_UNREAD);
    }
}
