/*
 * Settings bound to the lucky box: an expiry time and a list of tags.
 */
package app.share;

import java.util.List;

public class FeelingLuckResult extends BaseModel {
    public long expireTime;
    public List<String> tags;
}
