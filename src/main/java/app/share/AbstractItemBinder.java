package app.share;

public abstract class AbstractItemBinder<T, V extends BaseViewHolder> extends ItemBinder<T, V> {

    /**
     * Message holders bind themselves from the message, with the adapter's messages handed over
     * first (a row reads its neighbour's send time); other binders override this.
     */
    @Override
    public void bindHolder(V holder, T item, int position) {
        if (holder instanceof MessageViewHolder2 && item instanceof ChatMessage) {
            ((MessageViewHolder2) holder).setMessages(items);
            ((MessageViewHolder2) holder).bind((ChatMessage) item, position);
        }
    }

    /**
     * Rebinds a holder whose message changed. position is the adapter position of the bound item.
     */
    public void bindData(V vHolder, T t, int position) {
        bindHolder(vHolder, t, position);
    }
}
