/*
 * Starts the transfer of a post's attachments and waits for the transfer manager before moving on.
 * process queues the message once, maps its message id to the post, stores TRANS_START and adds
 * the message to TransferTaskManager, then resumes it on the secondary pool. The listener
 * registered on first use advances the post with TRANS_FINISH. Posts past TRANS_FINISH, remotely
 * checked, offline or stopped manually go straight to the next node.
 */
package app.share;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * processor to do transfer for each of attachment(s) of msg
 * the post is passed to the next processor when the transfer of msg is completed
 */
public class TransProcessor extends ChainNode {
	
	private TaskListener listener;
	private ConcurrentLinkedQueue<Message2> pendingQueue = new ConcurrentLinkedQueue<>();
	private final Map<Long, Post> sentMap = new ConcurrentHashMap<>();


    @Override
    public void process(Message2 msg) {
    	// Registration runs before the REMOVE check, so any call installs the listener.
    	registerListener();

		Post post = (Post)msg;
		if (post.getState() == Post.State.REMOVE) {
			return;
		}
		int next = post.getState().ordinal();
		boolean remoteChecked = post.getMessage().getBooleanExtra("remote_checked", false);
		if (next > Post.State.TRANS_FINISH.ordinal() || remoteChecked) {
			getNext().process(post);
			return;
		}

		boolean networkConnected = NetworkUtils2.isConnected();
		boolean trans = post.getMessage().getTranStatus().isStoppedManually();
		if (!networkConnected || trans) {
			getNext().process(post);
			return;
		}
		// A message already pending is not queued again, but the resume below is submitted on
		// every call.
		if (!pendingQueue.contains(post.getMessage())) {
			pendingQueue.add(post.getMessage());
			sentMap.put(post.getMessage().getMessageId(), post);

			post.setState(Post.State.TRANS_START);
			MsgStateUtil.updateStatus(post.getMessage(), 6);
			MsgStateUpdater.applyState(post, 1);

			TransferTaskManager.getInstance().add(post.getMessage());
		}
		ThreadPools.getSecondaryPool().submit(() -> startTransfer(post));
	}

	private static void startTransfer(Post post) {
		TransferTaskManager.getInstance().resume(post.getMessage());
	}

	private void registerListener() {
		// Lazy and unsynchronized: the first call creates the listener and adds it to the manager.
		if (null == listener) {
			listener = new TaskListener() {
				@Override
				public void onTaskUpdate(ChatMessage message, AttachState info, int code) {
					if (null == message) {
						return;
					}
					// Only updates for a message whose transfer status reports stopped manually
					// advance the post; others are ignored.
					if (!message.getTranStatus().isStoppedManually()) {
						return;
					}
					if (!pendingQueue.contains(message)) {
						return;
					}

					pendingQueue.remove(message);
					if (sentMap.containsKey(message.getMessageId())) {
						Post post = sentMap.get(message.getMessageId());
						// The entry is removed before moving on, so this listener passes a given
						// post on at most once per queueing.
						sentMap.remove(message.getMessageId());
						post.setState(Post.State.TRANS_FINISH);
						MsgStateUpdater.applyState(post, 1); 
						getNext().process(post);
					}
				}
			};

			TransferTaskManager.getInstance().addListener(listener);
		}
	}

}
