/*
 * Callback through which TransTaskManager reports a message's state change together with the
 * affected chunk index.
 */
package app.share;

/**
 * 任务状态改变通知
 * 
 */
public interface TransListener {
	enum EventType {
		STARTED, 
		/**传输进度改变*/
		PROGRESS, 
		PAUSED, 
		/**传输完成*/
		FINISHED, 
		/**传输失败*/
		FAILED, 
		REMOVED
	}

	public void onChange(EventType event, ChatMessage task, int chunkIndex);
}
