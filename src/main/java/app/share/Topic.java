/*
 * Model for a topic: its name, images, times, description, post and participant counts, and follow
 * state, mapped to JSON keys. Topics are equal when their names match, and the name also drives
 * the hash.
 */
package app.share;

import android.text.TextUtils;

public class Topic extends BaseModel implements Message2 {

	@JsonKey(value = "name")
	public String name;

	@JsonKey(value = "topicPortrait")
	public String portrait;

	@JsonKey(value = "background")
	public String backgroundUrl;

	@JsonKey(value = "createTime")
	public long createTime;

	@JsonKey(value = "followed")
	public long followTime;

	@JsonKey(value = "description")
	public String description;

	@JsonKey(value = "topicCover")
	public String coverUrl;

	@JsonKey(value = "posts")
	public long postCount; // 帖子数

	@JsonKey(value = "participants")
	public long participantCount; // 参与人数

	@JsonKey(value = "portraits")
	public String[] portraits;

    @JsonKey(value = "isFollowed")
    public boolean followed;

	/**
	 * hasNewPost and muted have no JSON key; muted is changed through setMuted.
	 */
	public boolean hasNewPost;
	public boolean muted;

	@Override
	public String toJsonString() {
		return super.toJsonString();
	}

	/**
	 * TextUtils.equals treats two null names as equal, so unnamed topics compare equal to each
	 * other.
	 */
	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof Topic) {
			Topic another = (Topic) o;
			return TextUtils.equals(this.name, another.name);
		}
		return false;
	}

	/**
	 * name must be non-null here, since its hashCode is called directly.
	 */
	@Override
	public int hashCode() {
		return this.name.hashCode();
	}

	public boolean isFollowed() {
		return this.followed;
	}

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public void setMuted(boolean isMuted) {
        this.muted = isMuted;
    }
}
