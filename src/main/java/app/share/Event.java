package app.share;

import java.io.Serializable;

/**
 * Marked interface for event.
 *
 */
public interface Event extends Serializable {
}
