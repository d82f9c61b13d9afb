/*
 * Concrete TransferTask3 with no members of its own, returned by createTask.
 */
package app.share;

public class Task2 extends TransferTask3 {

}
