/*
 * Counts slow and frozen frames on an activity window and reports them as one analytics event.
 * attachToWindow registers a frame-metrics listener through reflection and a dynamic proxy. Its
 * callbacks run on a private HandlerThread and bump the counters under this object's lock.
 * reportFrameData turns the counters into totals and ratios, sends them as Performance_FrameData
 * and resets them, so each report covers the frames since the previous reset. Attach, detach and
 * report do nothing below API 24 or when the slow_rendering_analytics_enable config flag is false.
 */
package app.share;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.FrameMetrics;
import android.view.Window;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class SlowRenderingMonitor {
    /**
     * Kept so detachFromWindow can remove the same proxy instance it added.
     */
    private Object frameListener;
    private static SlowRenderingMonitor instance;
    private int totalFrames = 0;
    private int frozenFrames = 0;
    private int slowFrames = 0;
    private int inputHandlingFrames = 0;
    private int swapBuffersFrames = 0;
    private int commandIssueFrames = 0;
    private int pendingFrames = 0;
    private int syncFrames = 0;
    private Window window;
    /**
     * Listener callbacks are posted to this handler, off the main thread.
     */
    private Handler handler;

    public static SlowRenderingMonitor getInstance() {
        if (instance == null) {
            instance = new SlowRenderingMonitor();
        }

        return instance;
    }

    /**
     * Receives every call made on the proxy that implements
     * Window.OnFrameMetricsAvailableListener.
     */
    public class FrameMetricsListener implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            try {
                // Calls to any other method skip the counting and just return the proxy.
                if ("onFrameMetricsAvailable".equals(method.getName())) {
                    Class<?> framemetricsClz = Class.forName("android.view.FrameMetrics");
                    Constructor<?> constructor = framemetricsClz.getConstructor(framemetricsClz); 
                    // args[1] is the FrameMetrics argument of onFrameMetricsAvailable; a
                    // FrameMetrics is built from it through the one-argument constructor before
                    // any metric is read.
                    Object frameMetrics = constructor.newInstance(args[1]);
                    Method getMetric = framemetricsClz.getMethod("getMetric", int.class);

                    // Each duration is in nanoseconds.
                    long totalDuration = (long) getMetric.invoke(frameMetrics, FrameMetrics.TOTAL_DURATION);
                    long issueCommandDuration = (long) getMetric.invoke(frameMetrics, FrameMetrics.COMMAND_ISSUE_DURATION);
                    long inputDuration = (long) getMetric.invoke(frameMetrics, FrameMetrics.INPUT_HANDLING_DURATION);
                    long layoutMeasureDuration = (long) getMetric.invoke(frameMetrics, FrameMetrics.LAYOUT_MEASURE_DURATION);
                    long swapBuffersDuration = (long) getMetric.invoke(frameMetrics, FrameMetrics.SWAP_BUFFERS_DURATION);
                    long syncDuration = (long) getMetric.invoke(frameMetrics, FrameMetrics.SYNC_DURATION);

                    // A total of -1 leaves every counter untouched, including totalFrames.
                    if (totalDuration == -1) {
                        return proxy;
                    }
                    // This is the same lock the synchronized report and reset methods hold, so a
                    // report never reads the counters mid-update.
                    synchronized (SlowRenderingMonitor.this) {
                    totalFrames++;

                    // Over 700 ms counts as frozen; such a frame is also counted as slow below.
                    if (totalDuration > 700000000L) {

                        frozenFrames++;
                    }

                    // Over 16.67 ms counts as slow.
                    if (totalDuration > 16670000L) {
                        slowFrames++;
                    }

                    // The phase counters are tested on every frame, whether or not it was slow.
                    // The thresholds are 24 ms for input, 8 ms for swap, 12 ms for command issue
                    // and 3.2 ms for sync.
                    if (inputDuration > 24000000L) {
                        inputHandlingFrames++;
                    }

                    if (swapBuffersDuration > 8000000L) {
                        swapBuffersFrames++;
                    }

                    if (issueCommandDuration > 12000000L) {
                        commandIssueFrames++;
                    }

                    if (syncDuration > 3200000L) {
                        syncFrames++;
                    }
                    }
                }
            } catch (Exception e) {

            }
            return proxy;
        }
    }

    private SlowRenderingMonitor() {
        // Started once, while the singleton is built, to receive frame callbacks.
        HandlerThread handlerThread = new HandlerThread("SlowRenderingCollectorThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    public void attachToWindow(BaseActivity3 activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        if (!ConfigStore.getBoolean(AppContext.get(), "slow_rendering_analytics_enable", false)) {
            return;
        }
        try {
            // Stored so detachFromWindow can remove the listener from this window; a later attach
            // overwrites both fields.
            window = activity.getWindow();

            Class<?> windowClz = window.getClass();
            // The listener interface and the add method are looked up by name. Any lookup or
            // invoke failure leaves the window without a listener.
            Class<?> frameMetricsAvailableListenerClz = Class.forName("android.view.Window$OnFrameMetricsAvailableListener");

            Method addOnFrameMetricsAvailableListenerMethod = windowClz.getMethod("addOnFrameMetricsAvailableListener", frameMetricsAvailableListenerClz, Handler.class);

            frameListener = Proxy.newProxyInstance(frameMetricsAvailableListenerClz.getClassLoader(),
                    new Class[]{frameMetricsAvailableListenerClz},
                    new FrameMetricsListener());

            addOnFrameMetricsAvailableListenerMethod.invoke(window, frameListener, handler);
        } catch (Exception e) {

        }
    }

    public void detachFromWindow() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        if (!ConfigStore.getBoolean(AppContext.get(), "slow_rendering_analytics_enable", false)) {
            return;
        }
        try {
            // Uses the window and proxy saved by the last attach. If no attach was made, window is
            // null and the resulting exception lands in the catch.
            Class<?> windowClz = window.getClass();

            Class<?> frameMetricsAvailableListenerClz = Class.forName("android.view.Window$OnFrameMetricsAvailableListener");
            Method removeOnFrameMetricsAvailableListenerMethod = windowClz.getMethod("removeOnFrameMetricsAvailableListener", frameMetricsAvailableListenerClz);
            removeOnFrameMetricsAvailableListenerMethod.invoke(window, frameListener);
        } catch (Exception e) {

        }
    }

    public synchronized void reportFrameData(String activityName) {
        // Returning here skips resetCounters, so frames counted before a MainActivity report carry
        // into the next report.
        if (activityName.equals("MainActivity")) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        if (!ConfigStore.getBoolean(AppContext.get(), "slow_rendering_analytics_enable", false)) {
            return;
        }
        try {
            HashMap<String, String> extraValue = new LinkedHashMap<String, String>();
            extraValue.put("class_name", activityName);
            extraValue.put("total_frame", Integer.toString(totalFrames));
            extraValue.put("frozen_frame", Integer.toString(frozenFrames));
            extraValue.put("slow_frame", Integer.toString(slowFrames));
            // With zero frames counted, 0f / 0f is NaN and Math.round gives 0, so both rates come
            // out as 0.
            float slowFrameRatio = (float) slowFrames / (float) totalFrames;
            float frozenFrameRatio = (float) frozenFrames / (float) totalFrames;
            // Each rate is the ratio times 10000, rounded; 30 slow frames out of 1200 give 0.025 *
            // 10000 = 250.
            extraValue.put("slow_rate", Integer.toString(Math.round(slowFrameRatio * 10000)));
            extraValue.put("frozen_rate", Integer.toString(Math.round(frozenFrameRatio * 10000)));
            // Phase rates are measured against the slow frames and are omitted when there were
            // none, which keeps the divisor non-zero.
            if (slowFrames != 0) {
                extraValue.put("input_handling_rate", Integer.toString(Math.round(((float) inputHandlingFrames / (float) slowFrames) * 10000)));
                extraValue.put("swap_buffers_rate", Integer.toString(Math.round(((float) swapBuffersFrames / (float) slowFrames) * 10000)));
                extraValue.put("command_issue_rate", Integer.toString(Math.round(((float) commandIssueFrames / (float) slowFrames) * 10000)));
                extraValue.put("sync_rate", Integer.toString(Math.round(((float) syncFrames / (float) slowFrames) * 10000)));
            }

            StatsReporter.reportEvent(AppContext.get(), "Performance_FrameData", extraValue);
        } catch (Exception e) {

        }
        // Runs even if building or sending the event threw, because the catch above is empty.
        resetCounters();
    }

    public synchronized void resetCounters() {
        totalFrames = 0;
        frozenFrames = 0;
        slowFrames = 0;
        inputHandlingFrames = 0;
        swapBuffersFrames = 0;
        commandIssueFrames = 0;
        syncFrames = 0;
    }
}
