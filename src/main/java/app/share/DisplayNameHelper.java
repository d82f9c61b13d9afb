/*
 * Decides which profile fields of a user the signed-in account may see. Each getter returns "" for
 * a null user or an empty field, and returns the field unchanged when the user's uuid equals
 * AccountManager's uid. Otherwise it compares the field's level on the target profile with the
 * viewer's preferLevel. With no signed-in account, only fields at level 18 or above are hidden. A
 * hidden nickname or remark becomes five asterisks, a hidden portrait or bio becomes "", and a
 * hidden background becomes a fixed default image address.
 */
package app.share;

import android.text.TextUtils;

public class DisplayNameHelper {

    public static String getName(UserProfile user) {
        if (user == null) {
            return "";
        }

        String name = user.getNickname();

        if (TextUtils.isEmpty(name)) {
            return "";
        }

        // The viewer's own profile is never masked, whatever its nicknameLevel.
        if (AccountManager.getInstance().getUid() == user.getUuid()) {
            return name;
        }

        int targetLevel = user.nicknameLevel;
        UserProfile meAccount = AccountManager.getInstance().getAccount();

        // With no account the cut-off is fixed: nicknameLevel 17 shows the name, while 18 or more
        // masks it.
        if (meAccount == null) {
            return targetLevel >= 18 ? "*****" : name;
        }

        int myLevel = meAccount.preferLevel;
        // Only a strictly lower viewer level hides the name. For example, nicknameLevel 20 is
        // masked for preferLevel 15 but shown for preferLevel 20.
        if (myLevel < targetLevel) {
            return "*****";
        }
        return name;
    }

    /**
     * Same checks as getName, but the value returned is the remark, and it is still gated by
     * nicknameLevel.
     */
    public static String getNickname(UserProfile user) {
        if (user == null) {
            return "";
        }

        String name = user.getRemark();
        if (TextUtils.isEmpty(name)) {
            return "";
        }

        if (AccountManager.getInstance().getUid() == user.getUuid()) {
            return name;
        }

        int targetLevel = user.nicknameLevel;
        UserProfile meAccount = AccountManager.getInstance().getAccount();
        if (meAccount == null) {
            return targetLevel >= 18 ? "*****" : name;
        }

        int myLevel = meAccount.preferLevel;
        if (myLevel < targetLevel) {
            return "*****";
        }
        return name;
    }

    public static String getDisplayName(UserProfile user) {
        if (user == null) {
            return "";
        }
        // The nickname path wins; the remark path is used only when the nickname is empty, and ""
        // is returned when both are empty.
        if(TextUtils.isEmpty(user.getNickname())){
            return TextUtils.isEmpty(user.getRemark())?"":getNickname(user);
        }else {
            return getName(user);
        }
    }

    public static String getDisplayOrId(UserProfile user) {
        if (user == null) {
            return "";
        }
        // Applies no level check: it returns the raw remark, or user.getDisplayName() when the
        // remark is empty.
        String name = TextUtils.isEmpty(user.getRemark()) ? user.getDisplayName() : user.getRemark();
        return name;
    }

    public static String getStatus(UserProfile user) {

        if (user == null) {
            return "";
        }

        String status = user.getPortrait();
        if (TextUtils.isEmpty(status)) {
            return "";
        }

        if (AccountManager.getInstance().getUid() == user.getUuid()) {
            return status;
        }

        // The portrait is gated by profilePicLevel and hidden as "" rather than masked.
        int targetLevel = user.profilePicLevel;
        UserProfile meAccount = AccountManager.getInstance().getAccount();
        if (meAccount == null) {
            return targetLevel >= 18 ? "" : status;
        }

        int myLevel = meAccount.preferLevel;
        if (myLevel < targetLevel) {
            return "";
        }
        return status;
    }

    public static String getBackgroundUrl(UserProfile user) {
        if (user == null) {
            return "";
        }

        String background = user.getBackground();
        if (TextUtils.isEmpty(background)) {
            return "";
        }

        if (AccountManager.getInstance().getUid() == user.getUuid()) {
            return background;
        }

        int targetLevel = user.backgroundLevel;
        UserProfile meAccount = AccountManager.getInstance().getAccount();
        if (meAccount == null) {
            // An empty background still returns "" earlier, but a level-blocked one falls back to
            // the default image instead of "".
            return targetLevel >= 18 ? "https://cdn.example/thumbnail/default-background-x.webp" : background;
        }

        int myLevel = meAccount.preferLevel;
        if (myLevel < targetLevel) {
            return "https://cdn.example/thumbnail/default-background-x.webp";
        }
        return background;
    }

    public static String getBio(UserProfile user) {

        if (user == null) {
            return "";
        }

        String bio = user.getBio();
        if (TextUtils.isEmpty(bio)) {
            return "";
        }

        if (AccountManager.getInstance().getUid() == user.getUuid()) {
            return bio;
        }

        // The bio is gated by its own bioLevel and hidden as "".
        int targetLevel = user.bioLevel;
        UserProfile meAccount = AccountManager.getInstance().getAccount();
        if (meAccount == null) {
            return targetLevel >= 18 ? "" : bio;
        }

        int myLevel = meAccount.preferLevel;
        if (myLevel < targetLevel) {
            return "";
        }
        return bio;
    }

}
