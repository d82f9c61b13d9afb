/*
 * Event receiver contract; BaseEventActivity calls a fragment's handle only after its canHandle
 * returns true, and a true result from handle stops dispatch.
 */
package app.share;

public interface EventHandler {
    boolean canHandle(int eventType, Event event);

    boolean handle(int eventType, Event event);

}
