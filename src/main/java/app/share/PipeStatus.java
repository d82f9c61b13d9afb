/*
 * Names the four pipe connection states; toString gives the constant's name.
 */
package app.share;

public enum PipeStatus {
    CLOSED, CONNECTING, CONNECTED, ONLINE;

    @Override
    public String toString() {
        return super.toString();
    }
}
