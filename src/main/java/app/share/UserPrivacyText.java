package app.share;

import android.text.TextUtils;

/**
 * The texts shown for a user, null-safe: the name others see (nickname, else remark), the name
 * this user sees for a contact (their own remark first), the avatar and background URLs, the
 * bio, and a name that falls back to the user's id when nothing else is set.
 */
public final class UserPrivacyText {

    private UserPrivacyText() {
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    /** The user's own name: nickname, else remark, else "". */
    public static String getName(UserProfile user) {
        return user == null ? "" : user.getDisplayName();
    }

    public static String getNickname(UserProfile user) {
        return user == null ? "" : text(user.getNickname());
    }

    /** The name shown for a contact: the remark given to them first, then their name. */
    public static String getDisplayName(UserProfile user) {
        if (user == null) {
            return "";
        }
        return TextUtils.isEmpty(user.getRemark()) ? user.getDisplayName() : user.getRemark();
    }

    /** As getDisplayName, or the user's id when no name is set. */
    public static String getDisplayOrId(UserProfile user) {
        if (user == null) {
            return "";
        }
        String name = getDisplayName(user);
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        return TextUtils.isEmpty(user.getRstId()) ? String.valueOf(user.getUuid()) : user.getRstId();
    }

    public static String getBio(UserProfile user) {
        return user == null ? "" : text(user.getBio());
    }

    /** The avatar URL. */
    public static String getStatus(UserProfile user) {
        return user == null ? null : user.getPortrait();
    }

    public static String getBackgroundUrl(UserProfile user) {
        return user == null ? null : user.getBackground();
    }
}
