package app.share;

/**
 * final processor of a post: checks that msg ended as succeeded or failed and dispatches the post
 */
public class FinalMsgProcessor extends ChainNode {

    @Override
    public void process(Message2 msg) {

        Post post = (Post)msg;
        if (post.getState() == Post.State.REMOVE) {
            return;
        }

        if (Logger.debugEnabled)
            Logger.debug("mts.MsgSender.FinalProcessor", "post: msg = " + post.getMessage().toString());

        // The message must end as SUCCEED or FAILED. Any other status fails this check before the
        // post is dispatched for deletion.
        Preconditions.checkState(post.getMessage().getStatus() == ChatMessage.MsgStatus.SUCCEED
        || post.getMessage().getStatus() == ChatMessage.MsgStatus.FAILED);

        MessageHandlerRegistry.getInstance().dispatchDelete(post);

        Reporter.report(post.getMessage(), null);
    }
}
