package app.share;

import android.text.TextUtils;

import com.blizchat.R;

/**
 * Utility for converting a group's internal representation to a display name.
 * Handles custom group names, auto-generated group names from member names,
 * and contact display name resolution.
 */
public class GroupNameFormatter {

    /**
     * Returns a human-readable name for the given group.
     */
    public static String getGroupName(GroupInfo group) {
        if (group == null) {
            return null;
        }

        // A custom group name always wins.
        if (!TextUtils.isEmpty(group.groupName)) {
            return group.groupName;
        }

        int size = group.getSortedMembers().size();
        // With zero or one member the generic group-chat label is used. Otherwise the member names
        // are joined with ", " in sorted-member order.
        if (size <= 1) {
            return AppContext.getInstance().getString(R.string.common_content_groupchat);
        } else {
            StringBuilder builder = new StringBuilder(
                    group.getSortedMembers().get(0).getDisplayName());
            for (int i = 1; i < group.getSortedMembers().size(); i++) {
                builder.append(", ");
                builder.append(group.getSortedMembers().get(i).getDisplayName());
            }
            return builder.toString();
        }
    }

    /**
     * Look up a display name for a contact, checking both the group member
     * list and the local cache.
     */
    public static String getContactName(GroupInfo group, long contactId) {
        // Checks the group member first, then the contact cache. Returns "" if neither knows the
        // id.
        UserProfile contact = null;
        GroupMember member = group != null ? group.getMember(contactId) : null;
        if (member != null) {
            contact = member.getUser();
        }
        if (contact == null) {
            contact = ChatContactCache.getInstance().getRecord(contactId);
        }
        if (contact != null) {
            return DisplayNameHelper.getDisplayName(contact);
        }
        return "";
    }
}
