/*
 * Creates two cached thread pools once, when the class loads, and returns the same two executors
 * on every call; cached pools start threads on demand and reuse idle ones.
 */
package app.share;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPools {
	private static ExecutorService primaryPool;
	private static ExecutorService secondaryPool;

	static {
		primaryPool = Executors.newCachedThreadPool();
		secondaryPool = Executors.newCachedThreadPool();
	}

	public synchronized static ExecutorService getPrimaryPool() {
        return primaryPool;
	}

	public static ExecutorService getSecondaryPool() {
		synchronized (secondaryPool) {
			return secondaryPool;
		}
	}

}
