/*
 * Holds the signed-in account for the whole process. It is a lazily created singleton that
 * restores uid, device token, rst id, FCM token and user type from AccountPrefs, keeps the profile
 * in memory and mirrors the profile's counters into per-uid prefs. Sign-in, account switch and
 * sign-out each follow the same order: update the identity fields, reset the per-user stores, set
 * or drop the profile, then tell registered listeners. The saved-accounts list in AccountPrefs
 * feeds getPendingAccount and reSignIn. Most per-account settings are read and written under
 * whatever uid is current at the time of the call.
 */
package app.share;

import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class AccountManager {
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile AccountManager instance;
    /**
     * Guarded by this object's lock. Notification loops iterate a snapshot from copyListeners, so
     * a listener may add or remove listeners while it is being called without a
     * ConcurrentModificationException.
     */
    private final HashSet<AccountListener> listeners = new HashSet<>();
    /**
     * Cached profile; null until getAccount finds one in ChatContactCache or setAccount supplies
     * one, and set to null again at the end of signOut.
     */
    private UserProfile currentAccount;
    /**
     * Cached head of the saved-accounts list; reset to null after every sign-in, switch and
     * sign-out so the next getPendingAccount rereads the prefs.
     */
    private UserProfile pendingAccount;
    /**
     * -1 is the no-uid value, and hasUid treats any value of 0 or below as no uid.
     */
    private long uid = -1;
    private String devToken;
    private String rstId;
    private String fcmToken;
    private int userType;

    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    private AccountManager() {
        uid = AccountPrefs.getUid();
        devToken = AccountPrefs.getDevToken();
        rstId = AccountPrefs.getRstId();
        // getOrFetchFcmToken asks Firebase only when no token key is stored yet.
        fcmToken = AccountPrefs.getOrFetchFcmToken();
        // The prefs return 3 when no type was ever stored, and canUseFeature accepts type 3.
        userType = AccountPrefs.getUserType();
    }

    public synchronized void addListener(AccountListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(AccountListener listener) {
        listeners.remove(listener);
    }

    /**
     * The copy is taken under the lock; callers iterate it without holding the lock.
     */
    private synchronized List<AccountListener> copyListeners() {
        return new ArrayList<>(listeners);
    }

    public boolean isTokenValid() {
        UserProfile account = getAccount();
        // A profile without a nickname counts as not valid even when a uid is set.
        return account != null && account.hasNickname();
    }

    public boolean isSignedIn() {
        return hasUid() && isTokenValid();
    }

    public boolean hasUid() {
        return getUid() > 0;
    }

    /**
     * Types 1 to 3 are allowed, type 0 only for the profile whose uuid is -1000 (the same test
     * isGuestAccount uses), and any other type is refused. getAccount cannot return null in the
     * switch because isTokenValid just cached a non-null profile in currentAccount.
     */
    public boolean canUseFeature() {
        if (!isTokenValid()) {
            return false;
        }
        switch (userType) {
            case 0:
                return getAccount().uuid == -1000L;
            case 1:
                return true;
            case 2:
                return true;
            case 3:
                return true;
            default:
                return false;
        }
    }

    public void onSignInSuccess(long uid, String rstId, String devToken, int type, UserProfile user) {
        // The identity fields are written first because onSignInCleanup and setAccount key their
        // stores by the new uid.
        setUid(uid);
        setRstId(rstId);
        setDevToken(devToken);
        setUserType(type);

        // Runs before setAccount, so the new profile is written to ChatContactCache after it has been
        // reloaded.
        onSignInCleanup();

        setAccount(user);
        resetFcmToken();
        AnalyticsRegistry.setLoginUser(String.valueOf(user.uuid));
        // Listeners run on the caller's thread after the new profile is in place, so getAccount
        // already returns it to them.
        for (AccountListener listener : copyListeners()) {
            listener.onAccountChanged();
        }
        pendingAccount = null;
    }

    /**
     * Same sequence as onSignInSuccess; reSignIn and the error path of checkAccountPeriodically
     * use it to restore a saved profile.
     */
    public void onAccountSwitch(long newUID, String rstId, String devToken, int type, UserProfile user) {
        setUid(newUID);
        setRstId(rstId);
        setDevToken(devToken);
        setUserType(type);

        onSignInCleanup();

        setAccount(user);
        resetFcmToken();
        AnalyticsRegistry.setLoginUser(String.valueOf(user.uuid));
        for (AccountListener listener : copyListeners()) {
            listener.onAccountChanged();
        }
        pendingAccount = null;
    }

    public void signOut() {
        // Runs while uid still holds the old account, so the unbind request names that account.
        clearFcmBinding();

        // Only uid, rst id and type are reset, with type 0 as the signed-out value; devToken keeps
        // its value.
        setUid(-1);
        setRstId("");
        setUserType(0);

        // uid is -1 by now, so MessageDatabase and the caches are switched to the signed-out
        // state.
        onSignOutCleanup();

        resetFcmToken();
        for (AccountListener listener : copyListeners()) {
            listener.onAccountCleared();
        }
        AnalyticsRegistry.clearLoginUser();

        // The profile is dropped only after listeners were told, so during onAccountCleared
        // getAccount still returns the old profile.
        currentAccount = null;
        pendingAccount = null;
    }

    /**
     * account must not be null. The counters are written under the current uid, so setUid has to
     * run first, as the sign-in paths do; the profile then goes into ChatContactCache and into the
     * saved-accounts list.
     */
    public void setAccount(UserProfile account) {
        this.currentAccount = account;
        AccountPrefs.setCover(uid, currentAccount.getBackground());
        AccountPrefs.setLikeCount(uid, currentAccount.likeRecord);
        AccountPrefs.setFollowCount(uid, currentAccount.followRecord);
        AccountPrefs.setFansCount(uid, currentAccount.followedRecord);
        AccountPrefs.setPostCount(uid, currentAccount.postCount);
        ChatContactCache.getInstance().updateRecord(account);

        saveAccount(account);
    }

    /**
     * Lazily rebuilds the profile from ChatContactCache, refilling the counters from the per-uid prefs
     * and the type from userType. Returns null when no uid is set or the cache has no record. A
     * null result is not cached, so the lookup repeats on the next call.
     */
    public UserProfile getAccount() {
        if (currentAccount != null) {
            return currentAccount;
        }
        if (uid != -1) {
            currentAccount = ChatContactCache.getInstance().getRecord(uid);
            if (currentAccount != null) {
                currentAccount.setBackground(AccountPrefs.getCover(uid));
                currentAccount.likeRecord = AccountPrefs.getLikeCount(uid);
                currentAccount.followRecord = AccountPrefs.getFollowCount(uid);
                currentAccount.followedRecord = AccountPrefs.getFansCount(uid);
                currentAccount.postCount = AccountPrefs.getPostCount(uid);
                currentAccount.setType(userType);
            }
        }
        return currentAccount;
    }

    public void setNotifyOptions(boolean likeNotify, boolean forwardNotify, boolean followNotify, boolean atNotify,
                                 boolean recommendNotify) {
        setLikeNotify(likeNotify);
        setForwardNotify(forwardNotify);
        setFollowNotify(followNotify);
        setAtNotify(atNotify);
        setRecommendNotify(recommendNotify);
    }

    /**
     * Checks the stored userType, but only when a profile can be loaded; with no profile this and
     * isTypeTwoAccount are false.
     */
    public boolean isTypeOneAccount() {
        return getAccount() != null && userType == 1;
    }

    public boolean isTypeTwoAccount() {
        return getAccount() != null && userType == 2;
    }

    public boolean isGuestAccount() {
        UserProfile user = getAccount();
        return user != null && userType == 0 && user.uuid == -1000L;
    }

    /**
     * The type test looks at the current account, not at user, so while the current account is
     * type 1 nothing is saved. The token stored with the profile is the current devToken, which
     * reSignIn later reads back as localId.
     */
    public final void saveAccount(UserProfile user) {
        if (!isTypeOneAccount()) {
            AccountPrefs.saveAccount(user, devToken);
        }
    }

    /**
     * Removes the current profile from the saved-accounts list; AccountPrefs ignores a null
     * profile or one without a display name.
     */
    public final void persistAccount() {
        AccountPrefs.removeAccount(getAccount());
    }

    /**
     * Loads the head of the saved-accounts list once and caches it. Its counters are refilled from
     * the prefs of that profile's own uuid, not the current uid, and unlike getAccount it does not
     * apply userType. Returns null when the list is empty, its head has no display name, or the
     * stored JSON cannot be parsed.
     */
    public UserProfile getPendingAccount() {
        if (pendingAccount != null) {
            return pendingAccount;
        }
        pendingAccount = AccountPrefs.getFirstAccount();
        if (pendingAccount != null) {
            long pendingUid = pendingAccount.getUuid();
            pendingAccount.setBackground(AccountPrefs.getCover(pendingUid));
            pendingAccount.likeRecord = AccountPrefs.getLikeCount(pendingUid);
            pendingAccount.followRecord = AccountPrefs.getFollowCount(pendingUid);
            pendingAccount.followedRecord = AccountPrefs.getFansCount(pendingUid);
            pendingAccount.postCount = AccountPrefs.getPostCount(pendingUid);
        }
        return pendingAccount;
    }

    /**
     * Returns null when nothing is saved or the JSON cannot be parsed, and an empty list when
     * every entry lacks a display name.
     */
    public List<UserProfile> getSavedAccounts() {
        return AccountPrefs.getAccountList();
    }

    /**
     * Switches to the saved head account, passing its localId as the device token; saveAccount
     * stored devToken under that field. Does nothing when no account is saved.
     */
    public void reSignIn() {
        UserProfile account = getPendingAccount();
        if (account != null) {
            onAccountSwitch(account.getUuid(), account.getRstId(), account.localId, account.getType(), account);
        }
    }

    /**
     * On success the ServiceProxy is resumed; on error the given account is signed in again
     * through onAccountSwitch, and a null account makes the error path a no-op.
     */
    public void checkAccountPeriodically(final UserProfile account) {
        TaskRunner.schedule(new TaskRunner.TaskCallback() {
            @Override
            public void onSuccess() {
                ServiceProxy.getInstance().resume();
            }

            @Override
            public void onError(Exception e) {
                if (account != null) {
                    onAccountSwitch(account.getUuid(), account.getRstId(), account.localId, account.getType(),
                            account);
                }
            }
        }, 0, 3000);
    }

    public final void setDevToken(String devToken) {
        this.devToken = devToken;
        AccountPrefs.setDevToken(devToken);
    }

    public final String getDevToken() {
        return this.devToken;
    }

    public long getUid() {
        return uid;
    }

    /**
     * Each identity setter writes both the field and the prefs, so the constructor restores the
     * same values after a restart.
     */
    public void setUid(long uid) {
        this.uid = uid;
        AccountPrefs.setUid(uid);
    }

    public String getRstId() {
        return rstId;
    }

    public void setRstId(String rstId) {
        this.rstId = rstId;
        AccountPrefs.setRstId(rstId);
    }

    public void setUserType(int type) {
        this.userType = type;
        AccountPrefs.setUserType(type);
    }

    private void resetFcmToken() {
        deleteFcmInstanceId();
    }

    public void setFcmToken(String token) {
        this.fcmToken = token;
        AccountPrefs.setFcmToken(token);
    }

    public String getFcmToken() {
        return fcmToken;
    }

    /**
     * Binds only while signed in and not yet bound, and only with a non-empty token. The token is
     * read here, but the uid is read when the task runs. The callback records the outcome in
     * FcmBindingState, so after a failed bind a later call tries again.
     */
    public void bindFcmToken() {
        if (!(isSignedIn() && !FcmBindingState.isBound())){
            return;
        }
        final String token = getFcmToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }
        Logger.info("AccountManager", "bindFcmToken");
        TaskRunner.execute(new TaskRunner.NamedTask("bind_fcm") {
            @Override
            public void run() {
                AuthApi.bindFcmToken(uid, token, new TaskCallback() {
                    @Override
                    public void onSucceeded(ApiResponse response) {
                        FcmBindingState.setBound(true);
                    }

                    @Override
                    public void onFailed(ApiResponse response) {
                        FcmBindingState.setBound(false);
                    }
                });
            }
        });
    }

    /**
     * Unbinds for the current uid with no callback, marks the binding off and stores an empty
     * token; bindFcmToken then returns early until setFcmToken supplies a new one.
     */
    public void clearFcmBinding() {
        AuthApi.unbindFcmToken(uid, null);
        FcmBindingState.setBound(false);
        setFcmToken("");
    }

    /**
     * deleteInstanceId is a blocking Firebase call that also invalidates tokens issued for the old
     * instance id. It runs inside a TaskRunner callback, and any exception it throws is only
     * logged.
     */
    private void deleteFcmInstanceId() {
        TaskRunner.schedule(new TaskRunner.TaskCallback() {
            @Override
            public void onSuccess() {
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                } catch (Exception e) {
                    Logger.error("AccountManager", e);
                }
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    // saved settings
    public void setPostCount(long count) {
        // These settings are keyed by the current uid, so after signOut they use the store for -1.
        // The counters go to prefs only; an already loaded profile keeps its old values until
        // getAccount rebuilds it.
        AccountPrefs.setPostCount(uid, count);
    }

    public void setFollowCount(long count) {
        AccountPrefs.setFollowCount(uid, count);
    }

    /**
     * Notification options default to on when never set.
     */
    public void setLikeNotify(boolean isLike) {
        AccountPrefs.setLikeNotify(String.valueOf(uid), isLike);
    }

    public void setForwardNotify(boolean isForward) {
        AccountPrefs.setForwardNotify(String.valueOf(uid), isForward);
    }

    public void setFollowNotify(boolean isFollow) {
        AccountPrefs.setFollowNotify(String.valueOf(uid), isFollow);
    }

    public void setAtNotify(boolean isAt) {
        AccountPrefs.setAtNotify(String.valueOf(uid), isAt);
    }

    public void setRecommendNotify(boolean isRecommend) {
        AccountPrefs.setRecommendNotify(String.valueOf(uid), isRecommend);
    }

    public boolean isLikeNotifyOn() {
        return AccountPrefs.isLikeNotify(String.valueOf(uid));
    }

    public boolean isForwardNotifyOn() {
        return AccountPrefs.isForwardNotify(String.valueOf(uid));
    }

    public boolean isFollowNotifyOn() {
        return AccountPrefs.isFollowNotify(String.valueOf(uid));
    }

    public boolean isAtNotifyOn() {
        return AccountPrefs.isAtNotify(String.valueOf(uid));
    }

    public boolean isRecommendNotifyOn() {
        return AccountPrefs.isRecommendNotify(String.valueOf(uid));
    }

    /**
     * Defaults to 1 when never set.
     */
    public int getGroupPrivacy() {
        return AccountPrefs.getGroupPrivacy(String.valueOf(uid));
    }

    public void setGroupPrivacy(int which) {
        AccountPrefs.setGroupPrivacy(String.valueOf(uid), which);
    }

    public boolean isLanguageCardOn() {
        return AccountPrefs.isLanguageCard(String.valueOf(uid));
    }

    /**
     * Writes for the uid passed in, not the field, while isLanguageCardOn reads under the current
     * uid.
     */
    public void setLanguageCard(boolean on, long uid) {
        AccountPrefs.setLanguageCard(String.valueOf(uid), on);
    }

    /**
     * Must run after setUid so MessageDatabase is switched to the new uid before the per-user
     * managers are released and the contact and session caches reload.
     */
    private void onSignInCleanup() {
        MessageDatabase.setUserId(uid);
        FileRecordManager.release();
        ContactManager2.release();
        TaskRegistry.release();
        ContentCache.release();
        ItemStore.release();
        FavoriteManager.release();
        DataSyncManager.getInstance().reset();
        ChatContactCache.getInstance().reload();
        SessionManager.getInstance().reload();
    }

    /**
     * Differs from onSignInCleanup: it also releases DraftManager, shuts DataSyncManager down
     * instead of resetting it, reloads all contacts and refreshes all sessions.
     */
    private void onSignOutCleanup() {
        MessageDatabase.setUserId(uid);
        FileRecordManager.release();
        ContactManager2.release();
        TaskRegistry.release();
        ContentCache.release();
        DraftManager.releaseInstance();
        ItemStore.release();
        FavoriteManager.release();
        DataSyncManager.getInstance().shutdown();
        ChatContactCache.getInstance().reloadAll();
        SessionManager.getInstance().refreshAll();
    }

    /**
     * onAccountChanged follows sign-in and account switch and onAccountCleared follows sign-out;
     * both are called synchronously from those methods.
     */
    public interface AccountListener {
        void onAccountChanged();

        void onAccountCleared();
    }
}
