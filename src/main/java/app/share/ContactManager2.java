/*
 * Keeps every stored group in memory, keyed by group id, with its members attached. Changes are
 * mirrored to a group table and a member relation table on the shared message database. On the
 * first getInstance the groups are read and each member is bound to its user profile from
 * ChatContactCache; release clears the map, so the next getInstance reloads. The add, remove and
 * set member methods change both the in-memory group and the relation rows, and they check
 * isMember first so that no relation is inserted twice or deleted when absent.
 */
package app.share;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContactManager2 {

    private ContactManager2() {
    }

    public static synchronized ContactManager2 getInstance() {
        if (instance == null) {
            instance = new ContactManager2();
            instance.load();
        }
        return instance;
    }

    public static synchronized void release() {
        if (instance == null)
            return;
        instance.unload();
        instance = null;
    }

    private void load() {
        groupStore = new GroupDBHelper(MessageDatabase.getInstance(AppContext.getInstance()));
        itemStore = new RelationDbHelper(MessageDatabase.getInstance(AppContext.getInstance()));
        // Members whose user profile is not in ChatContactCache are skipped. Such a group is
        // cached without them, while their relation rows stay in the store.
        for (GroupInfo group : new ArrayList<>(groupStore.getAllGroups2())) {
            for (GroupMember relation : itemStore.getMembersOfGroup(group.groupId)) {
                UserProfile item = ChatContactCache.getInstance().getRecord(relation.getUserId());
                if (item == null) {
                    continue;
                }
                relation.bindUser(item);
                group.addMember(relation);
            }
            groups.put(group.groupId, group);
        }
    }

    private void unload() {
        groups.clear();
        groupStore = null;
        itemStore = null;
    }

    public synchronized GroupInfo getById(long groupId) {
        return groups.get(groupId);
    }

    public boolean contains(long uuid) {
        return groups.get(uuid) != null;
    }

    /**
     * Null groups and groups without an id are ignored. It writes the group row and then one
     * relation row per member, without clearing existing relations first; update is the variant
     * that replaces them.
     */
    public synchronized void save(GroupInfo group) {
        if (group == null || !group.hasGroupId()) {
            return;
        }
        groups.put(group.groupId, group);
        groupStore.addGroup2(group);
        for (GroupMember relation : group.getSortedMembers()) {
            itemStore.addMember(relation, group);
        }
    }

    public synchronized void update(GroupInfo group) {
        if (group == null || !group.hasGroupId()) {
            return;
        }
        groups.put(group.groupId, group);
        groupStore.updateGroup(group);
        // Deleting all relations before re-adding them makes the stored member list match the
        // group exactly, which also drops members that were removed in memory.
        itemStore.deleteGroupMembers(group.groupId);
        for (GroupMember relation : group.getSortedMembers()) {
            itemStore.addMember(relation, group);
        }
    }

    /**
     * Writes only the group row and leaves the member relations as stored.
     */
    public synchronized void persist(GroupInfo group) {
        if (group == null || !group.hasGroupId()) {
            return;
        }
        groups.put(group.groupId, group);
        groupStore.updateGroup(group);
    }

    /**
     * When the group is cached, the cached object is the one renamed and written, so the map and
     * the store agree even if the caller passed a different copy. An empty name is ignored.
     */
    public void rename(GroupInfo group, String newName) {
        if (group == null || !group.hasGroupId() || TextUtils.isEmpty(newName)) {
            return;
        }
        GroupInfo item = groups.get(group.groupId);
        if (item != null) {
            group = item;
        }
        group.groupName = newName;
        groupStore.updateGroup(group);
    }

    /**
     * Does nothing when the member already equals the group's owner member or when the group is
     * not cached. Otherwise it sets the cached record's owner id to this member's user id and
     * writes the group row.
     */
    public void linkItem(GroupMember item, GroupInfo group) {
        if (item.equals(group.getOwnerMember())) {
            return;
        }
        GroupInfo record = groups.get(group.groupId);
        if (record == null) {
            return;
        }
        record.setOwnerId(item.getUserId());
        groupStore.updateGroup(record);
    }

    public void addItems(GroupInfo group, List<GroupMember> items) {
        List<GroupMember> sorted = group.getSortedMembers();
        for (GroupMember item : items) {
            // Skips members already in the group, so repeated calls do not duplicate them in
            // memory. The store is checked separately, so a relation row is added only if it is
            // absent.
            if (!sorted.contains(item)) {
                group.addMember(item);
            }
            if (!itemStore.isMember(group.groupId, item.getUserId())) {
                itemStore.addMember(item, group);
            }
        }
        groups.put(group.groupId, group);
    }

    public void removeItems(GroupInfo group, List<GroupMember> items) {
        for (GroupMember item : items) {
            group.removeMember(item);
            if (itemStore.isMember(group.groupId, item.getUserId())) {
                itemStore.deleteRelation(group.groupId, item.getUserId());
            }
        }
        groups.put(group.groupId, group);
    }

    public void setItems(GroupInfo group, List<GroupMember> items) {
        // before becomes the current members minus the new list (the ones to remove), and after
        // becomes the new list minus the current members (the ones to add). For example, current
        // A,B and new B,C removes A, adds C and leaves B untouched. The second getSortedMembers
        // call runs before any removal, so it still returns the original members.
        ArrayList<GroupMember> before = new ArrayList<>(group.getSortedMembers());
        ArrayList<GroupMember> after = new ArrayList<>(items);
        before.removeAll(after);
        after.removeAll(group.getSortedMembers());
        if (!before.isEmpty()) {
            for (GroupMember relation : before) {
                group.removeMember(relation);
                if (itemStore.isMember(group.groupId, relation.getUserId())) {
                    itemStore.deleteRelation(group.groupId, relation.getUserId());
                }
            }
        }
        if (!after.isEmpty()) {
            for (GroupMember relation : after) {
                group.addMember(relation);
                if (!itemStore.isMember(group.groupId, relation.getUserId())) {
                    itemStore.addMember(relation, group);
                }
            }
        }
        groups.put(group.groupId, group);
    }

    /**
     * Collects each given user's groups from the relation table, keeping first-seen order and
     * adding each group only once; ids with no cached group are skipped.
     */
    public List<GroupInfo> findByKeys(List<UserProfile> items) {
        List<GroupInfo> result = new ArrayList<>();
        for (UserProfile item : items) {
            for (Long groupId : itemStore.getGroupIdsOfUser(item.uuid)) {
                GroupInfo group = getById(groupId);
                if (group == null) {
                    continue;
                }
                if (!result.contains(group)) {
                    result.add(group);
                }
            }
        }
        return result;
    }

    /** The groups whose name holds the keyword, case ignored. */
    public synchronized List<GroupInfo> findByName(String keyword) {
        List<GroupInfo> result = new ArrayList<>();
        for (GroupInfo group : groups.values()) {
            // Groups with no name never match.
            if (group.groupName != null && group.groupName.toLowerCase().contains(keyword.toLowerCase())) {
                result.add(group);
            }
        }
        return result;
    }

    private GroupDBHelper groupStore;
    private RelationDbHelper itemStore;

    private Map<Long, GroupInfo> groups = new ConcurrentHashMap<>();
    private static ContactManager2 instance;
}
