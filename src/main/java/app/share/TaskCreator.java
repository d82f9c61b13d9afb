/*
 * Package-private factory contract that builds the three task kinds from a tag, a name, a
 * TransferTask2 and a callback.
 */
package app.share;

interface TaskCreator {
	Task2 createTask(Object tag, String name, TransferTask2 tt2,
			Callbacks.Callback cb);

	AbstractTask createJob(Object k, String name, TransferTask2 tt2,
			Callbacks.Callback cb);

	CallbackTask createDownloadJob(Object k, String name, TransferTask2 tt,
			Callbacks.Callback cb);
}
