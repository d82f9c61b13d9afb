package app.share;

/**
 * How a LocationClient follows the location: once (stops after the first fix) or continuously.
 */
public class LocationOption {
    private boolean onceLocation = true;

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }
}
