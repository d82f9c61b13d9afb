/*
 * Stand-in server (see Server): the contacts area. Follows (a friend is someone on your list:
 * isMyFriend), friend requests with their greetings, blacklists, uploaded address books, and
 * groups with their members, owner, name and muted members; its commands answer from this state
 * and push the notices 6100-6105 and 6200-6203 to the other users.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.share.ActivationNotice;
import app.share.AddGroupMemberResponse;
import app.share.AddItemsRequest;
import app.share.AddressBookItem;
import app.share.AddressBookResponse;
import app.share.AddressResponse;
import app.share.BlacklistResponse;
import app.share.CancelTransferRequest;
import app.share.ConfirmTransferRequest;
import app.share.ContactListResponse;
import app.share.CreateGroupResponse;
import app.share.DeleteFilesRequest;
import app.share.DeleteTaskRequest;
import app.share.FriendApplyNotice;
import app.share.FriendDeleteNotice;
import app.share.FriendReplyNotice;
import app.share.FriendRequestNotice;
import app.share.GroupDetailResponse;
import app.share.GroupInviteNotice;
import app.share.GroupListResponse;
import app.share.GroupMemberProto;
import app.share.GroupOwnerNotice;
import app.share.GroupPayload;
import app.share.GroupRemoveNotice;
import app.share.GroupRenameNotice;
import app.share.InviteNotice;
import app.share.LoginRequest;
import app.share.MemberProto;
import app.share.PauseTaskRequest;
import app.share.ProtoRecord;
import app.share.RemoveItemsRequest;
import app.share.RenameTaskRequest;
import app.share.ResumeTaskRequest;
import app.share.RetryItemRequest;
import app.share.SearchUsersResponse;
import app.share.SetDownloadInfoRequest;
import app.share.SetItemEnabledRequest;
import app.share.StartTaskRequest;
import app.share.TimestampMessage;
import app.share.UpdateEntryRequest;
import app.share.UserListResponse;
import app.share.UserProto;

public final class ContactsArea {
    private static final int PAGE = 20;

    /** A group as the server keeps it. */
    public static final class Group {
        public final long id;
        public long ownerId;
        public String name = "";
        public final long createTime;
        public long updateTime;
        public final List<Long> members = new ArrayList<>();
        public final Set<Long> muted = new LinkedHashSet<>();

        Group(long id, long ownerId) {
            this.id = id;
            this.ownerId = ownerId;
            this.createTime = this.updateTime = System.currentTimeMillis();
        }
    }

    private final Server server;
    /** uid -> the uids on that user's friend list (the users they follow). */
    private final Map<Long, Set<Long>> following = new LinkedHashMap<>();
    /** target uid -> requester uid -> greeting, for requests awaiting the target's answer. */
    private final Map<Long, Map<Long, String>> requests = new LinkedHashMap<>();
    private final Map<Long, Set<Long>> blacklist = new LinkedHashMap<>();
    /** uid -> the address book it uploaded last (name, mobile). */
    private final Map<Long, List<ProtoRecord>> addressBooks = new LinkedHashMap<>();
    private final Map<Long, Group> groups = new LinkedHashMap<>();

    ContactsArea(final Server server) {
        this.server = server;
        server.command(2005, this::friendList);
        server.command(2009, this::friendList);
        server.command(2001, this::request);
        server.command(2002, this::answer);
        server.command(2006, call -> unfollow(call.user, call.body(new DeleteTaskRequest()).taskId));
        server.command(2007, call -> block(call.user, call.body(new TimestampMessage()).timestamp, false));
        server.command(2008, call -> block(call.user, call.body(new RetryItemRequest()).itemId, true));
        server.command(2012, this::followersPage);
        server.command(3012, this::blacklist);
        server.command(2000, this::searchByPhone);
        server.command(2004, this::resolveAddress);
        server.command(2010, this::uploadAddressBook);
        server.command(2300, this::createGroup);
        server.command(2301, this::addMembers);
        server.command(2302, call -> quit(call.user, call.body(new ResumeTaskRequest()).taskId));
        server.command(2303, this::groupDetail);
        server.command(2304, this::removeMembers);
        server.command(2305, this::rename);
        server.command(2326, call -> mute(call.user, call.body(new CancelTransferRequest()).transferId, true));
        server.command(2327, call -> mute(call.user, call.body(new ConfirmTransferRequest()).transferId, false));
        server.command(2328, this::groupList);
    }

    // ---- relations, also read by the other areas

    /** The user's profile as the viewer sees it: relation flags filled from this area's state. */
    public synchronized UserProto view(User viewer, User user) {
        UserProto proto = user.copy();
        if (viewer != null) {
            proto.isMyFriend = isFriend(viewer.uid, user.uid);
            proto.isHisFriend = isFriend(user.uid, viewer.uid);
            proto.onMyBlacklist = set(blacklist, viewer.uid).contains(user.uid);
            proto.onHisBlacklist = set(blacklist, user.uid).contains(viewer.uid);
        }
        proto.followRecord = following(user.uid).size();
        proto.followedRecord = followers(user.uid).size();
        return proto;
    }

    /** Whether b is on a's friend list. */
    public synchronized boolean isFriend(long a, long b) {
        return set(following, a).contains(b);
    }

    /** The uids on the user's friend list (the users they follow). */
    public synchronized List<Long> following(long uid) {
        return new ArrayList<>(set(following, uid));
    }

    /** The uids that have the user on their friend list. */
    public synchronized List<Long> followers(long uid) {
        List<Long> result = new ArrayList<>();
        for (Map.Entry<Long, Set<Long>> entry : following.entrySet()) {
            if (entry.getValue().contains(uid)) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    /** Whether the requester's friend request waits for the target's answer. */
    public synchronized boolean asked(long target, long requester) {
        return set2(requests, target).containsKey(requester);
    }

    /** Whether owner has blocked uid. */
    public synchronized boolean isBlocked(long owner, long uid) {
        return set(blacklist, owner).contains(uid);
    }

    /** The uids of a group's members, empty for an unknown group. */
    public synchronized List<Long> members(long groupId) {
        Group group = groups.get(groupId);
        return group == null ? new ArrayList<Long>() : new ArrayList<>(group.members);
    }

    /** The group, or null. */
    public synchronized Group group(long groupId) {
        return groups.get(groupId);
    }

    /**
     * A user who just signed up: each user whose uploaded address book holds their phone learns
     * they joined (6102), and they learn who had them (6103).
     */
    public synchronized void joined(User user) {
        for (Map.Entry<Long, List<ProtoRecord>> book : addressBooks.entrySet()) {
            User owner = server.user(book.getKey());
            if (owner == null || owner.uid == user.uid || !holds(book.getValue(), user)) {
                continue;
            }
            ActivationNotice activation = new ActivationNotice();
            activation.user = view(owner, user);
            server.push(owner.uid, 6102, 1, server.nextId(), user.uid, activation);
            InviteNotice invite = new InviteNotice();
            invite.user = view(user, owner);
            server.push(user.uid, 6103, 1, server.nextId(), owner.uid, invite);
        }
    }

    // ---- friends

    private synchronized Server.Reply friendList(Server.Call call) {
        ContactListResponse response = new ContactListResponse();
        response.users = views(call.user, following(call.user.uid));
        return Server.Reply.ok(response);
    }

    /** 2001: 404 when the target blocks the caller, 200 for a request the target must answer, else 201. */
    private synchronized Server.Reply request(Server.Call call) throws Exception {
        StartTaskRequest request = call.body(new StartTaskRequest());
        User target = server.user(request.taskId);
        if (target == null || target.uid == call.user.uid) {
            return Server.Reply.status(400);
        }
        if (isBlocked(target.uid, call.user.uid)) {
            return Server.Reply.status(404);
        }
        if (target.profile.friendConfirmation && !isFriend(target.uid, call.user.uid)) {
            set2(requests, target.uid).put(call.user.uid, request.path == null ? "" : request.path);
            FriendRequestNotice notice = new FriendRequestNotice();
            notice.user = view(target, call.user);
            notice.label = request.path;
            notice.kind = request.mode;
            server.push(target.uid, 6100, 1, server.nextId(), call.user.uid, notice);
            return Server.Reply.status(200);
        }
        set(following, call.user.uid).add(target.uid);
        FriendApplyNotice apply = new FriendApplyNotice();
        apply.userInfo = member(call.user);
        server.push(target.uid, 6105, 1, server.nextId(), call.user.uid, apply);
        return Server.Reply.status(201);
    }

    /** 2002: the caller accepts (enabled 0) or refuses a pending request. */
    private synchronized Server.Reply answer(Server.Call call) throws Exception {
        SetItemEnabledRequest request = call.body(new SetItemEnabledRequest());
        User requester = server.user(request.itemId);
        if (requester == null || set2(requests, call.user.uid).remove(requester.uid) == null) {
            return Server.Reply.status(404);
        }
        if (request.enabled == 0) {
            set(following, call.user.uid).add(requester.uid);
            set(following, requester.uid).add(call.user.uid);
            FriendReplyNotice reply = new FriendReplyNotice();
            reply.user = view(requester, call.user);
            reply.status = 200;
            server.push(requester.uid, 6101, 1, server.nextId(), call.user.uid, reply);
        }
        return Server.Reply.status(200);
    }

    /** 2006: the caller takes the user off their list; the user is told (6104). */
    private synchronized Server.Reply unfollow(User caller, long uid) {
        User user = server.user(uid);
        if (user == null || !set(following, caller.uid).remove(uid)) {
            return Server.Reply.status(404);
        }
        FriendDeleteNotice notice = new FriendDeleteNotice();
        notice.user = view(user, caller);
        server.push(uid, 6104, 1, server.nextId(), caller.uid, notice);
        return Server.Reply.status(200);
    }

    private synchronized Server.Reply block(User caller, long uid, boolean on) {
        if (server.user(uid) == null) {
            return Server.Reply.status(404);
        }
        if (on) {
            set(blacklist, caller.uid).add(uid);
        } else {
            set(blacklist, caller.uid).remove(uid);
        }
        return Server.Reply.status(200);
    }

    /** 2012: a page of the user's followers; the cursor is the offset of the next page ("0" first). */
    private synchronized Server.Reply followersPage(Server.Call call) throws Exception {
        UpdateEntryRequest request = call.body(new UpdateEntryRequest());
        List<Long> all = followers(request.id);
        int from = request.name == null || request.name.isEmpty() ? 0 : Integer.parseInt(request.name);
        int to = Math.min(all.size(), from + PAGE);
        UserListResponse response = new UserListResponse();
        response.users = views(call.user, all.subList(Math.min(from, to), to));
        // The last page answers cursor "0" and index 0, which FollowersFragment takes as the end.
        response.cursor = to < all.size() ? String.valueOf(to) : "0";
        response.index = to < all.size() ? request.type + 1 : 0;
        return Server.Reply.ok(response);
    }

    /**
     * 3012: the caller's blacklist (ApiFacade.loadBlacklist; BlacklistFragment, and the
     * recommended-friends callers that share the method).
     */
    private synchronized Server.Reply blacklist(Server.Call call) {
        BlacklistResponse response = new BlacklistResponse();
        response.users = views(call.user, new ArrayList<>(set(blacklist, call.user.uid)));
        return Server.Reply.ok(response);
    }

    // ---- search and the address book

    private synchronized Server.Reply searchByPhone(Server.Call call) throws Exception {
        LoginRequest request = call.body(new LoginRequest());
        for (User user : server.users.values()) {
            if (user.profile.activation && request.password.equals(user.profile.mobile)
                    && (request.username.isEmpty() || request.username.equals(user.profile.countryCode))) {
                SearchUsersResponse response = new SearchUsersResponse();
                response.user = view(call.user, user);
                return Server.Reply.ok(response);
            }
        }
        return Server.Reply.status(404);
    }

    /** 2010: the caller's address book matched to users; status 1 not on the app, 2 a friend, 4 on the app. */
    private synchronized Server.Reply uploadAddressBook(Server.Call call) throws Exception {
        ProtoRecord[] items = call.body(new AddItemsRequest()).items;
        List<ProtoRecord> book = new ArrayList<>();
        List<AddressBookItem> result = new ArrayList<>();
        for (ProtoRecord record : items) {
            book.add(record);
            AddressBookItem item = new AddressBookItem();
            item.remark = record.title;
            item.mobile = record.subtitle;
            User user = userByMobile(record.subtitle);
            if (record.subtitle == null || record.subtitle.isEmpty()) {
                item.status = 0;
            } else if (user == null || user == call.user || !user.profile.activation) {
                // not on the app: known by the book's name
                item.nickname = record.title;
                item.status = 1;
            } else {
                UserProto proto = view(call.user, user);
                item.uid = user.uid;
                item.nickname = proto.nickname;
                item.region = proto.region;
                item.isMyFriend = proto.isMyFriend;
                item.isHisFriend = proto.isHisFriend;
                item.onMyBlacklist = proto.onMyBlacklist;
                item.status = proto.isMyFriend ? 2 : 4;
            }
            result.add(item);
        }
        addressBooks.put(call.user.uid, book);
        AddressBookResponse response = new AddressBookResponse();
        response.items = result.toArray(new AddressBookItem[0]);
        return Server.Reply.ok(response);
    }

    /** 2004: an address-book entry, known by its name in the caller's uploaded book, as a user. */
    private synchronized Server.Reply resolveAddress(Server.Call call) throws Exception {
        SetDownloadInfoRequest request = call.body(new SetDownloadInfoRequest());
        String name = request.displayName;
        List<ProtoRecord> book = addressBooks.get(call.user.uid);
        for (ProtoRecord record : book == null ? new ArrayList<ProtoRecord>() : book) {
            User user = name.equals(record.title) ? userByMobile(record.subtitle) : null;
            if (user == null && name.equals(record.title) && request.status == 1) {
                user = invite(call.user, record);
            }
            if (user != null) {
                AddressResponse response = new AddressResponse();
                response.user = view(call.user, user);
                return Server.Reply.ok(response);
            }
        }
        return Server.Reply.status(404);
    }

    /**
     * An invite (2004 for a contact not on the app, status 1): the contact's number gets an
     * account, not yet activated (the inviter's chat with it offers to invite), and an SMS, which
     * the log shows as no gateway is rebuilt; signing in with the number activates the account.
     */
    private User invite(User inviter, ProtoRecord record) {
        User user = server.newUser();
        user.profile.countryCode = inviter.profile.countryCode;
        user.profile.mobile = record.subtitle.replaceAll("[^0-9]", "");
        user.phone = user.profile.countryCode + " " + user.profile.mobile;
        user.profile.type = 3;
        server.log("SMS invite for +" + user.phone + " from " + inviter.profile.nickname);
        return user;
    }

    /** The user with that mobile (digits compared, with or without the country code), or null. */
    private User userByMobile(String mobile) {
        String digits = mobile == null ? "" : mobile.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return null;
        }
        for (User user : server.users.values()) {
            String own = user.profile.mobile == null ? "" : user.profile.mobile;
            String code = user.profile.countryCode == null ? "" : user.profile.countryCode.replace("+", "");
            if (!own.isEmpty() && (digits.equals(own) || digits.equals(code + own))) {
                return user;
            }
        }
        return null;
    }

    private boolean holds(List<ProtoRecord> book, User user) {
        for (ProtoRecord record : book) {
            if (userByMobile(record.subtitle) == user) {
                return true;
            }
        }
        return false;
    }

    // ---- groups

    /**
     * 2300: a group of the caller and the users whose group privacy lets the caller add them
     * (2 anyone, otherwise only those following the caller); the others are failedIds, which the
     * caller's app names. 503 when fewer than two could be added.
     */
    private synchronized Server.Reply createGroup(Server.Call call) throws Exception {
        long[] ids = call.body(new RemoveItemsRequest()).itemIds;
        List<Long> added = new ArrayList<>();
        List<Long> failed = new ArrayList<>();
        admit(call.user, ids, added, failed);
        CreateGroupResponse response = new CreateGroupResponse();
        response.failedIds = toArray(failed);
        if (added.size() < 2) {
            return Server.Reply.status(503, response);
        }
        Group group = new Group(server.nextId() + 100000, call.user.uid);
        group.members.add(call.user.uid);
        group.members.addAll(added);
        groups.put(group.id, group);
        invite(group, call.user, added);
        response.groupId = group.id;
        return Server.Reply.ok(response);
    }

    /** 2301: members added to a group by one of its members. */
    private synchronized Server.Reply addMembers(Server.Call call) throws Exception {
        DeleteFilesRequest request = call.body(new DeleteFilesRequest());
        Group group = groups.get(request.taskId);
        if (group == null || !group.members.contains(call.user.uid)) {
            return Server.Reply.status(404);
        }
        List<Long> added = new ArrayList<>();
        List<Long> failed = new ArrayList<>();
        admit(call.user, request.fileIds, added, failed);
        added.removeAll(group.members);
        group.members.addAll(added);
        group.updateTime = System.currentTimeMillis();
        if (!added.isEmpty()) {
            invite(group, call.user, added);
        }
        AddGroupMemberResponse response = new AddGroupMemberResponse();
        response.failedIds = toArray(failed);
        return Server.Reply.ok(response);
    }

    private void admit(User caller, long[] ids, List<Long> added, List<Long> failed) {
        for (long uid : ids) {
            User user = server.user(uid);
            if (user == null || uid == caller.uid) {
                continue;
            }
            boolean anyone = user.settings.has("groupPrivacy") && user.settings.get("groupPrivacy").getAsInt() == 2;
            if ((anyone || isFriend(uid, caller.uid)) && !isBlocked(uid, caller.uid)) {
                added.add(uid);
            } else {
                failed.add(uid);
            }
        }
    }

    /** 6200 to every member: who added whom. */
    private void invite(Group group, User operator, List<Long> added) {
        for (long uid : group.members) {
            GroupInviteNotice notice = new GroupInviteNotice();
            notice.groupId = group.id;
            notice.opr = groupMember(operator.uid);
            notice.members = groupMembers(group.members);
            notice.invitees = groupMembers(added);
            notice.selfFlag = uid == operator.uid;
            server.push(uid, 6200, 2, server.nextId(), operator.uid, notice);
        }
    }

    /** 2302: the caller leaves; an owner hands the group to the next member (6201); the rest learn of it (6202). */
    private synchronized Server.Reply quit(User caller, long groupId) {
        Group group = groups.get(groupId);
        if (group == null || !group.members.remove(caller.uid)) {
            return Server.Reply.status(402);
        }
        group.muted.remove(caller.uid);
        group.updateTime = System.currentTimeMillis();
        List<Long> left = new ArrayList<>();
        left.add(caller.uid);
        if (group.members.isEmpty()) {
            groups.remove(groupId);
            return Server.Reply.status(200);
        }
        if (group.ownerId == caller.uid) {
            group.ownerId = group.members.get(0);
            List<Long> owners = new ArrayList<>();
            owners.add(group.ownerId);
            for (long uid : group.members) {
                GroupOwnerNotice notice = new GroupOwnerNotice();
                notice.groupId = groupId;
                notice.opr = groupMember(caller.uid);
                notice.owners = groupMembers(owners);
                server.push(uid, 6201, 2, server.nextId(), caller.uid, notice);
            }
        }
        removed(group, caller, left, group.members);
        return Server.Reply.status(200);
    }

    /** 2304: the owner removes members; the group and the removed learn of it (6202). */
    private synchronized Server.Reply removeMembers(Server.Call call) throws Exception {
        DeleteFilesRequest request = call.body(new DeleteFilesRequest());
        Group group = groups.get(request.taskId);
        if (group == null || group.ownerId != call.user.uid) {
            return Server.Reply.status(403);
        }
        List<Long> told = new ArrayList<>(group.members);
        List<Long> gone = new ArrayList<>();
        for (long uid : request.fileIds) {
            if (uid != group.ownerId && group.members.remove(uid)) {
                group.muted.remove(uid);
                gone.add(uid);
            }
        }
        group.updateTime = System.currentTimeMillis();
        removed(group, call.user, gone, told);
        return Server.Reply.status(200);
    }

    private void removed(Group group, User operator, List<Long> gone, List<Long> told) {
        if (gone.isEmpty()) {
            return;
        }
        for (long uid : told) {
            GroupRemoveNotice notice = new GroupRemoveNotice();
            notice.groupId = group.id;
            notice.opr = groupMember(operator.uid);
            notice.members = groupMembers(gone);
            server.push(uid, 6202, 2, server.nextId(), operator.uid, notice);
        }
    }

    /** 2305: a member renames the group; every member learns of it (6203). */
    private synchronized Server.Reply rename(Server.Call call) throws Exception {
        RenameTaskRequest request = call.body(new RenameTaskRequest());
        Group group = groups.get(request.taskId);
        if (group == null || !group.members.contains(call.user.uid) || request.name.trim().isEmpty()) {
            return Server.Reply.status(group == null ? 404 : 400);
        }
        group.name = request.name.trim();
        group.updateTime = System.currentTimeMillis();
        for (long uid : group.members) {
            GroupRenameNotice notice = new GroupRenameNotice();
            notice.groupId = group.id;
            notice.opr = groupMember(call.user.uid);
            notice.name = group.name;
            server.push(uid, 6203, 2, server.nextId(), call.user.uid, notice);
        }
        return Server.Reply.status(200);
    }

    /** 2326/2327: the caller's do-not-disturb for a group. */
    private synchronized Server.Reply mute(User caller, long groupId, boolean on) {
        Group group = groups.get(groupId);
        if (group == null || !group.members.contains(caller.uid)) {
            return Server.Reply.status(404);
        }
        if (on) {
            group.muted.add(caller.uid);
        } else {
            group.muted.remove(caller.uid);
        }
        return Server.Reply.status(200);
    }

    private synchronized Server.Reply groupDetail(Server.Call call) throws Exception {
        Group group = groups.get(call.body(new PauseTaskRequest()).taskId);
        if (group == null || !group.members.contains(call.user.uid)) {
            return Server.Reply.status(404);
        }
        GroupDetailResponse response = new GroupDetailResponse();
        response.group = payload(group);
        return Server.Reply.ok(response);
    }

    private synchronized Server.Reply groupList(Server.Call call) {
        List<GroupPayload> mine = new ArrayList<>();
        for (Group group : groups.values()) {
            if (group.members.contains(call.user.uid)) {
                mine.add(payload(group));
            }
        }
        GroupListResponse response = new GroupListResponse();
        response.groups = mine.toArray(new GroupPayload[0]);
        return Server.Reply.ok(response);
    }

    // ---- messages

    private GroupPayload payload(Group group) {
        GroupPayload payload = new GroupPayload();
        payload.id = group.id;
        payload.ownerId = group.ownerId;
        payload.name = group.name;
        payload.createTime = group.createTime;
        payload.updateTime = group.updateTime;
        payload.members = groupMembers(group.members);
        return payload;
    }

    private GroupMemberProto groupMember(long uid) {
        UserProto profile = server.user(uid).profile;
        GroupMemberProto member = new GroupMemberProto();
        member.uuid = uid;
        member.userId = uid;
        member.rstId = profile.rstId;
        member.nickname = profile.nickname;
        member.portrait = profile.portrait;
        return member;
    }

    private GroupMemberProto[] groupMembers(List<Long> uids) {
        GroupMemberProto[] members = new GroupMemberProto[uids.size()];
        for (int i = 0; i < members.length; i++) {
            members[i] = groupMember(uids.get(i));
        }
        return members;
    }

    private static MemberProto member(User user) {
        MemberProto member = new MemberProto();
        member.uuid = user.uid;
        member.rstId = user.profile.rstId;
        member.nickname = user.profile.nickname;
        member.portrait = user.profile.portrait;
        member.bio = user.profile.bio;
        member.type = user.profile.type;
        return member;
    }

    private UserProto[] views(User viewer, List<Long> uids) {
        List<UserProto> result = new ArrayList<>();
        for (long uid : uids) {
            User user = server.user(uid);
            if (user != null) {
                result.add(view(viewer, user));
            }
        }
        return result.toArray(new UserProto[0]);
    }

    private static long[] toArray(List<Long> uids) {
        long[] result = new long[uids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = uids.get(i);
        }
        return result;
    }

    private static Set<Long> set(Map<Long, Set<Long>> map, long uid) {
        Set<Long> set = map.get(uid);
        if (set == null) {
            set = new LinkedHashSet<>();
            map.put(uid, set);
        }
        return set;
    }

    private static Map<Long, String> set2(Map<Long, Map<Long, String>> map, long uid) {
        Map<Long, String> set = map.get(uid);
        if (set == null) {
            set = new LinkedHashMap<>();
            map.put(uid, set);
        }
        return set;
    }
}
