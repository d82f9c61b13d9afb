/*
 * Maps each control command to a fixed integer code used on the wire, grouped by range: playback 0
 * to 12, library actions 50 to 55, permits 70 to 71, cursor 100 to 102.
 */
package app.share;

import android.util.SparseArray;

public enum ControlCommand {
    PLAY(0),
    PLAY_LIST(1),
    PAUSE(2),
    RESUME(3),
    STOP(4),
    NEXT(5),
    PREVIOUS(6),
    MOVE(7),
    SAVE(8),
    PLAY_LIST_DATA(9),
    PRE_PLAY(10),
    SAVE_RESULT(11),
    REMOVE(12),

    ADD_TO_LIBRARY(50),
    REMOVE_FROM_LIBRARY(51),
    ADD_TO_FAVORITE(52),
    REMOVE_FROM_FAVORITE(53),
    ADD_TO_SHARED(54),
    REMOVE_FROM_SHARED(55),

    REQUEST_PERMIT(70),
    RESPOND_PERMIT(71),

    CURSOR_SHOW(100),
    CURSOR_HIDE(101),
    CURSOR_MOVE(102);

    private int code;

    /**
     * Filled once at class load from every constant, so fromCode is a single lookup.
     */
    private static SparseArray<ControlCommand> valueMap = new SparseArray<>();
    static {
        for (ControlCommand c : ControlCommand.values()) {
            valueMap.put(c.code, c);
        }
    }

    ControlCommand(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns null for any code no constant carries, for example 13 or 49.
     */
    public static ControlCommand fromCode(int code) {
        return valueMap.get(code);
    }
}
