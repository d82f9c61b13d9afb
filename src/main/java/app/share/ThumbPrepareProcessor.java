package app.share;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * processor to prepare(calculate md5) of msg, especially of its attachment(s)
 */
public class ThumbPrepareProcessor extends ChainNode{

	private static int maxRetries = 3;

	private ConcurrentHashMap<Post, AtomicInteger> retryCounts = new ConcurrentHashMap<>();

    @Override
    public void process(Message2 msg) {
		Post post = (Post)msg;
		if (post.getState() == Post.State.REMOVE) {
			return;
		}

		// check login
		if (!AccountManager.getInstance().isSignedIn()) {
			// With no signed-in account the post is dropped without being stored or passed on.
			return;
		}

		// a post not yet stored is created and inserted first
		if (post.getLong("_id", 0L) <= 0L) {
            post.setState(Post.State.CREATED);
			post.getMessage().setStatus(ChatMessage.MsgStatus.PREPARING);
			MsgStateUtil.updateStatus(post.getMessage(), 5);
            MsgStateUpdater.applyState(post, 0);
		}

		MessageHandlerRegistry.getInstance().dispatchPost(post);

        // Relies on Post.State order. States after PREPARE_MD5_FAILED have already passed this
        // step.
        if (post.getState().ordinal() > Post.State.PREPARE_MD5_FAILED.ordinal()) {
            getNext().process(post);
            return;
        }
        boolean networkConnected = NetworkUtils2.isConnected();
        boolean trans = post.getMessage().getTranStatus().isStoppedManually();
		boolean remoteChecked = post.getMessage().getBooleanExtra("remote_checked", false);
        // Preparation runs only online, for a message not yet transferred or checked; otherwise
        // the post goes straight on.
        if (!networkConnected || trans || remoteChecked) {
            getNext().process(post);
            return;
        }

        ThreadPools.getSecondaryPool().submit(() -> startPrepare(post));
    }


	private void startPrepare(Post post) {
		retryCounts.put(post, new AtomicInteger(0));
		prepareDigest(post);
	}
	/**
     * calc of md5 of atch and msg body
     * @param post Post
     */
    private void prepareDigest(Post post) {
		if (Logger.debugEnabled) Logger.debug("mts.MsgSender.InitialProcessor", "prepare digest for all atch(s) of msg, and create thumb for msg");
		// folder msg (type 6)
		if (post.getMessage().getRawType() == 6
		&& StringUtils.isEmpty(post.getMessage().getFolderInfo().getCacheKey())) {
			ChatMsgFileUtils.fillCoverPath(post.getMessage().getFolderInfo());
		}
    	boolean succ = MsgAttachmentPreparer.prepareMsgAttachments(post.getMessage());
		// Preparation is synchronous, so onPrepared and every retry run on the same pool thread,
		// nested one inside another.
		onPrepared(post, succ);
    }


    /**
     * callback of preparing, retry on failure, else set state of post and pass it to the next processor or cancel it
     * @param post Post
     * @param succ boolean
     */
    private void onPrepared(Post post, boolean succ) {
        if (Logger.debugEnabled)
			Logger.debug("mts.MsgSender.InitialProcessor", "msg prepared: succ = " + succ + ", msg = " + post.getMessage().toString());

		// At most 3 retries, so 4 attempts, before the post is settled as failed.
		if (!succ && retryCounts.get(post).incrementAndGet() <= maxRetries) {
			if (Logger.debugEnabled)
				Logger.debug("mts.MsgSender.InitialProcessor", "Msg prepare failed, retry time :" + retryCounts.get(post).get());
			prepareDigest(post);
			return;
		}
		retryCounts.remove(post);
        // Message status and post state are both set and stored before the post is cancelled or
        // passed on.
        post.getMessage().setStatus(succ? ChatMessage.MsgStatus.PREPARED: ChatMessage.MsgStatus.FAILED);
		MsgStateUtil.updateStatus(post.getMessage(), 6);
        post.setState(succ ? Post.State.PREPARE_MD5_SUCCESS : Post.State.PREPARE_MD5_FAILED);
        MsgStateUpdater.applyState(post, 1);

        if (Logger.debugEnabled)
			Logger.debug("mts.MsgSender.InitialProcessor", "startAtchTransTask: " + post.getMessage().toString());
        if (!succ) {
			MessageHandlerRegistry.getInstance().dispatchCancel(post);
			Reporter.report(post.getMessage(), "prepareFailed");
		} else {
			getNext().process(post);
		}

    }

}
