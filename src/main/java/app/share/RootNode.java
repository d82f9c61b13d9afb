/*
 * Chain head with no step of its own; it forwards each message by calling post on the next node.
 */
package app.share;

public class RootNode extends ChainNode {
    @Override
    public void post(Message2 msg) {
        getNext().post(msg);
    }


}
