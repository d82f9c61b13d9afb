/*
 * A record for one file of a post: name, index, current and total duration, sender, type, time and
 * thumbnail.
 */
package app.share;

public class PostFileInfo extends BaseModel {

    @JsonField(value = "file_name")
    public String fileName;
    @JsonField(value = "index")
    public int index;
    @JsonField(value = "post_id")
    public long postId;
    @JsonField(value = "current_duration")
    public long currentDuration;
    @JsonField(value = "total_duration")
    public long totalDuration;
    @JsonField(value = "sender")
    public String sender;
    @JsonField(value = "type")
    public int type;
    @JsonField(value = "time")
    public long time;
    @JsonField(value = "thumb")
    public String thumb;

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof PostFileInfo) {
            PostFileInfo f = (PostFileInfo) o;
            // Entries are equal when post id, type and index all match, so different files of one
            // post stay distinct. They share a hash because it uses the post id alone.
            return postId == f.postId && type == f.type && index == f.index;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return (int) (postId ^ (postId >>> 32));
    }
}
