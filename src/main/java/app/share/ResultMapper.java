/*
 * Copies each field of a network topic payload one-to-one into a new Topic view model; a null
 * payload throws on the first field read.
 */
package app.share;

public class ResultMapper {
    /**
     * Convert network-level topic data into the domain representation.
     */
    public static Topic toViewModel(TopicPayload data) {
        Topic item = new Topic();
        item.name = data.name;
        item.portrait = data.portrait;
        item.backgroundUrl = data.backgroundUrl;
        item.description = data.description;
        item.postCount = data.postCount;
        item.participantCount = data.participantCount;
        item.followed = data.followed;
        item.portraits = data.portraits;
        item.followTime = data.followTime;
        item.createTime = data.createTime;
        item.coverUrl = data.coverUrl;
        return item;
    }
}
