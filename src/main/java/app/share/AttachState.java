/*
 * Keeps a transfer's state code, stop reason, error code and byte counts, serialized by Gson under
 * the annotated keys, while speed and timer are transient and stay out. The predicates and name
 * helpers interpret the integer codes, and toString joins them into a one-line summary.
 */
package app.share;

import com.google.gson.annotations.SerializedName;

public final class AttachState extends BaseModel {

    @SerializedName("state")
    public int state;
    @SerializedName("reason")
    public int reason;
    @SerializedName("error")
    public int error;
    @SerializedName("total")
    public long total;
    @SerializedName("transed")
    public long transferred;
    public transient long speed;
    public transient SpeedTimer timer;

    public AttachState() {

    }

    public AttachState(int state, int reason, int error, long total, long transferred) {
        this.state = state;
        this.reason = reason;
        this.error = error;
        this.total = total;
        this.transferred = transferred;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    /**
     * Samples speed only in state 3 (Running) and only with a timer attached; otherwise speed
     * keeps its last value.
     */
    public final void updateSpeed() {
        if (state != 3) {
            return;
        }
        if (timer == null) {
            return;
        }
        speed = timer.sample(System.currentTimeMillis());
    }

    /**
     * Codes 1, 2, 3 and 256 count as active; 4, 5 and 257 do not.
     */
    public boolean isActive() {
        return state == 1
                || state == 2
                || state == 3
                || state == 256;
    }

    public boolean isFailed() {
        return state == 5
                && reason == 4;
    }

    public boolean isStoppedManually() {
        return state == 5
                && reason == 3;
    }

    /**
     * Every code except 0 counts as started, including 5.
     */
    public boolean isStarted() {
        return state != 0;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{ state = ").append(stateName(state));
        // Example: state 5, reason 4, error 12 and 300 of 1000 bytes gives "{ state = Stopped,
        // reason = Failed, error = 12, bytes = 300/1000 }".
        if (state == 5) {
            sb.append(", reason = ").append(reasonName(reason));
            if (reason == 4) {
                sb.append(", error = ").append(error);
            }
        }
        sb.append(", bytes = ").append(transferred).append("/").append(total).append(" }");
        return sb.toString();
    }

    public static String stateName(int state) {
        switch (state) {
            case 0:
                return "Created";
            case 1:
                return "Waiting";
            case 2:
                return "Starting";
            case 3:
                return "Running";
            case 4:
                return "Stopping";
            case 5:
                return "Stopped";
            case 256:
                return "UI_Start";
            case 257:
                return "UI_Stop";
            default:
                return "INVALID";
        }
    }

    public static String reasonName(int reason) {
        switch (reason) {
            case 5:
                return "Stopped_Manually";
            case 0:
                return "Idle";
            case 3:
                return "Completed";
            case 4:
                return "Failed";
        }
        // Unlisted reasons come back as their decimal text, so 7 gives "7".
        return String.valueOf(reason);
    }
}
