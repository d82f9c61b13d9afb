/*
 * Holds the fixed identity of one transfer exchange: its id, the peer device, the direction and
 * the wall-clock time it was created.
 */
package app.share;

/**
 * One exchange with a peer: the records sent or received together, under one id.
 */
public class TransSession {

    private final String id;
    private final String deviceId;
    private final DownloadItem.Direction direction;
    private final long startTime;

    public TransSession(String id, String deviceId, DownloadItem.Direction direction) {
        this.id = id;
        this.deviceId = deviceId;
        this.direction = direction;
        this.startTime = System.currentTimeMillis();
    }

    public String getId() {
        return id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public DownloadItem.Direction getDirection() {
        return direction;
    }

    public long getStartTime() {
        return startTime;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hashCode depend on id alone. Two sessions with the same id but a different
        // device or direction therefore count as one, for example in a HashSet.
        return o instanceof TransSession && id != null && id.equals(((TransSession) o).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "TransSession[" + id + ", " + direction + ", " + deviceId + "]";
    }
}
