package app.share;

/**
 * set msg to succeeded and pass it to the next processor if its status was updated
 */
public class SuccessProcessor extends ChainNode {

    @Override
    public void process(Message2 msg) {
        ChatMessage post = (ChatMessage)msg;
        post.setStatus(ChatMessage.MsgStatus.SUCCEED);
        // The message moves on only when updateStatus returns true. Otherwise the chain stops
        // here.
        if (MsgStateUtil.updateStatus(post, 4)) {
            getNext().process(post);
        }
    }
}
