/*
 * Builds 64-bit ids from the current millisecond, a worker number taken from the channel name's
 * hash, a per-millisecond counter and a 3-bit tag. The bits run as follows: the time since a fixed
 * epoch is shifted left 14, the worker sits at bits 10 to 13, the sequence at bits 3 to 9 and the
 * tag at bits 0 to 2, so a tag must be between 0 and 7. The synchronized methods guard the
 * sequence and last-timestamp state that consecutive calls share.
 */
package app.share;

/**
 * Desc:生成ID生成器
 */

public class IdWorker {

    private static IdWorker instance;

    private final long workerId;

    private long sequence = 0L;

    private long lastTimestamp = -1L;

    public IdWorker(long channelHashCode) {
        // Java's % keeps the sign: a hash of -17 gives -2, so the worker is 2, and a hash of 30
        // gives 0, so the worker is 15; the worker therefore always lies between 1 and 15.
        long mod = channelHashCode % 15;
        this.workerId = mod == 0 ? 15 : Math.abs(mod);
    }

    public static IdWorker getInstance() {
        if (instance == null) {
            synchronized (IdWorker.class) {
                if (instance == null) {
                    instance = new IdWorker(ChannelInfo.getChannel(AppContext.get()).hashCode());
                }
            }
        }
        return instance;
    }

    public synchronized long nextId() {
        return nextIdWithTag(0);
    }

    public synchronized long nextIdWithTag(int tag) {
        long timestamp = currentTimeMillis();
        if (lastTimestamp == timestamp) {
            // Within one millisecond the sequence wraps after 128 ids. On wrap it waits for the
            // next millisecond.
            sequence = (sequence + 1) & 0x7F;
            if (sequence == 0) {
                timestamp = waitUntilAfter(lastTimestamp);
            }
        } else {
            sequence = 0;
        }
        // A clock that moved backwards is only logged; the earlier time is still used, with the
        // sequence reset to 0.
        if (timestamp < lastTimestamp) {
            Logger.debug("IdWorker", "Clock moved backwards");
        }
        lastTimestamp = timestamp;
        return ((timestamp - 1537187574000L) << 14) | (workerId << 10) | (sequence << 3) | tag;
    }

    private long waitUntilAfter(long lastTimestamp) {
        long timestamp = currentTimeMillis();
        // Spins, without sleeping, until the clock passes the given millisecond.
        while (timestamp <= lastTimestamp) {
            timestamp = currentTimeMillis();
        }
        return timestamp;
    }

    private long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long composeId(long originId, int tag) {
        // Places the tag in the same low 3 bits that nextIdWithTag uses.
        return (originId << 3) | tag;
    }
}
