/*
 * Contract for a pool that holds transfer tasks, adding, removing, starting, pausing or cancelling
 * them singly or in collections, and reporting whether it is active.
 */
package app.share;

import java.util.Collection;

public interface TaskPool {
	void addTask(TransferTask3 task);

	void removeTask(TransferTask3 task);

	void startTask(TransferTask3 task);

	void pauseTask(TransferTask3 task);

	void cancelTask(TransferTask3 task);

	void removeTasks(Collection<TransferTask3> tasks);

	void addTasks(Collection<TransferTask3> tasks);
	
	public boolean isActive();

}
