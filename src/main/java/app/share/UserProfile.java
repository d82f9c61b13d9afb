/*
 * Models a user's profile: identity, display texts, region, relationship and blacklist flags,
 * counters and per-field level values, mapped to JSON keys and also Java-serializable. Profiles
 * are equal and hash by uuid. mergeFrom folds another profile into this one, keeping existing
 * values where the incoming ones are empty or unset. getRegion and setRegion store the region as a
 * JSON string.
 */
package app.share;

import android.text.TextUtils;

/**
 * 一个Friend对象代表一个好友的基本信息
 */
public class UserProfile extends BaseModel implements java.io.Serializable {

	/**
	 * -1 marks an unset id.
	 */
	@JsonKey(value = "uuid")
	public long uuid = -1;

	@JsonKey(value = "countryCode")
	public String countryCode;

	@JsonKey(value = "rstId")
	public String rstId;

	public String localId;

	@JsonKey(value = "bio")
	private String bio;

	@JsonKey(value = "portrait")
	private String portrait;

	@JsonKey(value = "remark")
	private String remark;

	@JsonKey(value = "nickname")
	private String nickname;

	@JsonKey(value = "region")
	public String region;

	@JsonKey(value = "gender")
	public int gender;

	/**
	 * -1 marks an unknown birthday.
	 */
	@JsonKey(value = "birthday")
	public long birthday = -1;

	@JsonKey(value = "mobile")
	public String mobile;

	@JsonKey(value = "updateTime")
	public long updateTime;

	@JsonKey(value = "isMyFriend")
	public boolean isMyFriend;

	@JsonKey(value = "isHisFriend")
	public boolean isHisFriend;

	@JsonKey(value = "onMyBlacklist")
	public boolean onMyBlacklist;

	@JsonKey(value = "onHisBlacklist")
	public boolean onHisBlacklist;

	@JsonKey(value = "friendConfirmation")
	public boolean friendConfirmation;

	@JsonKey(value = "activation")
	public boolean activation = true;

	@JsonKey(value = "background")
	private String background;

	@JsonKey(value = "likeRecord")
	public long likeRecord;

	@JsonKey(value = "postCount")
	public long postCount;

	@JsonKey(value = "followRecord")
	public long followRecord;

	@JsonKey(value = "followedRecord")
	public long followedRecord;

	@JsonKey(value = "rstId_changed")
	public boolean rstIdChanged;

	@JsonKey(value = "type")
	private int type;

	@JsonKey(value = "preferLevel")
	public int preferLevel;

	@JsonKey(value = "nicknameLevel")
	public int nicknameLevel;

	@JsonKey(value = "profilePicLevel")
	public int profilePicLevel;

	@JsonKey(value = "bioLevel")
	public int bioLevel;

	@JsonKey(value = "backgroundLevel")
	public int backgroundLevel;

	/**
	 * Transient, so these cached strings are left out of Java serialization; mergeFrom never
	 * copies them either.
	 */
	private transient String cachedPrimary;
	private transient String cachedSecondary;

	@JsonKey(value = "vipLevel")
	public int vipLevel;

	public boolean hasNickname() {
		return !TextUtils.isEmpty(nickname);
	}

	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof UserProfile) {
			UserProfile another = (UserProfile) o;
			return this.uuid == another.uuid;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Folds both halves of the 64-bit uuid together; e.g. uuid 0x100000002 gives 0x100000002 ^
		// 0x1 = 0x100000003, whose int value is 3, and the default -1 hashes to 0.
		return (int) (this.uuid ^ (this.uuid >>> 32));
	}

	/**
	 * Text fields are copied only when the incoming value is non-empty, so a blank field never
	 * erases a known one; e.g. nickname "A" stays "A" when the other profile's nickname is "".
	 */
	public void mergeFrom(UserProfile profile) {
		if (!TextUtils.isEmpty(profile.rstId)) {
			this.rstId = profile.rstId;
		}

		if (!TextUtils.isEmpty(profile.nickname)) {
			this.nickname = profile.nickname;
		}

		if (!TextUtils.isEmpty(profile.bio)) {
			this.bio = profile.bio;
		}

		if (!TextUtils.isEmpty(profile.remark)) {
			this.remark = profile.remark;
		}

		if (!TextUtils.isEmpty(profile.portrait)) {
			this.portrait = profile.portrait;
		}

		if (!TextUtils.isEmpty(profile.region)) {
			this.region = profile.region;
		}

		if (!TextUtils.isEmpty(profile.mobile)) {
			this.mobile = profile.mobile;
		}

		if (!TextUtils.isEmpty(profile.countryCode)) {
			this.countryCode = profile.countryCode;
		}

		if (!TextUtils.isEmpty(profile.background)) {
			this.background = profile.background;
		}

		// Numeric fields use their own unset markers: birthday -1, and 0 or below for gender and
		// the level fields; updateTime only grows to the larger of the two.
		if (profile.birthday != -1) {
			this.birthday = profile.birthday;
		}

		if (profile.gender > 0) {
			this.gender = profile.gender;
		}

		if (profile.updateTime > this.updateTime) {
			this.updateTime = profile.updateTime;
		}

		if (profile.preferLevel > 0) {
			this.preferLevel = profile.preferLevel;
		}

		if (profile.nicknameLevel > 0) {
			this.nicknameLevel = profile.nicknameLevel;
		}

		if (profile.profilePicLevel > 0) {
			this.profilePicLevel = profile.profilePicLevel;
		}

		if (profile.bioLevel > 0) {
			this.bioLevel = profile.bioLevel;
		}

		if (profile.backgroundLevel > 0) {
			this.backgroundLevel = profile.backgroundLevel;
		}

		// Identity, counters, relationship flags, activation, the rstId change flag and type are
		// always taken from the incoming profile, even when they hold defaults; localId, vipLevel
		// and the cached strings are left as they are.
		this.uuid = profile.uuid;
		this.likeRecord = profile.likeRecord;
		this.followRecord = profile.followRecord;
		this.followedRecord = profile.followedRecord;
		this.postCount = profile.postCount;

		this.isMyFriend = profile.isMyFriend;
		this.isHisFriend = profile.isHisFriend;
		this.onMyBlacklist = profile.onMyBlacklist;
		this.onHisBlacklist = profile.onHisBlacklist;
		this.friendConfirmation = profile.friendConfirmation;
		this.activation = profile.activation;

		this.rstIdChanged = profile.rstIdChanged;
		this.type = profile.getType();
	}

	/**
	 * Returns the JSON form produced by the inherited toJsonString.
	 */
	@Override
	public String toString() {
		return toJsonString();
	}

	/**
	 * Sets uuid, nickname and portrait in one call and returns this for chaining.
	 */
	public UserProfile setIdentity(long newUuid, String newNickname, String newPortrait) {
		this.uuid = newUuid;
		this.nickname = newNickname;
		this.portrait = newPortrait;
		return this;
	}

	/**
	 * region holds a JSON-encoded Location2; an empty one yields a fresh Location2, and a parse
	 * failure yields null after printing the error.
	 */
	public Location2 getRegion() {
		if (TextUtils.isEmpty(region)) {
			return new Location2();
		}
		Location2 loc = null;
		try {
			loc = fromJson(region, Location2.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loc;
	}

	/**
	 * Starts from the current region, falls back to a new Location2 when parsing failed, turns
	 * null or empty parts into "", and stores the result back as JSON.
	 */
	public void setRegion(String country, String province, String city) {
		Location2 loc = getRegion();
		if (loc == null) {
			loc = new Location2();
		}
		loc.country = TextUtils.isEmpty(country) ? "" : country;
		loc.province = TextUtils.isEmpty(province) ? "" : province;
		loc.city = TextUtils.isEmpty(city) ? "" : city;
		region = loc.toJsonString();
	}

	public long getUuid() {
		return uuid;
	}

	public String getRstId() {
		return rstId;
	}

	/**
	 * Falls back from nickname to remark to ""; e.g. a null nickname and remark "R1" give "R1".
	 */
	public String getDisplayName() {
		if (TextUtils.isEmpty(nickname)) {
			return TextUtils.isEmpty(remark) ? "" : remark;
		}
		return nickname;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getMobile() {
		return mobile;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public int getGender() {
		return gender;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public boolean isMyFriend() {
		return isMyFriend;
	}

	public boolean isHisFriend() {
		return isHisFriend;
	}

	public boolean isOnMyBlacklist() {
		return onMyBlacklist;
	}

	public boolean isOnHisBlacklist() {
		return onHisBlacklist;
	}

	public String getBio() {
		return bio;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}

	public boolean isRstIdChanged() {
		return rstIdChanged;
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public String getCachedPrimary() {
		return cachedPrimary;
	}

	public void setCachedPrimary(String cachedPrimary) {
		this.cachedPrimary = cachedPrimary;
	}

	public String getCachedSecondary() {
		return cachedSecondary;
	}

	public void setCachedSecondary(String cachedSecondary) {
		this.cachedSecondary = cachedSecondary;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
