/*
 * Orders tasks by priority so a priority queue runs lower values first.
 */
package app.share;

 abstract class PriorityTask implements Comparable, Runnable {

    protected int priority;

    @Override
    public int compareTo(Object another) {
        return comparePriority((PriorityTask) another);
    }

    /**
     * The sign of the difference decides the order: priorities 1 and 3 compare as -2, so the task
     * with priority 1 comes first.
     */
    public int comparePriority(PriorityTask another) {
        return priority - another.priority;
    }
}
