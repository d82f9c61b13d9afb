/*
 * Adds nothing to ControlSource; ControlDownloader implements it.
 */
package app.share;

public interface DownloadController extends ControlSource {
}
