/*
 * Holds one private thread-safe boolean flag that starts out false.
 */
package app.share;

import java.util.concurrent.atomic.AtomicBoolean;

public class AtomicFlagHolder {

    private final AtomicBoolean ready = new AtomicBoolean(false);
}
