/*
 * Joins pool lookup and task creation into one public factory type.
 */
package app.share;

public interface TaskFactory extends TaskPoolProvider, TaskCreator {
}
