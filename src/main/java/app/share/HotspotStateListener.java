/*
 * Single callback that receives a hotspot state and a requested enable flag.
 */
package app.share;

public interface HotspotStateListener {
    void setEnabled(HotspotState currentState, boolean enable);
}
