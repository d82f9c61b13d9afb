/*
 * Handler for the only dispatch kind of SingleHandlerRegistry.
 */
package app.share;

public interface SingleHandler<T extends Message2> extends MessageFilter {
    void handlePost(T msg);
}
