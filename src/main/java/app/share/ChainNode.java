package app.share;

public abstract class ChainNode implements MessageChannel {
    /**
     * Stays null until setNext is called, so a node must be linked before it forwards anything.
     */
    private MessageSink next;

    protected final MessageSink getNext() {
        return next;
    }

    public final void setNext(MessageSink next) {
        this.next = next;
    }

}
