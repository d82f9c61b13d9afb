/*
 * Groups user profiles under a title with a timestamp. The constructor copies the given list, and
 * AllResultAdapter renders the group as view type 7.
 */
package app.share;

import java.util.ArrayList;
import java.util.List;

public class UserGroupItem extends BaseModel {

  private List<UserProfile> users = new ArrayList<>();
  private String title;
  private long timestamp;

  public UserGroupItem(List<UserProfile> items, long timestamp, String title) {
    this.users.addAll(items);
    this.timestamp = timestamp;
    this.title = title;
  }

  public List<UserProfile> getUsers() {
    return users;
  }

  public long getTimestamp() {
    return timestamp;
  }
}
