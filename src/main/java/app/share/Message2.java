/*
 * Marker type for everything carried by the buses and handler registries.
 */
package app.share;

import java.io.Serializable;

public interface Message2 extends Serializable {
}
