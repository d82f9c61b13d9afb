package app.share;

public abstract class ChainNode implements MessageChannel {
    /**
     * Stays null until setNext is called, so a node must be linked before it forwards anything.
     */
    private ChainNode next;

    protected final ChainNode getNext() {
        return next;
    }

    public final void setNext(ChainNode next) {
        this.next = next;
    }

    /**
     * The buses link their processors under this name; it is the same link as setNext.
     */
    public final void setNextProcessor(ChainNode next) {
        setNext(next);
    }

    /**
     * A node's own step; one that has none forwards the message as it is.
     */
    public void process(Message2 msg) {
        getNext().process(msg);
    }

    @Override
    public void post(Message2 msg) {
        process(msg);
    }

}
