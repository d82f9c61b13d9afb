/*
 * Posts a post by its already assigned post id. sendMessage builds a task holding only post.postId
 * and hands it to the transport given to setCallback, and SendCallback handles the reply. On HTTP
 * 200 the message becomes SUCCEED, the stored record is removed and the post moves on. Otherwise
 * it is stored as COMPLETE_FAILED and resent up to maxRetries times, then cancelled and reported.
 * A build error fails the post at once without retrying.
 */
package app.share;

import java.net.HttpURLConnection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * processor to post msg with its post id
 * retries on failure, passes the post to the next processor when posted
 */
public class SendMsgProcessor extends ChainNode {

    private static int maxRetries = 3;

    private TaskCallback2 next;
    private ConcurrentHashMap<Post, AtomicInteger> retryCounts = new ConcurrentHashMap<>();

    public final void setCallback(TaskCallback2 transport) {
        this.next = transport;
    }

    @Override
    public void process(Message2 msg) {
        Post post = (Post)msg;
        if (post.getState() == Post.State.REMOVE) {
            return;
        }

        // There is no state check besides REMOVE, so every other post is sent; the counter
        // restarts here.
        retryCounts.put(post, new AtomicInteger(0));
        sendMessage(post);
    }

    private void sendMessage(Post post) {
        post.getMessage().setStatus(ChatMessage.MsgStatus.SENDING);

        try
        {
		BaseMarsTask task = null;
        try
        {

        SendMsgProcessor.SendCallback  callback = new SendMsgProcessor.SendCallback(post);

        PostRequestBody data = new PostRequestBody();
        data.postId = post.postId;

		task = MarsTaskRegistry.createTask(30011, data);
		task.setMessageId(post.getMessage().getMessageId());
		task.setListener(callback);

      }
      catch (Exception e)
      {
        Logger.error("", "*Failed* error: " + e.getMessage());
        task = null;
        // The end state matches a final callback failure, but it is reached without any retry.
        post.getMessage().setStatus(ChatMessage.MsgStatus.FAILED);
        post.setState(Post.State.COMPLETE_FAILED);
        MsgStateUpdater.applyState(post, 1);
        retryCounts.remove(post);
        MessageHandlerRegistry.getInstance().dispatchCancel(post);
        Reporter.report(post.getMessage(), "postCompleteFailed");
      }

		if (task != null) {
			// An exception thrown by the transport lands in the outer catch, which only logs it.
			next.onTaskResult(task);
		}
      }
      catch (Exception e)
      {
        Logger.error("", "post *Failed* error: " + e.getMessage());
      }
    }


    class SendCallback implements TaskEndListener {
        private Post msg;

        public SendCallback(Post msg) {
            this.msg = msg;
        }

        @Override
        public void onTaskEnd(HttpResponse response, int cmdID, int valueFromCmdInfo) {
            boolean succ = response.statusCode == HttpURLConnection.HTTP_OK;
            msg.getMessage().setStatus(succ ? ChatMessage.MsgStatus.SUCCEED : ChatMessage.MsgStatus.FAILED);
            msg.setState(succ ? Post.State.SUCCEED : Post.State.COMPLETE_FAILED);
            // Order 2 removes the stored record once posted. A failure is stored through an update
            // even when a resend follows, so every failed attempt is persisted.
            MsgStateUpdater.applyState(msg, succ ? 2 : 1);

            if (succ) {
                MsgStateUtil.updateStatus(msg.getMessage(), 7);
                retryCounts.remove(msg);
                getNext().process(msg);
                return;
            }

            // Failures 1 to 3 resend; the fourth makes the count 4 > 3 and cancels, giving at most
            // four attempts.
            if (retryCounts.get(msg).incrementAndGet() <= maxRetries) {
                sendMessage(msg);
            } else {
                retryCounts.remove(msg);
                MessageHandlerRegistry.getInstance().dispatchCancel(msg);
                Reporter.report(msg.getMessage(), "postCompleteFailed");
            }
        }
    }

}
