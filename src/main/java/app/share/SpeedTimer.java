package app.share;

/**
 * Paces progress reports of one transfer and measures its speed. A report is due when the
 * transfer has moved at least 1/steps of its total (or finished) and at least minInterval ms
 * have passed since the last one; the speed is bytes per second over the last few reports.
 */
public class SpeedTimer {

    private final long total;
    private final int steps;
    private final long minInterval;
    private final long[] times;
    private final long[] bytes;
    private int count;
    private int next;
    private long lastBytes;
    private long lastTime;

    /**
     * @param total       the transfer's size
     * @param start       bytes already moved
     * @param steps       reports over the whole transfer at most (100: one per percent)
     * @param minInterval ms between two reports at least
     * @param window      reports the speed is measured over
     */
    public SpeedTimer(long total, long start, int steps, long minInterval, int window) {
        this.total = total;
        this.steps = Math.max(1, steps);
        this.minInterval = minInterval;
        this.times = new long[Math.max(2, window)];
        this.bytes = new long[Math.max(2, window)];
        this.lastBytes = start;
        this.lastTime = 0;
        record(System.currentTimeMillis(), start);
    }

    public synchronized boolean shouldNotify(long current) {
        if (total > 0 && current >= total && current != lastBytes) {
            return true;
        }
        long now = System.currentTimeMillis();
        return now - lastTime >= minInterval && current - lastBytes >= Math.max(1, total / steps);
    }

    public synchronized void update(long current) {
        lastBytes = current;
        lastTime = System.currentTimeMillis();
        record(lastTime, current);
    }

    /**
     * Bytes per second over the recorded window, up to now.
     */
    public synchronized long getSpeed(long now) {
        if (count < 2) {
            return 0;
        }
        int newest = (next - 1 + times.length) % times.length;
        int oldest = count < times.length ? 0 : next;
        long span = Math.max(now, times[newest]) - times[oldest];
        if (span <= 0) {
            return 0;
        }
        return (bytes[newest] - bytes[oldest]) * 1000 / span;
    }

    public long sample(long now) {
        return getSpeed(now);
    }

    private void record(long time, long value) {
        times[next] = time;
        bytes[next] = value;
        next = (next + 1) % times.length;
        if (count < times.length) {
            count++;
        }
    }
}
