/*
 * Groups topics under a title with a timestamp. The constructor copies the given list, and
 * AllResultAdapter renders the group as view type 8.
 */
package app.share;

import java.util.ArrayList;
import java.util.List;

public class TopicGroupItem extends BaseModel {

  private List<Topic> tags = new ArrayList<>();
  private String title;
  private long timestamp;

  public TopicGroupItem(String title, List<Topic> tags,
      long timestamp) {
    this.tags.addAll(tags);
    this.timestamp = timestamp;
    this.title = title;
  }

  public List<Topic> getTags() {
    return tags;
  }

  public long getTimestamp() {
    return timestamp;
  }

}
