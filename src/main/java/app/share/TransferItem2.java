/*
 * Holds one transfer's name, path, bytes done, bytes total and complete and failed flags, with a
 * whole-number percent and in-place copying from another item.
 */
package app.share;

public class TransferItem2 extends BaseModel {

    private String name;
    private String path;
    private long bytesDone;
    private long bytesTotal;
    private boolean complete;
    private boolean failed;

    public TransferItem2(String name, String path, long bytesDone, long bytesTotal, boolean complete, boolean failed) {
        this.name = name;
        this.path = path;
        this.bytesDone = bytesDone;
        this.bytesTotal = bytesTotal;
        this.complete = complete;
        this.failed = failed;
    }

    public long getTotal() {
        return bytesTotal;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getPercent() {
        // Multiplies in long, divides in float and truncates, so 250 of 1000 bytes gives 25. A
        // total of 0 does not throw: it gives 0 for 0 bytes done and Integer.MAX_VALUE for a
        // positive amount done.
        return (int) (1.0f * (bytesDone * 100) / bytesTotal);
    }

    public long getDone() {
        return bytesDone;
    }

    public boolean isComplete() {
        return complete;
    }

    public boolean isFailed() {
        return failed;
    }

    public boolean hasKnownSize() {
        // Returns false only when bytesDone equals -1.
        return bytesDone != -1;
    }

    /**
     * Overwrites all six fields and returns this for chaining.
     */
    public TransferItem2 copyFrom(TransferItem2 item) {
        name = item.getName();
        path = item.getPath();
        bytesDone = item.getDone();
        bytesTotal = item.getTotal();
        complete = item.isComplete();
        failed = item.isFailed();
        return this;
    }
}
