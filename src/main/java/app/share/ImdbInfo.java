/*
 * Holds one media-info search result: text fields, cover and avatar URLs, a timestamp, a score and
 * a count, and lists of hashtags, mentions and image, video and file URLs. AllResultAdapter gives
 * it view type 6.
 */
package app.share;

import java.util.ArrayList;
import java.util.List;

public class ImdbInfo extends BaseModel {

  private String label;
  private String title;
  private String subtitle;
  private String coverUrl;
  private String avatarUrl;
  public String url;
  private long timestamp;
  public double score;
  public long count;
  private String source;
  private List<String> hashtags = new ArrayList<>();
  private List<String> mentions = new ArrayList<>();
  private List<String> imageUrls = new ArrayList<>();
  private List<String> videoUrls = new ArrayList<>();
  private List<String> fileUrls = new ArrayList<>();
  public boolean pinned;
  public int position;
  public boolean checked;

  public ImdbInfo() {
    super();
  }

  /**
   * The parameters come in a different order than the fields (label first, avatarUrl before
   * coverUrl), so callers must follow this signature and not the field list. Each list argument is
   * copied into this object's own list, and passing null for any of them throws
   * NullPointerException from addAll.
   */
  public ImdbInfo(String label, String title, String subtitle,
      String avatarUrl, String coverUrl, String url,
      long timestamp, double score, long count, String source, boolean pinned,
      List<String> hashtags, List<String> imageUrls,
      List<String> videoUrls, List<String> fileUrls,
      List<String> mentions, int pos) {
    this.title = title;
    this.subtitle = subtitle;
    this.avatarUrl = avatarUrl;
    this.coverUrl = coverUrl;
    this.url = url;
    this.timestamp = timestamp;
    this.score = score;
    this.count = count;
    this.source = source;
    this.pinned = pinned;
    this.hashtags.addAll(hashtags);
    this.imageUrls.addAll(imageUrls);
    this.videoUrls.addAll(videoUrls);
    this.fileUrls.addAll(fileUrls);
    this.mentions.addAll(mentions);
    this.label = label;
    this.position = pos;
  }

  public String getSource() {
    return source;
  }

  public String getTitle() {
    return title;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public String getCoverUrl() {
    return coverUrl;
  }

  public String getUrl() {
    return url;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public double getScore() {
    return score;
  }

  public String getLabel() {
    return label;
  }

  public long getCount() {
    return count;
  }

  /**
   * The list getters return the internal lists themselves, so a caller that changes a returned
   * list changes this object.
   */
  public List<String> getImageUrls() {
    return imageUrls;
  }

  public List<String> getHashtags() {
    return hashtags;
  }

  public List<String> getMentions() {
    return mentions;
  }

  public List<String> getFileUrls() {
    return fileUrls;
  }

  public List<String> getVideoUrls() {
    return videoUrls;
  }
}
