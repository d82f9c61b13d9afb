/*
 * Search output kept in two separate forms. Public lists, a code, a cursor and a finished flag are
 * assigned directly, while private sections, topics, feed posts, the query and a more flag are
 * filled only by the six-argument constructor. The getters and isEmpty2 read only the private
 * form.
 */
package app.share;

import java.util.ArrayList;
import java.util.List;

public class SearchResult extends BaseModel {
    public int code;
    public boolean finished;
    public List<String> tags = new ArrayList<>();
    public List<Topic> attachments = new ArrayList<>();
    public List<UserProfile> users = new ArrayList<>();
    public List<Attachment> items = new ArrayList<>();
    public String cursor = "";

    public SearchResult() {
    }


  private TopicGroupItem tagSection;
  private UserGroupItem userSection;
  private List<ImdbInfo> topics = new ArrayList<>();
  private List<Post> feedItems = new ArrayList<>();
  private String query;
  private boolean more = false;

  public SearchResult(List<ImdbInfo> topics, UserGroupItem userSection,
      TopicGroupItem tagSection, List<Post> feedItems, String query,
      boolean more) {
    this.userSection = userSection;
    this.tagSection = tagSection;
    // The lists are copied into this object's own lists, so later changes to the arguments do not
    // reach it; a null list throws NullPointerException.
    this.topics.addAll(topics);
    this.feedItems.addAll(feedItems);
    this.query = query;
    this.more = more;
  }

  public UserGroupItem getUserSection() {
    return userSection;
  }

  public TopicGroupItem getTagSection() {
    return tagSection;
  }

  public List<Topic> getTagList() {
    // Returns a new list each time, so the caller can change it without affecting the section;
    // tagSection must be non-null.
    return new ArrayList<>(tagSection.getTags());
  }

  public List<UserProfile> getUserList() {
    return new ArrayList<>(userSection.getUsers());
  }

  /**
   * Returns the internal list, so changes made by the caller are visible here.
   */
  public List<Post> getFeedItems() {
    return feedItems;
  }

  public List<ImdbInfo> getTopics() {
    return topics;
  }

  public String getQuery() {
    return query;
  }

  public boolean isMore() {
    return more;
  }

  public boolean isEmpty2() {
    // True only when users, tags, topics and feed posts are all empty; both sections must be
    // non-null.
    return userSection.getUsers().isEmpty()
        && tagSection.getTags().isEmpty()
        && topics.isEmpty()
        && feedItems.isEmpty();
  }
}
