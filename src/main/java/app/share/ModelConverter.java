/*
 * Copies protobuf user and group-member records into the app's UserProfile and GroupMember models,
 * with one static converter per source type. Every converter builds a fresh object and
 * dereferences its argument right away, so a null argument throws NullPointerException.
 */
package app.share;

import android.text.TextUtils;

public class ModelConverter {

    /**
     * Nickname, portrait and group nickname fall back to an empty string when null or empty, so
     * the returned member never holds null for them. The group nickname and userId go to
     * GroupMember, and the rest goes into its UserProfile.
     */
    public static GroupMember convertGroupMember(GroupMemberProto groupMemberProto) {
        UserProfile userProfile = new UserProfile();
        userProfile.setNickname(TextUtils.isEmpty(groupMemberProto.nickname) ? "" : groupMemberProto.nickname);
        userProfile.setPortrait(TextUtils.isEmpty(groupMemberProto.portrait) ? "" : groupMemberProto.portrait);
        userProfile.uuid = groupMemberProto.uuid;
        userProfile.rstId = groupMemberProto.rstId;
        String string = TextUtils.isEmpty(groupMemberProto.nicknameInGroup) ? "" : groupMemberProto.nicknameInGroup;
        userProfile.nicknameLevel = groupMemberProto.nicknameLevel;
        userProfile.profilePicLevel = groupMemberProto.profilePicLevel;
        return new GroupMember(string, groupMemberProto.userId, userProfile);
    }

    /**
     * Copies the full profile, including the friendship, blacklist and follow fields, as they
     * stand. Unlike the group converter, it does not replace null strings.
     */
    public static UserProfile convertMember(UserProto userProto) {
        UserProfile userProfile = new UserProfile();
        userProfile.uuid = userProto.uuid;
        userProfile.rstId = userProto.rstId;
        userProfile.setNickname(userProto.nickname);
        userProfile.setPortrait(userProto.portrait);
        userProfile.region = userProto.region;
        userProfile.gender = userProto.gender;
        userProfile.birthday = userProto.birthday;
        userProfile.countryCode = userProto.countryCode;
        userProfile.mobile = userProto.mobile;
        // updateTime records when the conversion ran, not a time from the payload.
        userProfile.updateTime = System.currentTimeMillis();
        userProfile.setBio(userProto.bio);
        userProfile.isMyFriend = userProto.isMyFriend;
        userProfile.isHisFriend = userProto.isHisFriend;
        userProfile.onMyBlacklist = userProto.onMyBlacklist;
        userProfile.onHisBlacklist = userProto.onHisBlacklist;
        userProfile.friendConfirmation = userProto.friendConfirmation;
        userProfile.activation = userProto.activation;
        userProfile.setBackground(userProto.background);
        userProfile.followRecord = userProto.followRecord;
        userProfile.followedRecord = userProto.followedRecord;
        userProfile.likeRecord = userProto.likeRecord;
        userProfile.postCount = userProto.postCount;
        userProfile.rstIdChanged = userProto.rstIdChanged;
        userProfile.preferLevel = userProto.preferLevel;
        userProfile.nicknameLevel = userProto.nicknameLevel;
        userProfile.profilePicLevel = userProto.profilePicLevel;
        userProfile.bioLevel = userProto.bioLevel;
        userProfile.backgroundLevel = userProto.backgroundLevel;
        userProfile.setType(userProto.type);
        return userProfile;
    }

    /**
     * Copies only identity, the display fields, bio, their levels and type. Relation and blacklist
     * flags are not set here, which matters for callers such as handleFriendApply and
     * handleGroupApply that pass the result on.
     */
    public static UserProfile convertMemberInfo(MemberProto memberInfo) {
        UserProfile userProfile = new UserProfile();
        userProfile.uuid = memberInfo.uuid;
        userProfile.rstId = memberInfo.rstId;
        userProfile.setNickname(memberInfo.nickname);
        userProfile.setPortrait(memberInfo.portrait);
        userProfile.updateTime = System.currentTimeMillis();
        userProfile.setBio(memberInfo.bio);
        userProfile.nicknameLevel = memberInfo.nicknameLevel;
        userProfile.profilePicLevel = memberInfo.profilePicLevel;
        userProfile.bioLevel = memberInfo.bioLevel;
        userProfile.setType(memberInfo.type);
        return userProfile;
    }
}
