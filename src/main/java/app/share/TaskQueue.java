package app.share;

import java.util.LinkedList;

/**
 * Tasks waiting for their SerialTaskScheduler, first in first out.
 */
public class TaskQueue {

    private final LinkedList<Task> tasks = new LinkedList<>();

    public synchronized void add(Task task) {
        Preconditions.checkNotNull(task);
        tasks.add(task);
    }

    /**
     * Drops every waiting task; a task already taken by the scheduler is not affected.
     */
    public synchronized void clear() {
        tasks.clear();
    }

    synchronized Task poll() {
        return tasks.poll();
    }
}
