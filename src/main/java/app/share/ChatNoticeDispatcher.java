/*
 * Routes decoded friend, invite, group and badge notices by op code to handlers. Each handler
 * parses its payload and updates the contact cache, group store, sessions or badges, and some of
 * them build a ChatMessage that is passed to the MessageSink. A handler stops silently when its
 * payload fails to parse. Built messages use the session id composed with flag 5, text type 11 for
 * friend-side notices and type 10 for group notices, and the key's msgId as the last header value.
 */
package app.share;

import android.text.TextUtils;

import com.blizchat.R;

import java.util.ArrayList;

public final class ChatNoticeDispatcher {
    /**
     * Receives every ChatMessage built here; this class does nothing else with those messages.
     */
    private MessageSink handler;

    public ChatNoticeDispatcher(MessageSink messageSink) {
        this.handler = messageSink;
    }

    /**
     * Returns true for each of the fourteen handled op codes, even when the handler then drops the
     * payload, and false for any other code.
     */
    public boolean dispatch(RequestKey key) {
        switch (key.opCode) {
            case 6100: {
                this.handleFriendNotice(key);
                return true;
            }
            case 6101: {
                this.handleFriendReply(key);
                return true;
            }
            case 6102: {
                this.handleInviteeActivation(key);
                return true;
            }
            case 6103: {
                this.handleInvited(key);
                return true;
            }
            case 6104: {
                this.handleFriendDelete(key);
                return true;
            }
            case 6105: {
                this.handleFriendApply(key);
                return true;
            }
            case 6106: {
                this.handleGroupApply(key);
                return true;
            }
            case 6107: {
                this.handleShareItemActivation(key);
                return true;
            }
            case 6108: {
                this.handleShareLiteInvite(key);
                return true;
            }
            case 6200: {
                this.handleGroupInvite(key);
                return true;
            }
            case 6201: {
                this.handleGroupOwnerChange(key);
                return true;
            }
            case 6202: {
                this.handleGroupKicked(key);
                return true;
            }
            case 6203: {
                this.handleGroupNameChange(key);
                return true;
            }
            case 6300: {
                this.handleNoticeAck(key);
                return true;
            }
        }
        return false;
    }

    private void handleFriendApply(RequestKey requestKey) {
        FriendApplyNotice friendApplyNotice = ProtoParser.parseEventInto(new FriendApplyNotice(), requestKey.payload);
        if (friendApplyNotice == null) {
            return;
        }
        // The notice is stored as unread. Note that the key's msgId goes to timestamp, while its
        // sessionId goes to msgId.
        UserInfoResponse userInfoResponse = new UserInfoResponse();
        userInfoResponse.userInfo = ModelConverter.convertMemberInfo(friendApplyNotice.userInfo);
        userInfoResponse.setReadStatus(0);
        userInfoResponse.timestamp = requestKey.msgId;
        userInfoResponse.msgId = requestKey.sessionId;
        // itemId always equals msgId for friend-apply records.
        userInfoResponse.itemId = userInfoResponse.msgId;
        // The applicant is cached only when no record exists, so an already cached profile is not
        // replaced.
        if (!ChatContactCache.getInstance().containsRecord(userInfoResponse.userInfo.uuid)) {
            ChatContactCache.getInstance().addRecordIfAbsent(userInfoResponse.userInfo);
        }
        // The badge is bumped by one only when save reports the record as stored.
        if (DataSyncManager.getInstance().save(userInfoResponse)) {
            BadgeManager.getInstance().notifyRange(1L, userInfoResponse.timestamp);
        }
    }

    private void handleGroupApply(RequestKey requestKey) {
        GroupMembersNotice groupMembersNotice = ProtoParser.parseEventInto(new GroupMembersNotice(), requestKey.payload);
        if (groupMembersNotice == null) {
            return;
        }
        GroupProto groupProto = groupMembersNotice.groupInfo;
        // Without members, a single entry with no member and a count of 1 is saved, and the badge
        // range uses the group id.
        if (groupProto.members == null || groupProto.members.length == 0) {
            NoticeEntry noticeEntry = new NoticeEntry(groupProto, null, requestKey.sessionId, 1L);
            if (DataSyncManager.getInstance().save(noticeEntry)) {
                BadgeManager.getInstance().notifyRange(1L, groupProto.groupId);
            }
            return;
        }
        // the total count is spread evenly over the listed members
        long countPerMember = groupProto.totalCount / (long) groupProto.members.length;
        boolean saved = false;
        int i = 0;
        while (i < groupProto.members.length) {
            MemberProto memberProto = groupProto.members[i];
            NoticeEntry noticeEntry = new NoticeEntry(groupProto, ModelConverter.convertMemberInfo(memberProto), requestKey.sessionId, countPerMember);
            saved = DataSyncManager.getInstance().save(noticeEntry);
            ++i;
        }
        if (saved) {
            // The badge is bumped by the member count, not by totalCount.
            BadgeManager.getInstance().notifyRange(groupProto.members.length, groupProto.groupId);
        }
    }

    private void handleNoticeAck(RequestKey requestKey) {
        NamedNotice namedNotice = ProtoParser.parseEventInto(new NamedNotice(), requestKey.payload);
        if (namedNotice == null) {
            return;
        }
        // Passes the notice name and id straight to the badge manager.
        BadgeManager.getInstance().notifyNamed(namedNotice.name, namedNotice.id);
    }

    /**
     * The steps run in a fixed order: cache the user, replace the notice, insert the session, then
     * notify the badge.
     */
    private void handleFriendNotice(RequestKey requestKey) {
        FriendRequestNotice friendRequestNotice = ProtoParser.parseEventInto(new FriendRequestNotice(), requestKey.payload);
        if (friendRequestNotice == null) {
            return;
        }
        UserProfile userProfile = ModelConverter.convertMember(friendRequestNotice.user);
        // A null conversion result ends the handler before any cache or session change.
        if (userProfile == null) {
            return;
        }
        if (!ChatContactCache.getInstance().containsRecord(userProfile.uuid)) {
            ChatContactCache.getInstance().addRecordIfAbsent(userProfile);
        }
        RecordRef recordRef = ChatNoticeDispatcher.buildNotice(userProfile, friendRequestNotice.label, requestKey.msgId);
        // refId is the user's uuid, so removing before adding makes a repeated request from the
        // same user re-add its notice with the new label and timestamp.
        if (ContentCache.getInstance().exists(recordRef.getRefId())) {
            ContentCache.getInstance().remove(recordRef.getRefId());
            ContentCache.getInstance().add(recordRef);
        } else {
            ContentCache.getInstance().add(recordRef);
        }
        // The requester's chat (a stranger session) holds the request: its banner accepts or refuses it.
        SessionManager.getInstance().insertSession(userProfile);
        // The notice kind from the payload is only passed through to the badge manager.
        BadgeManager.getInstance().notifyItemChanged(recordRef, friendRequestNotice.kind);
    }

    private void handleFriendReply(RequestKey requestKey) {
        FriendReplyNotice friendReplyNotice = ProtoParser.parseEventInto(new FriendReplyNotice(), requestKey.payload);
        if (friendReplyNotice == null) {
            return;
        }
        // Status 0 or 200 counts as accepted. Any other status ends the handler after logging,
        // with no change.
        boolean accepted = friendReplyNotice.status == 0 || friendReplyNotice.status == 200;
        UserProfile userProfile = ModelConverter.convertMember(friendReplyNotice.user);
        if (userProfile == null) {
            return;
        }
        Logger.i("RstNoticeHandler", "onFriendRequestReplyNotice : " + userProfile.toString());
        if (accepted) {
            UserProfile cached = ChatContactCache.getInstance().getRecord(userProfile.uuid);
            // The accept message is posted only when this user has not put us on their blacklist
            // and is not already cached as a friend. A cached profile that already shows
            // friendship gets no message.
            if (!userProfile.onHisBlacklist && (cached == null || cached != null && !cached.isMyFriend)) {
                ChatMessage chatMessage = TaskFactory2.createFriendAcceptTask(requestKey.msgId, userProfile);
                this.handler.post(chatMessage);
            }
            TaskRegistry.getInstance().markFinished(userProfile.uuid);
            // This write comes after the check above, so that check sees the profile as it was
            // before this reply.
            ChatContactCache.getInstance().insertRecord(userProfile);
            // accepted is always true at this point.
            BadgeManager.getInstance().notifyPresence(userProfile, accepted);
        }
    }

    private void handleFriendDelete(RequestKey result) {
        FriendDeleteNotice friendDeleteNotice = ProtoParser.parseEventInto(new FriendDeleteNotice(), result.payload);
        if (friendDeleteNotice == null) {
            return;
        }
        UserProfile userProfile = ModelConverter.convertMember(friendDeleteNotice.user);
        if (userProfile == null) {
            return;
        }
        // Only the cache-if-absent step runs. Nothing is removed or posted for a delete notice.
        if (!ChatContactCache.getInstance().containsRecord(userProfile.uuid)) {
            ChatContactCache.getInstance().addRecordIfAbsent(userProfile);
        }
    }

    /**
     * The notice id is the user's uuid, which is what keys the replacement in handleFriendNotice.
     */
    private static RecordRef buildNotice(UserProfile userProfile, String label, long timestamp) {
        RecordRef recordRef = new RecordRef();
        recordRef.setRefId(userProfile.uuid);
        recordRef.setTimestamp(timestamp);
        recordRef.setLabel(label);
        return recordRef;
    }

    private void handleInvited(RequestKey requestKey) {
        InviteNotice inviteNotice = ProtoParser.parseEventInto(new InviteNotice(), requestKey.payload);
        if (inviteNotice == null) {
            return;
        }
        UserProfile userProfile = ModelConverter.convertMember(inviteNotice.user);
        if (!ChatContactCache.getInstance().containsRecord(userProfile.uuid)) {
            ChatContactCache.getInstance().addRecordIfAbsent(userProfile);
        }
        // The text is built from the display name, so an empty name skips the message while the
        // cache update above is kept.
        if (TextUtils.isEmpty(userProfile.getDisplayName())) {
            return;
        }
        String string = AppContext.getContext().getString(R.string.chat_invited_by_other, userProfile.getDisplayName());
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setHeader(IdWorker.composeId(requestKey.sessionId, 5), userProfile.uuid, 0, requestKey.msgId).setTypedText(11, string);
        this.handler.post(chatMessage);
    }

    private void handleInviteeActivation(RequestKey requestKey) {
        ActivationNotice activationNotice = ProtoParser.parseEventInto(new ActivationNotice(), requestKey.payload);
        if (activationNotice == null) {
            return;
        }
        UserProfile userProfile = ModelConverter.convertMember(activationNotice.user);
        if (!ChatContactCache.getInstance().containsRecord(userProfile.uuid)) {
            ChatContactCache.getInstance().addRecordIfAbsent(userProfile);
        }
        // Marking the task finished and notifying the badge manager happen before the name check,
        // so they run even when no message is posted.
        TaskRegistry.getInstance().markFinished(userProfile.uuid);
        BadgeManager.getInstance().notifyOwner(userProfile);
        if (TextUtils.isEmpty(userProfile.getDisplayName())) {
            return;
        }
        String string = AppContext.getContext().getString(R.string.chat_invitee_activation, userProfile.getDisplayName());
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setHeader(IdWorker.composeId(requestKey.sessionId, 5), userProfile.uuid, 0, requestKey.msgId).setTypedText(11, string);
        this.handler.post(chatMessage);
    }

    private void handleShareItemActivation(RequestKey requestKey) {
        InviteNotice inviteNotice = ProtoParser.parseEventInto(new InviteNotice(), requestKey.payload);
        if (inviteNotice == null) {
            return;
        }
        UserProfile userProfile = ModelConverter.convertMember(inviteNotice.user);
        // A known user is updated field by field. Only a non-empty nickname or portrait overwrites
        // the cached value before saving, so a payload with blank fields keeps the old values.
        if (!ChatContactCache.getInstance().containsRecord(userProfile.uuid)) {
            ChatContactCache.getInstance().addRecordIfAbsent(userProfile);
        } else {
            UserProfile cached = ChatContactCache.getInstance().getRecord(userProfile.uuid);
            if (!TextUtils.isEmpty(userProfile.getNickname())) {
                cached.setNickname(userProfile.getNickname());
            }
            if (!TextUtils.isEmpty(userProfile.getPortrait())) {
                cached.setPortrait(userProfile.getPortrait());
            }
            ChatContactCache.getInstance().saveRecord(cached);
        }
        if (TextUtils.isEmpty(userProfile.getDisplayName())) {
            return;
        }
        String string = AppContext.getContext().getString(R.string.chat_share_it_user_activation, userProfile.getDisplayName());
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setHeader(IdWorker.composeId(requestKey.sessionId, 5), userProfile.uuid, 0, requestKey.msgId).setTypedText(11, string);
        this.handler.post(chatMessage);
    }

    private void handleShareLiteInvite(RequestKey requestKey) {
        // This follows the same update path as share-item activation, but the payload is decoded
        // as an ActivationNotice and the owner badge is notified before the name check.
        ActivationNotice activationNotice = ProtoParser.parseEventInto(new ActivationNotice(), requestKey.payload);
        if (activationNotice == null) {
            return;
        }
        UserProfile userProfile = ModelConverter.convertMember(activationNotice.user);
        if (!ChatContactCache.getInstance().containsRecord(userProfile.uuid)) {
            ChatContactCache.getInstance().addRecordIfAbsent(userProfile);
        } else {
            UserProfile cached = ChatContactCache.getInstance().getRecord(userProfile.uuid);
            if (!TextUtils.isEmpty(userProfile.getNickname())) {
                cached.setNickname(userProfile.getNickname());
            }
            if (!TextUtils.isEmpty(userProfile.getPortrait())) {
                cached.setPortrait(userProfile.getPortrait());
            }
            ChatContactCache.getInstance().saveRecord(cached);
        }
        BadgeManager.getInstance().notifyOwner(userProfile);
        if (TextUtils.isEmpty(userProfile.getDisplayName())) {
            return;
        }
        String string = AppContext.getContext().getString(R.string.chat_share_lite_user_invite, userProfile.getDisplayName());
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setHeader(IdWorker.composeId(requestKey.sessionId, 5), userProfile.uuid, 0, requestKey.msgId).setTypedText(11, string);
        this.handler.post(chatMessage);
    }

    private void handleGroupInvite(RequestKey requestKey) {
        GroupInviteNotice groupInviteNotice = ProtoParser.parseEventInto(new GroupInviteNotice(), requestKey.payload);
        // The first member and the operator must be present, because both are converted below
        // without further checks.
        if (groupInviteNotice == null || groupInviteNotice.opr == null || groupInviteNotice.members == null || groupInviteNotice.members.length == 0 || groupInviteNotice.members[0] == null) {
            return;
        }
        // The first listed member, together with selfFlag, decides whether the line is only stored
        // as sent rather than posted.
        GroupMember groupMember = ModelConverter.convertGroupMember(groupInviteNotice.members[0]);
        GroupMember operator = ModelConverter.convertGroupMember(groupInviteNotice.opr);
        ArrayList<GroupMember> invitees = new ArrayList<>();
        for (GroupMemberProto groupMemberProto : groupInviteNotice.invitees) {
            invitees.add(ModelConverter.convertGroupMember(groupMemberProto));
        }
        String string = "";
        // True when the current account is the operator; it chooses between the two invite
        // strings.
        boolean bySelf = AccountManager.getInstance().getUid() == operator.getUserId();
        // Names are joined with a comma and a space, skipping empty ones: invitees A, an unnamed
        // one and B give "A, B".
        for (GroupMember invitee : invitees) {
            if (TextUtils.isEmpty(invitee.getDisplayName())) continue;
            string = string + (TextUtils.isEmpty(string) ? "" : ", ") + invitee.getDisplayName();
        }
        String coloredNames = ColorTextUtil.colorText("#47abff", string);
        // Both the invitee list and the operator name get the same colour markup. An operator
        // without a name yields an empty coloured part.
        String text = bySelf ? AppContext.getContext().getResources().getString(R.string.group_you_invite_others_groups, coloredNames)
                : ColorTextUtil.colorText("#47abff", TextUtils.isEmpty(operator.getDisplayName()) ? "" : operator.getDisplayName()) + " " + AppContext.getContext().getResources().getString(R.string.group_others_invite_others_groups, coloredNames);
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setHeader(IdWorker.composeId(requestKey.sessionId, 5), groupInviteNotice.groupId, 1, requestKey.msgId).setTypedText(10, text);
        // When selfFlag is set and the first member is not the current account, the message is
        // marked SUCCEED and given state 4 instead of being posted.
        if (groupInviteNotice.selfFlag && groupMember.getUserId() != AccountManager.getInstance().getUid()) {
            chatMessage.setStatus(ChatMessage.MsgStatus.SUCCEED);
            MsgStateUtil.updateStatus(chatMessage, 4);
        } else {
            // The group is looked up locally to choose between loading it and updating it in
            // place.
            GroupInfo groupInfo = ContactManager2.getInstance().getById(groupInviteNotice.groupId);
            if (groupInfo == null && operator != null) {
                // A group the user was just added to: loading it adds its session, then the line.
                ApiFacade.loadGroup(groupInviteNotice.groupId, new Callback<GroupInfo>() {
                    @Override
                    public void onResult(GroupInfo group) {
                        handler.post(chatMessage);
                    }

                    @Override
                    public void onError(int code, int message) {
                    }
                });
                return;
            }
            if (groupInfo == null || invitees.isEmpty() || operator == null) {
                return;
            }
            // Invitees not yet cached are added to the cache before they are attached to the
            // group.
            for (GroupMember invitee : invitees) {
                if (ChatContactCache.getInstance().containsRecord(invitee.getUserId())) continue;
                ChatContactCache.getInstance().addRecordIfAbsent(invitee.getUser());
            }
            ContactManager2.getInstance().addItems(groupInfo, invitees);
            // Without a session, the group store is updated but nothing is refreshed or posted.
            if (!SessionManager.getInstance().hasSession(groupInviteNotice.groupId)) {
                return;
            }
            SessionManager.getInstance().refreshSession(groupInviteNotice.groupId);
            this.handler.post(chatMessage);
        }
    }

    private void handleGroupOwnerChange(RequestKey requestKey) {
        GroupOwnerNotice groupOwnerNotice = ProtoParser.parseEventInto(new GroupOwnerNotice(), requestKey.payload);
        if (groupOwnerNotice == null) {
            return;
        }
        GroupMember groupMember = ModelConverter.convertGroupMember(groupOwnerNotice.opr);
        // Only the first entry of owners is used as the new owner.
        GroupMember newOwner = ModelConverter.convertGroupMember(groupOwnerNotice.owners[0]);
        long operatorId = groupMember.getUserId();
        // A change made by the current account is ignored here.
        if (operatorId == AccountManager.getInstance().getUid()) {
            return;
        }
        if (groupMember == null || newOwner == null) {
            return;
        }
        GroupInfo groupInfo = ContactManager2.getInstance().getById(groupOwnerNotice.groupId);
        if (groupInfo != null) {
            // The operator is looked up in the cached group, and that cached entry, not the
            // converted one, is removed after the new owner is linked.
            GroupMember cachedOperator = groupInfo.getMember(operatorId);
            ArrayList<GroupMember> arrayList = new ArrayList<GroupMember>();
            arrayList.add(cachedOperator);
            ContactManager2.getInstance().linkItem(newOwner, groupInfo);
            ContactManager2.getInstance().removeItems(groupInfo, arrayList);
            if (!SessionManager.getInstance().hasSession(groupOwnerNotice.groupId)) {
                return;
            }
            // No chat line is posted for an owner change; only the session is refreshed.
            SessionManager.getInstance().refreshSession(groupOwnerNotice.groupId);
        }
    }

    private void handleGroupKicked(RequestKey requestKey) {
        GroupRemoveNotice groupRemoveNotice = ProtoParser.parseEventInto(new GroupRemoveNotice(), requestKey.payload);
        if (groupRemoveNotice == null) {
            return;
        }
        GroupMember groupMember = ModelConverter.convertGroupMember(groupRemoveNotice.opr);
        ArrayList<GroupMember> arrayList = new ArrayList<>();
        for (GroupMemberProto groupMemberProto : groupRemoveNotice.members) {
            arrayList.add(ModelConverter.convertGroupMember(groupMemberProto));
        }
        GroupInfo groupInfo = ContactManager2.getInstance().getById(groupRemoveNotice.groupId);
        // An unknown group, an empty removal list or a missing operator stops the handler before
        // any change.
        if (groupInfo == null || arrayList.isEmpty() || groupMember == null) {
            return;
        }
        // All listed members are removed, including the current account when it is among them.
        ContactManager2.getInstance().removeItems(groupInfo, arrayList);
        if (!SessionManager.getInstance().hasSession(groupRemoveNotice.groupId)) {
            return;
        }
        SessionManager.getInstance().refreshSession(groupRemoveNotice.groupId);
        boolean selfKicked = false;
        // The loop breaks on the first removed member that matches the current account, so
        // selfKicked stays true only in that case. Otherwise it holds the last comparison, which
        // is false.
        for (GroupMember removed : arrayList) {
            selfKicked = AccountManager.getInstance().getUid() == removed.getUserId();
            if (!selfKicked) continue;
            break;
        }
        if (!selfKicked) {
            return;
        }
        // The kicked line is posted only when the group has a session and the current account is
        // among those removed.
        String string = AppContext.getContext().getResources().getString(R.string.group_self_kicked);
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setHeader(IdWorker.composeId(requestKey.sessionId, 5), groupRemoveNotice.groupId, 1, requestKey.msgId).setTypedText(10, string);
        this.handler.post(chatMessage);
    }

    private void handleGroupNameChange(RequestKey requestKey) {
        GroupRenameNotice groupRenameNotice = ProtoParser.parseEventInto(new GroupRenameNotice(), requestKey.payload);
        if (groupRenameNotice == null) {
            return;
        }
        GroupMember groupMember = ModelConverter.convertGroupMember(groupRenameNotice.opr);
        GroupInfo groupInfo = ContactManager2.getInstance().getById(groupRenameNotice.groupId);
        if (groupInfo == null || groupMember == null) {
            return;
        }
        // The rename is applied to the stored group even when no session exists; only the refresh
        // and the message need one.
        ContactManager2.getInstance().rename(groupInfo, groupRenameNotice.name);
        if (!SessionManager.getInstance().hasSession(groupRenameNotice.groupId)) {
            return;
        }
        SessionManager.getInstance().refreshSession(groupRenameNotice.groupId);
        // The operator's name is resolved through the group with GroupNameFormatter after the
        // rename, and the new name comes from the payload.
        String string = AppContext.getContext().getResources().getString(R.string.group_group_name_changed, GroupNameFormatter.getContactName(groupInfo, groupMember.getUserId()), groupRenameNotice.name);
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setHeader(IdWorker.composeId(requestKey.sessionId, 5), groupRenameNotice.groupId, 1, requestKey.msgId).setTypedText(10, string);
        this.handler.post(chatMessage);
    }
}
