/*
 * Dispatches background work and main-thread callbacks through static executors. Every public task
 * entry point funnels into start, which asks hasBackground (cached per class) whether the task
 * overrides a background method. If it does not, only deliverOnMain runs; otherwise a wrapper runs
 * doBackground on the pool or the serial executor and hands any exception to deliverOnMain. Delays
 * go through submit, where a shared timer thread waits and then passes the work on. Runnable entry
 * points go through runRunnable to the pool and never reach the main thread.
 */
package app.share;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.MessageQueue;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the app's tasks. A task's background part runs on a worker thread (a pool, or one serial
 * thread in {@link LoadMode#SINGLE}); its result part then runs on the main Looper with the
 * exception the background part threw, or null. A task that has no background part only posts
 * its result part to the main Looper. Runnables run on a worker thread. Delays: the two-delay
 * forms wait the first before the background part and the second before the result part; the
 * one-delay forms wait before the task starts.
 */
public final class TaskRunner {

    /** How a task is run: SINGLE runs tasks one after another on one worker thread. */
    public enum LoadMode {
        /**
         * This is the only mode. The entry points that take a LoadMode do not read it and always
         * use the serial executor.
         */
        SINGLE
    }

    /**
     * A task. The background part is whichever of execute(), doInBackground(), run() ... the
     * subclass overrides; the result part whichever of callback(Exception), onComplete(Exception)
     * ... it overrides. Both default to doing nothing.
     */
    public abstract static class TaskCallback {
        /**
         * Null leaves the worker thread's name unchanged while the task runs.
         */
        final String name;

        public TaskCallback() {
            this(null);
        }

        /**
         * Package-private, so outside subclasses supply a name through NamedTask or Task(String).
         */
        TaskCallback(String name) {
            this.name = name;
        }

        // background part
        public void execute() throws Exception {
        }

        public void doInBackground() throws Exception {
        }

        public void run() throws Exception {
        }

        public void runInBackground() throws Exception {
        }

        public void onBackground() throws Exception {
        }

        public void doWork() throws Exception {
        }

        public void runTask() throws Exception {
        }

        public void compute() throws Exception {
        }

        public void collectItems() throws Exception {
        }

        public void classifyItems() throws Exception {
        }

        public void onSuccess() throws Exception {
        }

        // result part, on the main thread
        public void callback(Exception e) {
        }

        public void onComplete(Exception e) {
        }

        public void onFinish(Exception e) {
        }

        public void onFinished(Exception e) {
        }

        public void onDone(Exception e) {
        }

        public void onError(Exception e) {
        }

        public void onPostExecute(Exception e) {
        }

        public void onResult(Exception e) {
        }

        public void onCallback(Exception e) {
        }

        public void onCollectDone(Exception e) {
        }

        public void onClassified(Exception e) {
        }

        public void execute(Exception e) {
        }

        public void runOnUi(Exception e) {
        }

        public void run(Exception e) {
        }

        /**
         * Calls all eleven background hooks in this order on one worker thread. An exception from
         * one skips the rest and becomes the error passed to deliver. These names must stay in
         * step with BACKGROUND_METHODS; otherwise hasBackground can miss an overridden hook, and
         * the task then skips its background part.
         */
        final void doBackground() throws Exception {
            execute();
            doInBackground();
            run();
            runInBackground();
            onBackground();
            doWork();
            runTask();
            compute();
            collectItems();
            classifyItems();
            onSuccess();
        }

        /**
         * Calls all fourteen result hooks in order on the main thread, each with the same error,
         * which is null on success. onError is therefore called on success too, with null. A
         * RuntimeException from one hook skips the rest.
         */
        final void deliver(Exception e) {
            callback(e);
            onComplete(e);
            onFinish(e);
            onFinished(e);
            onDone(e);
            onError(e);
            onPostExecute(e);
            onResult(e);
            onCallback(e);
            onCollectDone(e);
            onClassified(e);
            execute(e);
            runOnUi(e);
            run(e);
        }
    }

    /** A task whose worker thread carries its name while it runs. */
    public abstract static class NamedTask extends TaskCallback {
        public NamedTask(String name) {
            super(name);
        }
    }

    /** A task whose result part alone runs, on the main thread. */
    public abstract static class TaskCallback2 extends TaskCallback {
    }

    public abstract static class BackgroundTask extends TaskCallback {
    }

    public abstract static class Task extends TaskCallback {
        public Task() {
        }

        public Task(String name) {
            super(name);
        }
    }

    public abstract static class UiTask extends TaskCallback {
    }

    public abstract static class UiCallback extends TaskCallback {
    }

    public abstract static class SimpleCallback extends TaskCallback {
    }

    public abstract static class Callback extends TaskCallback {
    }

    public abstract static class Job extends TaskCallback {
    }

    /**
     * Names of the zero-argument background hooks that hasBackground looks for. A declared method
     * with one of these names and no parameters counts, in any class between the task's own class
     * and TaskCallback.
     */
    private static final String[] BACKGROUND_METHODS = {"execute", "doInBackground", "run",
            "runInBackground", "onBackground", "doWork", "runTask", "compute", "collectItems",
            "classifyItems", "onSuccess"};
    /**
     * Caches the hasBackground result per class. Two threads may compute the same class at once,
     * which only repeats the same scan.
     */
    private static final Map<Class<?>, Boolean> HAS_BACKGROUND = new ConcurrentHashMap<>();

    /**
     * Bound to the main Looper, so deliverOnMain and execIdle post to the main thread whatever
     * thread calls them.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final AtomicInteger threadCount = new AtomicInteger();
    /**
     * Shared by the pool, the serial executor and the timer, so thread numbers count across all
     * three. The threads are daemons and do not keep the process alive.
     */
    private static final ThreadFactory threadFactory = r -> {
        Thread t = new Thread(r, "TaskRunner-" + threadCount.incrementAndGet());
        t.setDaemon(true);
        return t;
    };
    private static final ExecutorService pool = Executors.newCachedThreadPool(threadFactory);
    private static final ExecutorService serial = Executors.newSingleThreadExecutor(threadFactory);
    /**
     * Only waits out delays and then hands the work to its executor, so a long task does not hold
     * up other delayed submissions.
     */
    private static final ScheduledExecutorService timer =
            Executors.newSingleThreadScheduledExecutor(threadFactory);
    /**
     * Created on the first getHandlerThread call, under that method's class lock.
     */
    private static HandlerThread handlerThread;

    private TaskRunner() {
    }

    /** True when the task's class overrides one of the background methods. */
    static boolean hasBackground(TaskCallback task) {
        // Walks from the task's class up to, but not including, TaskCallback, so TaskCallback's
        // own empty hooks never count. An anonymous subclass that overrides only
        // callback(Exception) yields false.
        Class<?> cls = task.getClass();
        Boolean known = HAS_BACKGROUND.get(cls);
        if (known != null) {
            return known;
        }
        boolean found = false;
        for (Class<?> c = cls; c != null && c != TaskCallback.class && !found; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Only zero-parameter methods count, so overriding run(Exception) or
                // execute(Exception) does not create a background part.
                if (m.getParameterTypes().length != 0) {
                    continue;
                }
                for (String name : BACKGROUND_METHODS) {
                    if (name.equals(m.getName())) {
                        found = true;
                        break;
                    }
                }
            }
        }
        // Cached per class, so the reflection runs once per task class rather than once per task.
        HAS_BACKGROUND.put(cls, found);
        return found;
    }

    private static void deliverOnMain(final TaskCallback task, final Exception error, long delay) {
        Runnable r = () -> {
            try {
                task.deliver(error);
            } catch (RuntimeException e) {
                Logger.error("TaskRunner", "task callback failed", e);
                throw e;
            }
        };
        // A delay of zero or less posts immediately.
        if (delay > 0) {
            mainHandler.postDelayed(r, delay);
        } else {
            mainHandler.post(r);
        }
    }

    private static void start(final ExecutorService executor, final TaskCallback task,
                              long executeDelay, final long callbackDelay) {
        if (task == null) {
            return;
        }
        // With no background part, both delays are added and only the result part is posted. For
        // example, executeDelay 300 and callbackDelay -50 post after 300 ms, since negatives count
        // as 0.
        if (!hasBackground(task)) {
            deliverOnMain(task, null, Math.max(0, executeDelay) + Math.max(0, callbackDelay));
            return;
        }
        final Runnable work = () -> {
            // The old name is restored in finally, so a pooled thread does not carry this task's
            // name into the next task it runs.
            Thread current = Thread.currentThread();
            String oldName = current.getName();
            if (task.name != null) {
                current.setName(task.name);
            }
            Exception error = null;
            // Only Exception is caught. An Error thrown here leaves the runnable after the name is
            // restored, and deliver is not called.
            try {
                task.doBackground();
            } catch (Exception e) {
                Logger.warn("TaskRunner", "task " + (task.name != null ? task.name : task.getClass().getName())
                        + " failed: " + e);
                error = e;
            } finally {
                current.setName(oldName);
            }
            // The result part is posted callbackDelay after the background part ends, with null
            // when no exception was thrown.
            deliverOnMain(task, error, callbackDelay);
        };
        // executeDelay is waited out before the work reaches the executor. For the serial
        // executor, a delayed task therefore joins the queue only when its delay ends, behind
        // tasks submitted in the meantime.
        submit(executor, work, executeDelay);
    }

    private static void submit(final ExecutorService executor, final Runnable work, long delay) {
        if (delay > 0) {
            // The timer thread only hands the work over, so the delay counts from this call. The
            // work then waits for an executor thread as usual.
            timer.schedule(() -> executor.execute(work), delay, TimeUnit.MILLISECONDS);
        } else {
            executor.execute(work);
        }
    }

    private static void runRunnable(final Runnable runnable, long delay) {
        if (runnable == null) {
            return;
        }
        // A RuntimeException from the runnable is logged and not rethrown, unlike a failure in a
        // result part.
        submit(pool, () -> {
            try {
                runnable.run();
            } catch (RuntimeException e) {
                Logger.error("TaskRunner", "runnable failed", e);
            }
        }, delay);
    }

    /** A worker thread with a Looper, for handlers that must not block the main thread. */
    public static synchronized HandlerThread getHandlerThread() {
        // Started lazily on the first call; later calls return the same thread.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("TaskRunner-handler");
            handlerThread.start();
        }
        return handlerThread;
    }

    // ---- tasks ----

    public static void execute(TaskCallback task) {
        start(pool, task, 0, 0);
    }

    public static void execute(TaskCallback task, long delay) {
        start(pool, task, delay, 0);
    }

    public static void execute(TaskCallback task, long executeDelay, long callbackDelay) {
        start(pool, task, executeDelay, callbackDelay);
    }

    public static void execute(LoadMode mode, TaskCallback task) {
        start(serial, task, 0, 0);
    }

    public static void exec(TaskCallback task) {
        start(pool, task, 0, 0);
    }

    public static void exec(TaskCallback task, long delay) {
        start(pool, task, delay, 0);
    }

    public static void exec(LoadMode mode, TaskCallback task) {
        start(serial, task, 0, 0);
    }

    public static void exec(LoadMode mode, TaskCallback task, long executeDelay, long callbackDelay) {
        start(serial, task, executeDelay, callbackDelay);
    }

    public static void run(TaskCallback task) {
        start(pool, task, 0, 0);
    }

    public static void run(LoadMode mode, TaskCallback task) {
        start(serial, task, 0, 0);
    }

    public static void run(TaskCallback task, long executeDelay, long callbackDelay) {
        start(pool, task, executeDelay, callbackDelay);
    }

    public static void schedule(TaskCallback task) {
        start(pool, task, 0, 0);
    }

    public static void schedule(TaskCallback task, long executeDelay, long callbackDelay) {
        start(pool, task, executeDelay, callbackDelay);
    }

    public static void submit(TaskCallback task) {
        start(pool, task, 0, 0);
    }

    public static void post(TaskCallback task) {
        start(pool, task, 0, 0);
    }

    public static void postDelayed(TaskCallback task, long executeDelay, long callbackDelay) {
        start(pool, task, executeDelay, callbackDelay);
    }

    /**
     * As with every task entry point here, an overridden background part still runs on the pool;
     * only the result part runs on the main thread.
     */
    public static void runOnUi(TaskCallback task) {
        start(pool, task, 0, 0);
    }

    public static void runOnUi(TaskCallback task, long executeDelay, long callbackDelay) {
        start(pool, task, executeDelay, callbackDelay);
    }

    public static void runOnUiDelayed(TaskCallback task, long executeDelay, long callbackDelay) {
        start(pool, task, executeDelay, callbackDelay);
    }

    public static void runOnUiThread(TaskCallback task) {
        start(pool, task, 0, 0);
    }

    public static void runOnUiLater(TaskCallback task) {
        start(pool, task, 0, 0);
    }

    public static void runOnMain(TaskCallback task) {
        start(pool, task, 0, 0);
    }

    public static void postToUi(TaskCallback task) {
        start(pool, task, 0, 0);
    }

    public static void postToMain(TaskCallback task) {
        start(pool, task, 0, 0);
    }

    public static void postToUiThread(TaskCallback task) {
        start(pool, task, 0, 0);
    }

    public static void postToUiThreadDelayed(TaskCallback task, long delay) {
        start(pool, task, delay, 0);
    }

    public static void postOnUi(TaskCallback task) {
        start(pool, task, 0, 0);
    }

    public static void postUi(TaskCallback task) {
        start(pool, task, 0, 0);
    }

    public static void execUi(TaskCallback task) {
        start(pool, task, 0, 0);
    }

    public static void executeOnUi(TaskCallback task) {
        start(pool, task, 0, 0);
    }

    public static void runAfter(TaskCallback task) {
        start(pool, task, 0, 0);
    }

    public static void runDelayed(TaskCallback task, long delay) {
        start(pool, task, delay, 0);
    }

    public static void runDelayed(TaskCallback task, long executeDelay, long callbackDelay) {
        start(pool, task, executeDelay, callbackDelay);
    }

    public static void execDelayed(TaskCallback task, long executeDelay, long callbackDelay) {
        start(pool, task, executeDelay, callbackDelay);
    }

    public static void executeDelayed(TaskCallback task, long delay) {
        start(pool, task, delay, 0);
    }

    public static void executeDelayed(TaskCallback task, long executeDelay, long callbackDelay) {
        start(pool, task, executeDelay, callbackDelay);
    }

    /**
     * Starts the task a single time with the given delays, the same as execDelayed.
     */
    public static void executeRepeated(TaskCallback task, long executeDelay, long callbackDelay) {
        start(pool, task, executeDelay, callbackDelay);
    }

    public static void executeLater(TaskCallback task) {
        start(pool, task, 0, 0);
    }

    public static void executeBackground(TaskCallback task) {
        start(pool, task, 0, 0);
    }

    public static void executeBackground(TaskCallback task, long delay) {
        start(pool, task, delay, 0);
    }

    public static void executeInBackground(TaskCallback task) {
        start(pool, task, 0, 0);
    }

    public static void runInBackground(TaskCallback task) {
        start(pool, task, 0, 0);
    }

    public static void executeAsync(TaskCallback task) {
        start(pool, task, 0, 0);
    }

    public static void execAsync(TaskCallback task) {
        start(pool, task, 0, 0);
    }

    public static void runAsync(TaskCallback task) {
        start(pool, task, 0, 0);
    }

    public static void runTaskAsync(TaskCallback task) {
        start(pool, task, 0, 0);
    }

    public static void executeAndNotify(TaskCallback task) {
        start(pool, task, 0, 0);
    }

    public static void executeWithCallback(TaskCallback task) {
        start(pool, task, 0, 0);
    }

    public static void executeTask(TaskCallback task) {
        start(pool, task, 0, 0);
    }

    public static void runTask(TaskCallback task) {
        start(pool, task, 0, 0);
    }

    public static void executeNamed(TaskCallback task) {
        start(pool, task, 0, 0);
    }

    public static void runNamed(TaskCallback task) {
        start(pool, task, 0, 0);
    }

    /** Runs tasks one after another, in the order they were queued. */
    public static void execQueued(TaskCallback task) {
        start(serial, task, 0, 0);
    }

    public static void executeQueued(TaskCallback task) {
        start(serial, task, 0, 0);
    }

    /** Starts the task once the main thread has nothing else to do. */
    public static void execIdle(final TaskCallback task) {
        // Returns false so the main queue drops the idle handler after its first run. The task
        // then starts on the pool like execute.
        final MessageQueue.IdleHandler idle = () -> {
            start(pool, task, 0, 0);
            return false;
        };
        // Looper.myQueue() is read inside a main-thread post, so the idle handler joins the main
        // queue whichever thread calls execIdle.
        mainHandler.post(() -> Looper.myQueue().addIdleHandler(idle));
    }

    // ---- runnables, on a worker thread ----

    public static void execute(Runnable runnable) {
        // Runnables never reach the main thread. With a delay, they wait on the timer before the
        // pool runs them.
        runRunnable(runnable, 0);
    }

    public static void execute(Runnable runnable, long delay) {
        runRunnable(runnable, delay);
    }

    public static void executeDelayed(Runnable runnable, long delay) {
        runRunnable(runnable, delay);
    }

    public static void executeRunnable(Runnable runnable) {
        runRunnable(runnable, 0);
    }

    public static void post(Runnable runnable) {
        runRunnable(runnable, 0);
    }

    public static void postDelayed(Runnable runnable, long delay) {
        runRunnable(runnable, delay);
    }

    public static void run(Runnable runnable) {
        runRunnable(runnable, 0);
    }

    public static void runAsync(Runnable runnable) {
        runRunnable(runnable, 0);
    }

    public static void runInBackground(Runnable runnable) {
        runRunnable(runnable, 0);
    }

    public static void submit(Runnable runnable) {
        runRunnable(runnable, 0);
    }
}
