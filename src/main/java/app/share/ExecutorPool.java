/*
 * Keeps named executors in a map so that each key gets one executor, created on first request. The
 * default is a five-thread pool whose unbounded priority queue orders waiting tasks by their
 * compareTo.
 */
package app.share;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

 class ExecutorPool {
    /**
     * Every read and write of this map is done while synchronized on the map itself.
     */
    private static final java.util.HashMap<String, Executor> pools = new java.util.HashMap<String, Executor>();

    public static Executor getDefaultExecutor() {
        // Use priority executor
        return getOrCreatePool("lambda_engine_pool_key", 5, true);
    }

    private static Executor getOrCreatePool(String key, int maxThreads, boolean isPriority) {

        Preconditions.notNull((Object) key);
        Preconditions.isTrue(maxThreads > 0, "the pool size must more than 0");

        Executor executor;
        synchronized (pools) {
            executor = pools.get(key);
        }
        // Locked read first, then a second check under the lock, so two callers never create two
        // executors for one key.
        if (executor == null) {
            synchronized (pools) {
                if (pools.get(key) == null) {
                    if (isPriority) {
                        // Core and maximum sizes are equal, so the pool keeps exactly maxThreads
                        // threads. The queue is unbounded, so extra tasks wait instead of being
                        // rejected, and each queued task must be Comparable for
                        // PriorityBlockingQueue to order it.
                        executor = new ThreadPoolExecutor(maxThreads, maxThreads, 0L, TimeUnit.MILLISECONDS,
                                new PriorityBlockingQueue<Runnable>());
                    } else {
                        executor = Executors.newFixedThreadPool(maxThreads);
                    }
                    pools.put(key, executor);
                } else {
                    executor = pools.get(key);
                }
            }
        }
        return executor;
    }

}
