/*
 * Forwards each transfer command for a chat message to two singletons, first the transfer state
 * handler and then the transfer task manager. Both therefore receive every resume, suspend,
 * progress and status call in the same order.
 */
package app.share;

public class TaskFacade {

	public static void resume(ChatMessage m) {
		TransStateHandler.getInstance().startTask(m);
		TransferTaskManager.getInstance().resume(m);
	}


    public static void suspend(ChatMessage m) {
		TransStateHandler.getInstance().pauseTask(m);
		TransferTaskManager.getInstance().suspend(m);
	}


	public static void updateProgress(ChatMessage m, int percentage) {
		TransStateHandler.getInstance().startChunk(m, percentage);
		TransferTaskManager.getInstance().updateProgress(m, percentage);
    }

	public static void updateStatus(ChatMessage m, int errType) {
		TransStateHandler.getInstance().pauseChunk(m, errType);
        TransferTaskManager.getInstance().updateStatus(m, errType);
    }


}
