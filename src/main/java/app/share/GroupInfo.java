/*
 * A group's metadata, with its members kept in a concurrent map keyed by user id. Members are
 * added, replaced or removed by user id. getSortedMembers returns a sorted snapshot through the
 * inner MemberComparator, which reads this group's ownerId to put the owner first and orders the
 * rest by join time. Two groups are equal when their groupId matches.
 */
package app.share;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GroupInfo extends BaseModel {

    /**
     * -1 marks a group without an id; hasGroupId tests for it, and two such groups compare equal.
     */
    @JsonKey(name = "group_id")
    public long groupId = -1;

    @JsonKey(name = "group_name")
    public String groupName;

    @JsonKey(name = "owner")
    public long ownerId;

    @JsonKey(name = "max")
    public int maxMembers;

    /**
     * A ConcurrentHashMap, so a null key or member is rejected with NullPointerException.
     */
    @JsonKey(name = "members")
    private Map<Long, GroupMember> members = new ConcurrentHashMap<>();

    @JsonKey(name = "type")
    public int groupType;

    @JsonKey(name = "avatar")
    public String avatar;

    @JsonKey(name = "create_time")
    public long createTime;

    @JsonKey(name = "update_time")
    public long updateTime;

    @JsonKey(name = "is_saved")
    public boolean saved;

    public String localName;

    public boolean hasGroupId() {
        return groupId != -1;
    }

    public int getMemberCount() {
        return members.size();
    }

    public GroupInfo setOwnerId(long ownerId) {
        this.ownerId = ownerId;
        return this;
    }

    public GroupMember getOwnerMember() {
        GroupMember member = getMember(ownerId);
        if (member == null && !members.isEmpty()) {
            return members.get(0);
        }

        return member;
    }

    /**
     * Copies the values into a new list before sorting, so the map is untouched and the caller may
     * change the list freely.
     */
    public List<GroupMember> getSortedMembers() {
        List<GroupMember> list = new ArrayList<>(members.values());
        Collections.sort(list, new MemberComparator());
        return list;
    }

    /**
     * Returns null when uid is not a member.
     */
    public GroupMember getMember(long uid) {
        return this.members.get(uid);
    }

    /**
     * A member with the same user id replaces the earlier one.
     */
    public void addMember(GroupMember member) {
        this.members.put(member.getUserId(), member);
    }

    public void addMembers(Map<Long, GroupMember> members) {
        this.members.putAll(members);
    }

    public void removeMember(GroupMember member) {
        this.members.remove(member.getUserId());
    }

    @Override
    public int hashCode() {
        return (int) (this.groupId ^ (this.groupId >>> 32));
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof GroupInfo) {
            GroupInfo other = (GroupInfo) o;
            return this.groupId == other.groupId;
        }
        return false;
    }

    /**
     * An inner, non-static class: it reads the enclosing group's ownerId, so it must be created
     * from a GroupInfo instance.
     */
    public class MemberComparator implements Comparator {

        @Override
        public int compare(Object obj1, Object obj2) {
            return compareMembers((GroupMember) obj1, (GroupMember) obj2);
        }

        /**
         * The same user id gives 0 and the owner sorts before anyone; others go by ascending join
         * time, so join times 50 and 20 put the member with 20 first.
         */
        public int compareMembers(GroupMember member1, GroupMember member2) {
            if (member1.getUserId() == member2.getUserId()) {
                return 0;
            }

            if (ownerId == member1.getUserId()) {
                return -1;
            }

            if (ownerId == member2.getUserId()) {
                return 1;
            }

            if (member1.getJoinTime() < member2.getJoinTime()) {
                return -1;
            } else if (member1.getJoinTime() == member2.getJoinTime()) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    @Override
    public String toString() {
        // Returns the same text as toJson.
        return toJson();
    }
}
