/*
 * Plain mutable holder for a capture frame size, rate, bit rate and rotation.
 */
package app.share;

public class CameraSize {
    public int frameWidth;
    public int frameHeight;
    public int frameRate;
    public boolean enabled;
    public int bitRate;
    public int rotation;
}
