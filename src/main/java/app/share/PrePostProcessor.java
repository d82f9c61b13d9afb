/*
 * Requests a post id before a post is sent. A task is built from the message's sender, media ids,
 * tags, text and visibility and handed to the transport given to setCallback, which must be set
 * before process runs. PrePostCallback applies the reply: on HTTP 200 it writes back the ids and
 * short url, stores PREPARE_ID_SUCCESS and moves the post on. Otherwise the request is resent up
 * to maxRetries times before onCreateFailed. retryCounts holds one counter per post in flight.
 */
package app.share;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * processor to pre-create post id of msg
 * if pre-post succeeded, update post id, msg id and short url of msg
 */
public class PrePostProcessor extends ChainNode {
	
	private static int maxRetries = 3;

	private ConcurrentHashMap<Post, AtomicInteger> retryCounts = new ConcurrentHashMap<>();

	private TaskCallback2 next;

	public final void setCallback(TaskCallback2 transport) {
		this.next = transport;
	}

    @Override
    public void process(Message2 msg) {
		Preconditions.checkState(msg instanceof Post);
		Post post = (Post)msg;
		if (post.getState() == Post.State.REMOVE) {
			return;
		}
        // A state later than PREPARE_ID_FAILED in enum order means the id step is done, so the
        // post skips the request.
        if (post.getState().ordinal() > Post.State.PREPARE_ID_FAILED.ordinal()) {
			getNext().process(post);
			return;
		}

        // The counter restarts at zero on each entry; resends from the callback reuse it.
        retryCounts.put(post, new AtomicInteger(0));
		sendCreateRequest(post);
	}

	private void sendCreateRequest(Post post) {
		// Runs before every attempt, so a resend also sets the message back to SENDING.
		post.getMessage().setStatus(ChatMessage.MsgStatus.SENDING);

		try
		{
			BaseMarsTask task = null;

			try
			{
				PrePostCallback _callback = new PrePostCallback(post);

				Sender sender = Converter.toPayload(post.getMessage());
				PrePostRequestBody data = new PrePostRequestBody();

				data.postId = post.getMessage().getPostId();
				data.sender = sender;

				data.mediaIds = post.getMessage().getMediaIds();
				data.tagNames = post.getMessage().getTagNames();
				// A null or empty text is sent as "" rather than null.
				data.text = TextUtils.isEmpty(post.getMessage().getText() ) ? "" : post.getMessage().getText();
				data.visibility = post.postVisibility;
				// file msg (type 4) with an upload item
				if (post.getMessage().getType() == 4
				&& post.getMessage().getFileInfo().getUploadTask() != null) {
					// Other messages leave remoteUrl unset.
					data.remoteUrl = post.getMessage().getFileInfo().getRemoteUrl();
				}
				task = MarsTaskRegistry.createTask(30010, data);
				task.setMessageId(post.getMessage().getMessageId());
				task.setListener(_callback);

			}
				catch (Exception e)
			{
				Logger.error("", "*Failed* error: " + e.getMessage());
				task = null;
				// A build error fails the post at once: no retry is attempted and the counter is
				// not consulted.
				onCreateFailed(post);
			}

				if (task != null) {
					// An exception from the transport reaches the outer catch, which only logs it
					// and does not call onCreateFailed.
					next.onTaskResult(task);
				}
		}
			catch (Exception e)
		{
			Logger.error("", "post *Failed* error: " + e.getMessage());
		}
	}


	/** The post's final failure in this step: stored as failed, cancelled and reported. */
	private void onCreateFailed(Post post) {
		post.getMessage().setStatus(ChatMessage.MsgStatus.FAILED);
		post.setState(Post.State.PREPARE_ID_FAILED);
		MsgStateUpdater.applyState(post, 1);
		retryCounts.remove(post);
		MessageHandlerRegistry.getInstance().dispatchCancel(post);
		Reporter.report(post.getMessage(), "createPrePostFailed");
	}

	/**
	 * callback of pre-id-get, update information about id, set state of post, and set the next processor to process 
	 */
	class PrePostCallback implements TaskEndListener {
		private Post msg;


		public PrePostCallback(Post msg) {
			this.msg = msg;
		}

		@Override
		public void onTaskEnd(HttpResponse response, int cmdID, int valueFromCmdInfo) {
			// Only status 200 counts as success; any other code takes the retry path.
			boolean succ = response.statusCode == HttpURLConnection.HTTP_OK;
			if (succ) {
				PrePostResponse rsp = ProtoParser.parseInto(
				new PrePostResponse(), response.body);

				MsgStateUtil.updateStatus(msg.getMessage(), 8);
				// A null response or null data still follows the success path below, leaving the
				// ids unchanged.
				if (null != rsp && null != rsp.data) {
					msg.getMessage().setExtraInfo(rsp.data.extraInfo);
					msg.postId = rsp.data.postId;
					msg.getMessage().setPostId(rsp.data.postId);
					msg.getMessage().setMessageId(IdWorker.composeId(rsp.data.postId, 3));
					String domain = DeviceUtils.usesPrimaryDomain() ? "primary.example"
												: (DeviceUtils.usesSecondaryDomain() ? "secondary.example" : "tertiary.example");
					// shortPath is appended as given after the chosen domain.
					String shortUrl = "https://" + domain + rsp.data.shortPath;
					msg.getMessage().setShortUrl(shortUrl);
				}

                msg.getMessage().setStatus(ChatMessage.MsgStatus.SENDING);

				MsgStateUtil.updateStatus(msg.getMessage(), 5);
                msg.setState(Post.State.PREPARE_ID_SUCCESS);
                MsgStateUpdater.applyState(msg, 1);
                retryCounts.remove(msg);

				// The next node runs before dispatchRefresh below.
				getNext().process(msg);

				
			} else {

                // With maxRetries 3, failures 1 to 3 resend; the fourth raises the count to 4 and
                // fails the post, for at most four requests.
                if (retryCounts.get(msg).incrementAndGet() <= maxRetries) {
                    sendCreateRequest(msg);
                    // Returning here skips dispatchRefresh for a resent attempt; only success and
                    // final failure refresh.
                    return;
                }

                onCreateFailed(msg);
			}

			MessageHandlerRegistry.getInstance().dispatchRefresh(msg);
		}
	}
}
