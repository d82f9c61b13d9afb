package app.share;

/**
 * A source of control-channel work (ControlDownloader): it is started and stopped by its owner.
 */
public interface ControlSource {

    void start();

    void stop();
}
