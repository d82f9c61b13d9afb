/*
 * A small reference record (id, timestamp, kind and label) whose equality and hash depend on refId
 * alone, so records with the same id match whatever their other fields hold.
 */
package app.share;

public class RecordRef extends BaseModel {

    private long refId;
    private long timestamp;
    private int kind;
    private String label;

    public long getRefId() {
        return this.refId;
    }

    public void setRefId(long refId) {
        this.refId = refId;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getKind() {
        return this.kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof RecordRef) {
            RecordRef ref = (RecordRef) o;
            return this.refId == ref.refId;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Xors the id's high and low halves, the same fold Long.hashCode uses.
        return (int) (this.refId ^ (this.refId >>> 32));
    }
}
