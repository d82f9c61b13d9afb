/*
 * Static wrappers over PrefStore for account state; each call opens a new PrefStore and nothing is
 * cached. Identity values (uid, device token, rst id, user type, FCM token) live in the default
 * store. Counters, cover, and notification and privacy options live in a store named by the uid as
 * a decimal string, so each account keeps its own. The saved-accounts list is one JSON array
 * string under "sign_in_account". Each element is a profile's JSON plus a "token" field that
 * becomes localId on load, and the most recently saved account comes first.
 */
package app.share;

import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class AccountPrefs {

    public static void setDevToken(String token) {
        new PrefStore(AppContext.get()).putString("dev_token", token);
    }

    public static String getDevToken() {
        return new PrefStore(AppContext.get()).getString("dev_token");
    }

    public static void setRstId(String rstId) {
        new PrefStore(AppContext.get()).putString("dev_rst_id", rstId);
    }

    public static String getRstId() {
        return new PrefStore(AppContext.get()).getString("dev_rst_id");
    }

    public static void setUid(long uid) {
        new PrefStore(AppContext.get()).putLong("dev_uuid_id", uid);
    }

    public static long getUid() {
        // Returns -1 when unset, which AccountManager reads as no uid.
        return new PrefStore(AppContext.get()).getLong("dev_uuid_id", -1L);
    }

    public static void setFcmToken(String fcmToken) {
        new PrefStore(AppContext.get()).putString("fcm_token", fcmToken);
    }

    public static void setCover(long uid, String cover) {
        new PrefStore(AppContext.get(), String.valueOf(uid)).putString("cover", cover);
    }

    public static String getCover(long uid) {
        return new PrefStore(AppContext.get(), String.valueOf(uid)).getString("cover");
    }

    public static void setFollowCount(long uid, long count) {
        new PrefStore(AppContext.get(), String.valueOf(uid)).putLong("follow_count", count);
    }

    public static long getFollowCount(long uid) {
        // Counters default to 0 for an account that never stored them.
        return new PrefStore(AppContext.get(), String.valueOf(uid)).getLong("follow_count", 0L);
    }

    public static void setFansCount(long uid, long count) {
        new PrefStore(AppContext.get(), String.valueOf(uid)).putLong("fans_count", count);
    }

    public static long getFansCount(long uid) {
        return new PrefStore(AppContext.get(), String.valueOf(uid)).getLong("fans_count", 0L);
    }

    public static void setLikeCount(long uid, long count) {
        new PrefStore(AppContext.get(), String.valueOf(uid)).putLong("like_count", count);
    }

    public static long getLikeCount(long uid) {
        return new PrefStore(AppContext.get(), String.valueOf(uid)).getLong("like_count", 0L);
    }

    public static void setPostCount(long uid, long count) {
        new PrefStore(AppContext.get(), String.valueOf(uid)).putLong("post_count", count);
    }

    public static long getPostCount(long uid) {
        return new PrefStore(AppContext.get(), String.valueOf(uid)).getLong("post_count", 0L);
    }

    public static void setLikeNotify(String accountStr, boolean value) {
        new PrefStore(AppContext.get(), accountStr).putBoolean("like_notify_option", value);
    }

    public static boolean isLikeNotify(String accountStr) {
        // Every notification option defaults to true.
        return new PrefStore(AppContext.get(), accountStr).getBoolean("like_notify_option", true);
    }

    public static void setForwardNotify(String accountStr, boolean value) {
        new PrefStore(AppContext.get(), accountStr).putBoolean("forward_notify_option", value);
    }

    public static boolean isForwardNotify(String accountStr) {
        return new PrefStore(AppContext.get(), accountStr).getBoolean("forward_notify_option", true);
    }

    public static void setFollowNotify(String accountStr, boolean value) {
        new PrefStore(AppContext.get(), accountStr).putBoolean("follow_notify_option", value);
    }

    public static boolean isFollowNotify(String accountStr) {
        return new PrefStore(AppContext.get(), accountStr).getBoolean("follow_notify_option", true);
    }

    public static void setAtNotify(String accountStr, boolean value) {
        new PrefStore(AppContext.get(), accountStr).putBoolean("at_notify_option", value);
    }

    public static boolean isAtNotify(String accountStr) {
        return new PrefStore(AppContext.get(), accountStr).getBoolean("at_notify_option", true);
    }

    public static void setRecommendNotify(String accountStr, boolean value) {
        new PrefStore(AppContext.get(), accountStr).putBoolean("recommend_notify_option", value);
    }

    public static boolean isRecommendNotify(String accountStr) {
        return new PrefStore(AppContext.get(), accountStr).getBoolean("recommend_notify_option", true);
    }

    public static void setGroupPrivacy(String accountStr, int which) {
        new PrefStore(AppContext.get(), accountStr).putInt("key_group_privacy_option", which);
    }

    public static int getGroupPrivacy(String accountStr) {
        return new PrefStore(AppContext.get(), accountStr).getInt("key_group_privacy_option", 1);
    }

    public static void setLanguageCard(String accountStr, boolean value) {
        new PrefStore(AppContext.get(), accountStr).putBoolean("key_language_card_option", value);
    }

    public static boolean isLanguageCard(String accountStr) {
        return new PrefStore(AppContext.get(), accountStr).getBoolean("key_language_card_option", false);
    }

    public static void setUserType(int type) {
        new PrefStore(AppContext.get()).putInt("user_type", type);
    }

    public static int getUserType() {
        // With no stored type the result is 3.
        return new PrefStore(AppContext.get()).getInt("user_type", 3);
    }

    /**
     * Asks Firebase only when the key is absent. getToken may return null before a token exists,
     * and whatever it returns is stored and returned as is.
     */
    public static String getOrFetchFcmToken() {
        PrefStore store = new PrefStore(AppContext.get());
        if (!store.contains("fcm_token")) {
            store.putString("fcm_token", FirebaseInstanceId.getInstance().getToken());
        }
        return store.getString("fcm_token");
    }

    /**
     * A null account or one without a display name is ignored. The read, change and write of the
     * list all happen inside a TaskRunner task, not in the calling method.
     */
    public static void removeAccount(final UserProfile account) {
        if (account == null || TextUtils.isEmpty(account.getDisplayName())) {
            return;
        }
        TaskRunner.execute(new TaskRunner.NamedTask("delete_account") {
            @Override
            public void run() {
                try {
                    String accountStr = new PrefStore(AppContext.get()).getString("sign_in_account", "");
                    if (TextUtils.isEmpty(accountStr)) {
                        return;
                    }
                    JSONArray jsonArray = new JSONArray(accountStr);
                    ArrayList<UserProfile> users = new ArrayList<>();
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Entries that fromJson cannot read are left out here, so they are
                            // dropped when the list is written back.
                            UserProfile user = UserProfile.fromJson(jsonObject.toString(), UserProfile.class);
                            if (user != null) {
                                user.localId = jsonObject.optString("token");
                                users.add(user);
                            }
                        }
                    }
                    if (users.isEmpty()) {
                        return;
                    }

                    // Relies on UserProfile.equals and removes only the first equal entry.
                    users.remove(account);

                    if (users.isEmpty()) {
                        // An emptied list is stored as an empty string, which every reader treats
                        // as no saved accounts.
                        new PrefStore(AppContext.get()).putString("sign_in_account", "");
                        return;
                    }

                    JSONArray accounts = new JSONArray();
                    for (UserProfile user : users) {
                        JSONObject jsonObject = new JSONObject(user.toJson());
                        jsonObject.put("token", user.localId);
                        accounts.put(jsonObject);
                    }
                    new PrefStore(AppContext.get()).putString("sign_in_account", accounts.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void saveAccount(final UserProfile account, final String token) {
        if (account == null || TextUtils.isEmpty(account.getDisplayName())) {
            return;
        }
        TaskRunner.execute(new TaskRunner.NamedTask("save_account") {
            @Override
            public void run() {
                try {
                    String accountStr = new PrefStore(AppContext.get()).getString("sign_in_account", "");
                    ArrayList<UserProfile> users = new ArrayList<>();
                    if (!TextUtils.isEmpty(accountStr)) {
                        JSONArray storedArray = new JSONArray(accountStr);
                        if (storedArray.length() > 0) {
                            for (int i = 0; i < storedArray.length(); i++) {
                                JSONObject storedObject = storedArray.getJSONObject(i);
                                UserProfile user = UserProfile.fromJson(storedObject.toString(), UserProfile.class);
                                if (user != null) {
                                    user.localId = storedObject.optString("token");
                                    users.add(user);
                                }
                            }
                        }
                        // Removing any equal entry before the insert keeps one entry per account.
                        // Example: with [A, B] stored, saving B gives [B, A].
                        users.remove(account);
                    }

                    // Changes the caller's profile: its localId now holds the token that is
                    // written under "token".
                    account.localId = token;

                    // Index 0 is the entry getFirstAccount returns.
                    users.add(0, account);

                    JSONArray jsonArray = new JSONArray();
                    for (UserProfile user : users) {
                        JSONObject jsonObject = new JSONObject(user.toJson());
                        jsonObject.put("token", user.localId);
                        jsonArray.put(jsonObject);
                    }
                    new PrefStore(AppContext.get()).putString("sign_in_account", jsonArray.toString());
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        });
    }

    /**
     * Only the head entry counts: if it has no display name the result is null even when later
     * entries have one. Parse errors also give null.
     */
    public static UserProfile getFirstAccount() {
        try {
            String accountStr = new PrefStore(AppContext.get()).getString("sign_in_account", "");
            if (TextUtils.isEmpty(accountStr)) {
                return null;
            }
            JSONArray jsonArray = new JSONArray(accountStr);
            ArrayList<UserProfile> users = new ArrayList<>();
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    UserProfile user = UserProfile.fromJson(jsonObject.toString(), UserProfile.class);
                    if (user != null) {
                        user.localId = jsonObject.optString("token");
                        users.add(user);
                    }
                }
            }
            if (users.isEmpty() || TextUtils.isEmpty(users.get(0).getDisplayName())) {
                return null;
            }
            return users.get(0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike getFirstAccount, this skips entries without a display name. null means nothing stored
     * or a parse error; an empty list means every entry was filtered out.
     */
    public static List<UserProfile> getAccountList() {
        try {
            String accountStr = new PrefStore(AppContext.get()).getString("sign_in_account", "");
            if (TextUtils.isEmpty(accountStr)) {
                return null;
            }
            JSONArray jsonArray = new JSONArray(accountStr);
            List<UserProfile> users = new ArrayList<>();
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    UserProfile user = UserProfile.fromJson(jsonObject.toString(), UserProfile.class);
                    if (!(user == null || TextUtils.isEmpty(user.getDisplayName()))) {
                        user.localId = jsonObject.optString("token");
                        users.add(user);
                    }
                }
            }
            return users;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
