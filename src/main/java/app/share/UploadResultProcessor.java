package app.share;

/**
 * last processor of a sticky post: the post whose id was prepared is settled as succeeded,
 * removed from the store and dispatched
 */
public class UploadResultProcessor extends ChainNode {

    @Override
    public void process(Message2 msg) {
        Post post = (Post) msg;
        if (post.getState() == Post.State.REMOVE) {
            return;
        }

        if (Logger.debugEnabled)
            Logger.debug("mts.MsgPoster.UploadResultProcessor", "post: msg = " + post.getMessage().toString());

        post.getMessage().setStatus(ChatMessage.MsgStatus.SUCCEED);
        MsgStateUtil.updateStatus(post.getMessage(), 7);
        post.setState(Post.State.SUCCEED);
        // Order 2 removes the stored post, as a sent post is removed in SendMsgProcessor.
        MsgStateUpdater.applyState(post, 2);

        MessageHandlerRegistry.getInstance().dispatchDelete(post);
        Reporter.report(post.getMessage(), null);
    }
}
