/*
 * Static gateway between screens and the server. Each public method checks that an account is
 * signed in, passes its arguments to one operation of the shared CommandSender, and hands it an
 * anonymous TaskEndListener. That listener tests the HTTP status, decodes the body with
 * ProtoParser into a response object, and converts it into app models with ModelConverter,
 * MessageMapper, ResultMapper or Converter. It then reports through Callback.onResult or
 * Callback.onError. Many methods also write into shared singletons: AccountManager for the
 * signed-in profile, ChatContactCache for other users, ContactManager2 and SessionManager for
 * groups, and FileRecordManager and Preferences for stored messages and flags. Some do so before
 * onResult and some after, so a caller that reads those stores inside its callback must check the
 * order for the method it uses.
 */
package app.share;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.blizchat.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Final and made only of static members. Callers never hold an instance and call the methods
 * directly, so the only state involved is the sender below plus the singletons each method
 * reaches.
 */
public final class ApiFacade {
    /**
     * One CommandSender serves every request in this class and is created when the class is first
     * loaded. Each method calls at most one of its operations and passes a fresh listener, so no
     * per-request state is kept here between calls.
     */
    private static final CommandSender client = new CommandSender();

    /**
     * Sends postId, text and type through startTask. Replies of 200, 201 and 404 all reach
     * onResult with the raw response; any other status goes to onError with the listener's codes.
     * Only a 201 then raises followRecord on the signed-in profile: with a count of 5, a 201
     * leaves 6, while a 200 or a 404 leaves 5.
     */
    public static void follow(final long postId, String text, int type, final Callback<HttpResponse> callback) {
        // This signed-out guard appears in nearly every public method. Nothing is sent, a non-null
        // callback gets onError(4, -10090) before the method returns, and a null callback turns
        // the call into a no-op. The network path below calls its callback without such a check,
        // so a caller that lets the request go out must supply one.
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.startTask(postId, text, type, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                // errorCode and errorMessage arrive from the sender and are forwarded unchanged on
                // failure. Here, besides 200, the HttpURLConnection constants for 201 and 404 also
                // count as success.
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK
                        || response.statusCode == HttpURLConnection.HTTP_CREATED
                        || response.statusCode == HttpURLConnection.HTTP_NOT_FOUND;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                callback.onResult(response);

                // onResult has already run at this point, so the count changes after the caller
                // has seen the response. Code that reads the account inside onResult still sees
                // the old followRecord.
                if (response.statusCode == HttpURLConnection.HTTP_CREATED) {
                    UserProfile account = AccountManager.getInstance().getAccount();
                    account.followRecord++;
                    // setAccount stores the count and tells the account's listeners (the Me tab).
                    AccountManager.getInstance().setAccount(account);
                }
            }
        });
    }

    /**
     * Answers a contact request for user through setItemEnabled, and only a 200 counts as success.
     * With canceled false, the cached content for user.uuid is dropped and user is returned
     * unchanged. With canceled true, local chat state for the new contact is rebuilt before user
     * is reported.
     */
    public static void editContact(UserProfile user, boolean canceled, final Callback<UserProfile> callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.setItemEnabled(user, canceled, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                // A refused request (canceled false sends 1) leaves no chat lines, and no request.
                if (!canceled) {
                    // ContentCache is cleared for this uuid before onResult, so the caller never
                    // sees the stale entry after the callback.
                    ContentCache.getInstance().remove(user.uuid);
                    callback.onResult(user);
                    return;
                }

                // The friendship flags are read as they were before the accept, so the pending
                // notice is created only when neither side had the other as a friend.
                if (!user.isMyFriend && !user.isHisFriend) {
                    // The message is stamped with the server's reply time. createFileTask may
                    // return null, and then nothing is queued for this step while the rest of the
                    // accept path still runs.
                    ChatMessage message = TaskFactory2.createFileTask(response.serverTime, user);
                    if (message != null) {
                        ChatMessageQueue.getInstance().add(message);
                    }
                }

                // Whatever TaskRegistry holds for this uuid is cancelled on every accept,
                // whichever friendship flags were set.
                TaskRegistry.getInstance().cancel(user.uuid);

                // Only a user already in the contact cache is written again here. A user who is
                // not cached is not added by this step.
                if (ChatContactCache.getInstance().containsRecord(user.uuid))
                    ChatContactCache.getInstance().insertRecord(user);

                // serverTime + 1 places this message one unit after the optional first one, so
                // ordering by time puts it last. For example, serverTime 1000 gives 1000 to the
                // first message and 1001 to this one.
                ChatMessage message = TaskFactory2.createStrangerFriendTask(response.serverTime + 1L,
                        AccountManager.getInstance().getUid(), user);
                ChatMessageQueue.getInstance().add(message);

                callback.onResult(user);
            }
        });
    }

    /**
     * Sends storyId through deleteTask. On a 200, followRecord on the signed-in profile is lowered
     * and stored with setAccount before onResult, the reverse of follow's order; for example, 6
     * becomes 5. Any other status changes nothing locally.
     */
    public static void unfollow(long storyId, final Callback<HttpResponse> callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.deleteTask(storyId, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                UserProfile account = AccountManager.getInstance().getAccount();
                account.followRecord--;
                AccountManager.getInstance().setAccount(account);

                callback.onResult(response);
            }
        });
    }

    /**
     * Sends user through cancelItem, and only a 200 counts. The cache record changes before
     * onResult, so the cache already reflects the request by the time the caller hears of it.
     */
    public static void unblockUser(final UserProfile user, final Callback<UserProfile> callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.cancelItem(user, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                // Off the blacklist: the cached user is shown again, as blockUser hid it.
                ChatContactCache.getInstance().unhideRecord(user);
                callback.onResult(user);
            }
        });
    }

    /**
     * Counterpart of unblockUser, sent through retryItem. On a 200 the record is hidden with
     * hideRecord and then user is returned. On failure the cache is left as it was, so hiding
     * happens only once the server has accepted the request.
     */
    public static void blockUser(final UserProfile user, final Callback<UserProfile> callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.retryItem(user, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                ChatContactCache.getInstance().hideRecord(user);
                callback.onResult(user);
            }
        });
    }

    /**
     * Fetches one group through pauseTask and merges it into local group storage. An existing
     * GroupInfo from ContactManager2 is reused, so fields the reply does not set keep their stored
     * values; otherwise a new one is made. The member list is rebuilt, unknown members enter the
     * contact cache, and SessionManager hears whether the group was added or updated before
     * onResult.
     */
    public static void loadGroup(final long groupId, final Callback<GroupInfo> callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.pauseTask(groupId, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                // A body that fails to parse is reported with the listener's own codes, which here
                // come from a reply whose status was 200. The same rule holds in every method that
                // parses below.
                GroupDetailResponse detail = ProtoParser.parseInto(new GroupDetailResponse(), response.body);
                if (detail == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                GroupPayload payload = detail.group;

                // The lookup uses the requested groupId, while the id stored and tested below
                // comes from payload.id. The two must agree for the cached object to be the one
                // updated.
                GroupInfo group = ContactManager2.getInstance().getById(groupId);
                if (group == null)
                    group = new GroupInfo();

                group.groupId = payload.id;
                group.setOwnerId(payload.ownerId);
                group.groupName = payload.name;
                group.createTime = payload.createTime;
                group.updateTime = payload.updateTime;

                // The reply must carry a members array here. An empty array gives an empty member
                // list, which still replaces the stored members of a known group.
                GroupMemberProto[] members = payload.members;

                List<GroupMember> items = new LinkedList<>();
                for (int i = 0; i < members.length; i++) {
                    // A member that ModelConverter cannot convert is left out of both the list and
                    // the cache.
                    GroupMember member = ModelConverter.convertGroupMember(members[i]);
                    if (member == null)
                        continue;
                    items.add(member);
                    // Only members not yet cached and not the signed-in user are written, so an
                    // existing contact record is never overwritten by group data.
                    if (!ChatContactCache.getInstance().containsRecord(member.getUserId())
                            && member.getUserId() != AccountManager.getInstance().getUid()) {
                        ChatContactCache.getInstance().updateRecord(member.getUser());
                    }
                }

                // A new group is saved, its members are added and onGroupAdded is called. A known
                // group is updated, its members are replaced wholesale with setItems, and
                // onGroupUpdated is called.
                if (!ContactManager2.getInstance().contains(group.groupId)) {
                    ContactManager2.getInstance().save(group);
                    ContactManager2.getInstance().addItems(group, items);

                    SessionManager.getInstance().onGroupAdded(group);
                } else {
                    ContactManager2.getInstance().update(group);
                    ContactManager2.getInstance().setItems(group, items);

                    SessionManager.getInstance().onGroupUpdated(group.groupId);
                }

                callback.onResult(group);
            }
        });
    }

    /**
     * Raw pass-through with no status check. When signed out it returns without calling anything,
     * not even an error. Otherwise shareId and targetIds go through selectFiles, and the response
     * and codes are handed as they are to callback, which may be null. The caller must inspect
     * statusCode itself.
     */
    public static void fetchWithListener(long shareId, long[] targetIds, final TaskEndListener callback) {
        if (!isLoggedIn())
            return;
        client.selectFiles(shareId, targetIds, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                if (callback != null)
                    callback.onTaskEnd(response, errorCode, errorMessage);
            }
        });
    }

    /**
     * Sends groupId and userIds through deleteFiles and returns the raw response on a 200. No
     * local group membership is changed here, so callers that show members must refresh them
     * separately.
     */
    public static void deleteItems(long groupId, long[] userIds, final Callback<HttpResponse> callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.deleteFiles(groupId, userIds, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                callback.onResult(response);
            }
        });
    }

    /**
     * Sends groupId through resumeTask, where both 200 and 402 count as success. In either case
     * the group leaves SessionManager and its stored file records are deleted before onResult
     * receives the raw response. A 402 reply therefore clears local state exactly as a 200 does.
     */
    public static void removeContact(final long groupId, final Callback<HttpResponse> callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.resumeTask(groupId, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK
                        || response.statusCode == HttpURLConnection.HTTP_PAYMENT_REQUIRED;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                // The session goes first and the stored records second, and both finish before the
                // caller is told.
                SessionManager.getInstance().onGroupRemoved(groupId);
                FileRecordManager.getInstance().deleteGroup(groupId);
                callback.onResult(response);
            }
        });
    }

    /**
     * Looks up one user by passing account and hash to client.login. A reply without a user is an
     * error rather than an empty list. On success the result is a list holding the converted
     * profile, or an empty list when conversion returns null.
     */
    public static void searchUsers(String account, String hash, final Callback<List<UserProfile>> callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.login(account, hash, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                SearchUsersResponse payload = ProtoParser.parseInto(new SearchUsersResponse(), response.body);
                if (payload == null || payload.user == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                List<UserProfile> items = new ArrayList<>();
                UserProfile member = ModelConverter.convertMember(payload.user);
                if (member != null) {
                    // A profile is cached only when it is not the signed-in user and not already
                    // known, so an existing record keeps its local fields.
                    if (AccountManager.getInstance().getUid() != member.uuid
                            && !ChatContactCache.getInstance().containsRecord(member.uuid)) {
                        ChatContactCache.getInstance().updateRecord(member);
                    }
                    items.add(member);
                }
                callback.onResult(items);
            }
        });
    }

    /**
     * Fetches users through queryStatus and returns them in server order. A null or empty users
     * array gives an empty list, and users that fail conversion are skipped. Caching follows the
     * rule of adding only unknown, non-own users, so this call never overwrites an existing
     * record.
     */
    public static void loadContactList(final Callback<List<UserProfile>> callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.queryStatus(new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                ContactListResponse payload = ProtoParser.parseInto(new ContactListResponse(), response.body);
                if (payload == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                UserProto[] users = payload.users;

                List<UserProfile> items = new ArrayList<>();
                if (users != null && users.length > 0) {
                    for (int i = 0; i < users.length; i++) {
                        UserProfile item = ModelConverter.convertMember(users[i]);
                        if (item == null)
                            continue;
                        items.add(item);
                        if (AccountManager.getInstance().getUid() != item.uuid
                                && !ChatContactCache.getInstance().containsRecord(item.uuid)) {
                            ChatContactCache.getInstance().updateRecord(item);
                        }
                    }
                }

                callback.onResult(items);
            }
        });
    }

    /**
     * Parses the same ContactListResponse as loadContactList but sends through clearAll and writes
     * differently. The whole converted list goes to insertRecords with no check for existing
     * records or for the signed-in uid. Success flags are set next, then SessionManager reloads,
     * and onResult comes last.
     */
    public static void loadContacts(final Callback<List<UserProfile>> callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.clearAll(new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                ContactListResponse payload = ProtoParser.parseInto(new ContactListResponse(), response.body);
                if (payload == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                UserProto[] users = payload.users;

                List<UserProfile> items = new ArrayList<>();
                if (users != null && users.length > 0) {
                    for (int i = 0; i < users.length; i++) {
                        UserProfile item = ModelConverter.convertMember(users[i]);
                        if (item == null)
                            continue;
                        items.add(item);
                    }
                }

                // insertRecords takes the full list in one call, unlike the per-user updateRecord
                // calls elsewhere, so known users are written again too.
                ChatContactCache.getInstance().insertRecords(items);
                // The success flag is stored twice: in Preferences under "load_contacts_success"
                // with expiry argument 21600, and in AppPrefs.
                Preferences.getInstance().putWithExpiry("load_contacts_success", 21600, Boolean.valueOf(true));
                AppPrefs.setLoadContactsSuccess(true);

                // Runs after the contacts are stored and before onResult, so the caller's callback
                // comes after the reload has been started.
                SessionManager.getInstance().reload();

                callback.onResult(items);
            }
        });
    }

    /**
     * Sends user through saveItemInfo, guarded by hasUid rather than isLoggedIn. On a parsed
     * reply, the server's preferLevel is written into user, user is merged into the stored
     * account, and the account is saved. The merged account is what onResult receives, not the
     * user argument.
     */
    public static void updateProfile(final UserProfile user, final Callback<UserProfile> callback) {
        // An account without a nickname is not signed in yet: its name page saves through here.
        if (!AccountManager.getInstance().hasUid()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.saveItemInfo(user, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                ProfileUpdateResponse payload = ProtoParser.parseInto(new ProfileUpdateResponse(), response.body);
                if (payload == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                // This is written before mergeFrom, so whatever the merge takes from user includes
                // the server's preferLevel.
                user.preferLevel = payload.preferLevel;

                UserProfile account = AccountManager.getInstance().getAccount();
                account.mergeFrom(user);

                AccountManager.getInstance().setAccount(account);

                callback.onResult(account);
            }
        });
    }

    /**
     * Chooses the object that loadUserInfo will fill in. That is the signed-in account for the own
     * uid, the cached record for a known user, or otherwise a fresh UserProfile carrying only the
     * uuid. The fresh object is not put into the cache here; loadUserInfo does that after a
     * successful reply.
     */
    private static UserProfile getOrCreateUser(long userId) {
        UserProfile user;
        if (userId == AccountManager.getInstance().getUid()) {
            user = AccountManager.getInstance().getAccount();
        } else {
            user = ChatContactCache.getInstance().getRecord(userId);
            if (user == null) {
                user = new UserProfile();
                user.uuid = userId;
            }
        }

        return user;
    }

    /**
     * Fetches a user through openItem and merges the reply into the object chosen beforehand by
     * getOrCreateUser. A reply without a user is an error. The merged object goes back to the
     * account store for the own uid, or to the contact cache for anyone else, and is then
     * returned.
     */
    public static void loadUserInfo(final long userId, final Callback<UserProfile> callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }

        // Chosen before the request is sent, so the listener fills in and writes back this same
        // object rather than a new one.
        final UserProfile user = getOrCreateUser(userId);

        client.openItem(userId, user, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                UserResponse payload = ProtoParser.parseInto(new UserResponse(), response.body);
                if (payload == null || payload.user == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                UserProfile member = ModelConverter.convertMember(payload.user);
                user.mergeFrom(member);
                // setBirthday runs after mergeFrom, so user ends with the converted member's
                // birthday whatever the merge did with that field.
                user.setBirthday(member.birthday);

                // For the own uid the profile replaces the stored account through setAccount, and
                // the contact cache is not touched.
                if (user.uuid == AccountManager.getInstance().getUid()) {
                    AccountManager.getInstance().setAccount(user);
                } else {
                    // For a known user, the primary and secondary cached values from the stored
                    // record are copied onto user before the write, so updateRecord keeps them
                    // instead of the reply's values.
                    if (ChatContactCache.getInstance().containsRecord(user.uuid)) {
                        UserProfile existing = ChatContactCache.getInstance().getRecord(user.uuid);
                        user.setCachedPrimary(existing.getCachedPrimary());
                        user.setCachedSecondary(existing.getCachedSecondary());
                        ChatContactCache.getInstance().updateRecord(user);
                    } else {
                        ChatContactCache.getInstance().updateRecord(user);
                    }
                }

                callback.onResult(user);
            }
        });
    }

    /**
     * Sends user through setDownloadInfo and merges the server's user back into the caller's
     * object, which is also what onResult receives. The generic type keeps the caller's subclass,
     * so the result comes back as the same type T.
     */
    public static <T extends UserWithStatus> void updateAddress(final T user, final Callback<T> callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.setDownloadInfo(user, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                AddressResponse payload = ProtoParser.parseInto(new AddressResponse(), response.body);
                if (payload == null || payload.user == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                UserProfile member = ModelConverter.convertMember(payload.user);
                // The caller's nickname, remark and mobile are copied onto member first, so the
                // merge keeps those three local values instead of the server's.
                member.setNickname(user.getNickname());
                member.setRemark(user.getRemark());
                member.mobile = user.mobile;

                user.mergeFrom(member);

                // The own-uid test uses user.uuid while the cache test uses member.uuid. An
                // unknown other user is cached as member, the server copy carrying the local name
                // fields.
                if (AccountManager.getInstance().getUid() != user.uuid
                        && !ChatContactCache.getInstance().containsRecord(member.uuid)) {
                    ChatContactCache.getInstance().updateRecord(member);
                }

                // Every successful call registers user in TaskRegistry, whether or not it was
                // cached.
                TaskRegistry.getInstance().add(user);

                callback.onResult(user);
            }
        });
    }

    /**
     * Raw pass-through like fetchWithListener, sent through removeItems. Signed-out calls return
     * silently, no status is checked, and callback may be null.
     */
    public static void cancelTasks(long[] postIds, final TaskEndListener callback) {
        if (!isLoggedIn())
            return;
        client.removeItems(postIds, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                if (callback != null)
                    callback.onTaskEnd(response, errorCode, errorMessage);
            }
        });
    }

    /**
     * Sends address-book entries through addItems and returns one UserWithStatus per item in the
     * reply. A reply without an items array is an error.
     */
    public static void uploadAddressBook(final ArrayList<UserWithStatus> items, final Callback<List<UserWithStatus>> callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        // A null or empty list returns without sending and without any callback, so a caller
        // waiting on the callback gets neither a result nor an error.
        if (items == null || items.isEmpty())
            return;
        client.addItems(items, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                AddressBookResponse payload = ProtoParser.parseInto(new AddressBookResponse(), response.body);
                if (payload == null || payload.items == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                List<UserWithStatus> results = new ArrayList<>();
                // Results are built only from the server's items, not matched against the caller's
                // list, and each one is registered in TaskRegistry as it is made.
                for (AddressBookItem item : payload.items) {
                    UserWithStatus squaredMember = new UserWithStatus();
                    squaredMember.uuid = item.uid;
                    squaredMember.setRemark(item.remark);
                    squaredMember.setNickname(item.nickname);
                    squaredMember.region = item.region;
                    squaredMember.mobile = item.mobile;
                    squaredMember.status = item.status;
                    squaredMember.setSource(item.source);
                    squaredMember.isMyFriend = item.isMyFriend;
                    squaredMember.isHisFriend = item.isHisFriend;
                    squaredMember.onMyBlacklist = item.onMyBlacklist;

                    results.add(squaredMember);

                    TaskRegistry.getInstance().add(squaredMember);

                    // Statuses 0 and 1 are never cached; any other status caches a user that is
                    // not yet known and is not the signed-in one. For example, status 2 for an
                    // unknown uid is written, while status 1 for the same uid is not.
                    if (squaredMember.status != 0 && squaredMember.status != 1
                            && !ChatContactCache.getInstance().containsRecord(squaredMember.uuid)
                            && AccountManager.getInstance().getUid() != squaredMember.uuid) {
                        ChatContactCache.getInstance().updateRecord(squaredMember);
                    }
                }

                // Same expiry argument 21600 as loadContacts, but there is no AppPrefs counterpart
                // for this flag.
                Preferences.getInstance().putWithExpiry("load_address_book_success", 21600, Boolean.valueOf(true));

                callback.onResult(results);
                // After the callback, which gives the address book its statuses (ContactSaver).
                BadgeManager.getInstance().notifyRefresh();
            }
        });
    }

    /**
     * Sends the own uid and folder through uploadAlbum. It then writes the reply's type, item
     * count and collection id into the same folder object and returns it, so the caller's instance
     * is changed in place.
     */
    public static void updateSetting(FolderInfo folder, final Callback<FolderInfo> callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.uploadAlbum(AccountManager.getInstance().getUid(), folder, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                FolderResponse payload = ProtoParser.parseInto(new FolderResponse(), response.body);
                if (payload == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                // typeFromCode turns the numeric type in the reply into the folder's type value.
                folder.setType(Converter.typeFromCode(payload.type));
                folder.setItemCount(payload.count);
                folder.setCollectionId(payload.collectionId);

                callback.onResult(folder);
            }
        });
    }

    /**
     * Sends message, user, utmSource and duration through submitOrder and returns an absolute link
     * built from the reply.
     */
    public static void getShareUrl(ChatMessage message, UserProfile user, String utmSource, int duration, final Callback<String> callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.submitOrder(message, user, utmSource, duration, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                ShareUrlResponse payload = ProtoParser.parseInto(new ShareUrlResponse(), response.body);
                if (payload == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                String url = "https://" + AppContext.getInstance().getResources().getString(R.string.host) + payload.url;
                callback.onResult(url);
            }
        });
    }

    /**
     * Turns a short-link key into a Post. It first tries a message whose id was stored under that
     * key in Preferences by an earlier fetchShortUrl; -1 means no id is stored. With an id, the
     * lookup runs inside TaskRunner.runAsync and falls back to the network when FileRecordManager
     * returns no message.
     */
    public static void resolveShortUrl(final String utmSource, final UserProfile user, final Callback<Post> callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        // The key doubles as the Preferences name, and fetchShortUrl writes the message id under
        // the same string after it has delivered a post.
        final long messageId = Preferences.getInstance().getLong(utmSource, -1L);
        if (messageId != -1L) {
            TaskRunner.runAsync(new TaskRunner.NamedTask("getShortUrlResource") {
                @Override
                public void execute() {
                    Post post = new Post();
                    // The second argument 4 is also the session type that fetchShortUrl gives the
                    // messages it saves under these keys.
                    ChatMessage message = FileRecordManager.getInstance().fetch(messageId, 4);
                    if (message == null) {
                        fetchShortUrl(utmSource, callback);
                    } else {
                        // The sender comes from the contact cache when present. Otherwise
                        // post.user stays as new Post() left it.
                        UserProfile cachedMember = ChatContactCache.getInstance().getRecord(message.getSenderId());
                        if (cachedMember != null)
                            post.user = cachedMember;
                        post.setMessage(message);
                        post.postId = message.getPostId();
                        // On this path onResult is called from within the TaskRunner task, not
                        // from a request listener.
                        callback.onResult(post);
                    }
                }
            });
        } else {
            // With no stored id the method goes straight to the network.
            fetchShortUrl(utmSource, callback);
        }
    }

    /**
     * Network path for resolveShortUrl. It sends utmSource through queryOrder and builds a Post
     * whose shape depends on payload.type.
     */
    private static void fetchShortUrl(final String utmSource, final Callback<Post> callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.queryOrder(utmSource, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                ShortUrlResponse payload = ProtoParser.parseInto(new ShortUrlResponse(), response.body);
                if (payload == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                Post post = null;
                // Type 3 maps a full post through MessageMapper. Every other type builds a Post
                // around the reply's user and a message made here.
                if (payload.type == 3) {
                    post = MessageMapper.toChatMessage(payload.post);
                } else {
                    post = new Post();
                    if (payload.user == null) {
                        callback.onError(errorCode, errorMessage);
                        return;
                    }

                    UserProfile member;
                    // Cache-first: an unknown user is converted and stored, and a known one is
                    // reused from the cache so its local fields are kept.
                    if (!ChatContactCache.getInstance().containsRecord(payload.user.uuid)) {
                        member = ModelConverter.convertMember(payload.user);
                        ChatContactCache.getInstance().updateRecord(member);
                    } else {
                        member = ChatContactCache.getInstance().getRecord(payload.user.uuid);
                    }
                    post.user = member;

                    // The header is built from post.user.uuid, -4 for two ids, then 4, 1, 1, the
                    // reply's serverTime and 0. The message starts in the SUCCEED state.
                    ChatMessage message = new ChatMessage()
                            .setFullHeader(post.user.uuid, -4L, -4L, 4, 1, 1, response.serverTime, 0L)
                            .setStatus(ChatMessage.MsgStatus.SUCCEED);
                    message.setMessageId(IdWorker.composeId(post.postId, 3));
                    message.setPostId(post.postId);

                    // Type 1 needs a file and type 2 needs a folder, and either one missing is an
                    // error. Any other type besides 3 passes with neither attached.
                    if (payload.type == 1) {
                        if (payload.file == null) {
                            callback.onError(errorCode, errorMessage);
                            return;
                        }
                        message.setFileInfo(Converter.toDownloadTask(payload.file, payload.fileType, ""));
                        message.setType(payload.fileType);
                    } else if (payload.type == 2) {
                        if (payload.folder == null) {
                            callback.onError(errorCode, errorMessage);
                            return;
                        }
                        message.setFolderInfo(Converter.toCollection(payload.folder));
                        // Folder messages get message type 6, the same value loadFavorites checks
                        // when it builds folders.
                        message.setType(6);
                    }
                    post.setMessage(message);
                }

                // This can only be reached for type 3, when MessageMapper returns null, because
                // the other branch always creates a Post.
                if (post == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                // Both branches end with session type 4 and send type 1, which overrides whatever
                // MessageMapper set for type 3.
                post.getMessage().setSessionType(4)
                        .setSendType(1);

                // The caller receives the post before the two bookkeeping steps below, so they
                // also run when the callback itself fails to use the result.
                callback.onResult(post);

                FileRecordManager.getInstance().remove(post.getMessage());
                // The message id is saved under utmSource, and resolveShortUrl reads this key next
                // time to choose its local path.
                Preferences.getInstance().put(utmSource, Long.valueOf(post.getMessage().getMessageId()));
            }
        });
    }

    /**
     * Sends targetIds and value through setPriority. On a parsed reply, onResult receives
     * payload.value from the server, not the value argument, and then the favorite-size event is
     * sent.
     */
    public static void setFavorites(long[] targetIds, final int value, final Callback callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.setPriority(targetIds, value, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                FavoriteResponse payload = ProtoParser.parseInto(new FavoriteResponse(), response.body);
                if (payload == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                callback.onResult(payload.value);
                // Sent after onResult with true as its data; loadConfig removes this same event
                // name once it has delivered its totals.
                AppContext.sendEvent("update_favorite_size", Boolean.valueOf(true));
            }
        });
    }

    /**
     * Sends messages with an empty hashtag through submitTasks. addFavoritesWithTag is the same
     * call with the caller's hashtag. On a 200, onResult gets null and the favorite-size event
     * follows.
     */
    public static void addFavorites(List<ChatMessage> messages, long targetId, int source, final Callback callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.submitTasks(messages, targetId, source, "", new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                callback.onResult(null);

                AppContext.sendEvent("update_favorite_size", Boolean.valueOf(true));
            }
        });
    }

    /**
     * Same request as addFavorites except that hashtag is passed through, and the same event is
     * sent after onResult.
     */
    public static void addFavoritesWithTag(List<ChatMessage> messages, long targetId, int source, String hashtag, final Callback callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.submitTasks(messages, targetId, source, hashtag, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                callback.onResult(null);

                AppContext.sendEvent("update_favorite_size", Boolean.valueOf(true));
            }
        });
    }

    /**
     * Through syncNow, copies payload.tags in order into a fresh LinkedList and the reply's
     * expireTime into a FeelingLuckResult, which is handed back through the raw Callback.
     */
    public static void loadSettings(final Callback callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.syncNow(new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                SettingsResponse payload = ProtoParser.parseInto(new SettingsResponse(), response.body);
                if (payload == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                // The tags array must be present in the reply, because the loop below walks it
                // without a null check.
                FeelingLuckResult result = new FeelingLuckResult();
                result.tags = new LinkedList<>();
                for (String tag : payload.tags)
                    result.tags.add(tag);
                result.expireTime = payload.expireTime;

                callback.onResult(result);
            }
        });
    }

    /**
     * Through the no-argument stopSync, reads the total size and the per-kind counts into
     * SavedStats, plus one file name per item. It decodes with parseEventInto rather than
     * parseInto.
     */
    public static void loadConfig(final Callback callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.stopSync(new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                StorageResponse payload = ProtoParser.parseEventInto(new StorageResponse(), response.body);
                if (payload == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                SavedStats stats = new SavedStats();
                stats.totalSize = payload.totalSize;
                stats.movieCount = payload.movieCount;
                stats.videoCount = payload.videoCount;
                stats.photoCount = payload.photoCount;
                stats.musicCount = payload.musicCount;
                stats.documentCount = payload.documentCount;

                stats.fileNames = new LinkedList<>();
                // Only items that have a file with a non-null name contribute; the rest are
                // skipped, so fileNames can be shorter than items.
                if (payload.items != null) {
                    for (FavoriteItemPayload item : payload.items) {
                        if (item.file != null && item.file.fileName != null)
                            stats.fileNames.add(item.file.fileName);
                    }
                }

                callback.onResult(stats);

                // The pending "update_favorite_size" event is removed only after onResult, and
                // only on success.
                AppContext.removeEvent("update_favorite_size");
            }
        });
    }

    /**
     * Status-only call through cancelTransfer with commentId. onResult(null) on a 200, and nothing
     * local changes.
     */
    public static void clearHistory(long commentId, final Callback callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.cancelTransfer(commentId, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                callback.onResult(null);
            }
        });
    }

    /**
     * Status-only call through confirmTransfer with groupId. onResult(null) on a 200, and no group
     * or session state is touched here.
     */
    public static void unlikePost(long groupId, final Callback callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.confirmTransfer(groupId, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                callback.onResult(null);
            }
        });
    }

    /**
     * Fetches every group through refreshDevices and merges each one as loadGroup does, returning
     * them in server order.
     */
    public static void loadGroups(final Callback<List<GroupInfo>> callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.refreshDevices(new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                GroupListResponse payload = ProtoParser.parseInto(new GroupListResponse(), response.body);
                // The result list exists before the parse check, so a reply with no groups gives
                // onResult with an empty list rather than an error.
                List<GroupInfo> result = new ArrayList<>();
                if (payload == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                GroupPayload[] groups = payload.groups;
                if (groups == null || groups.length <= 0) {
                    callback.onResult(result);
                    return;
                }

                for (int i = 0; i < groups.length; i++) {
                    GroupInfo group = ContactManager2.getInstance().getById(groups[i].id);
                    if (group == null)
                        group = new GroupInfo();
                    group.groupId = groups[i].id;
                    group.setOwnerId(groups[i].ownerId);
                    group.groupName = groups[i].name;
                    group.createTime = groups[i].createTime;
                    group.updateTime = groups[i].updateTime;

                    // Each group's members array must be present, as in loadGroup.
                    GroupMemberProto[] members = groups[i].members;

                    List<GroupMember> items = new LinkedList<>();
                    for (int j = 0; j < members.length; j++) {
                        GroupMember member = ModelConverter.convertGroupMember(members[j]);
                        if (member == null)
                            continue;
                        items.add(member);
                        if (!ChatContactCache.getInstance().containsRecord(member.getUserId())
                                && AccountManager.getInstance().getUid() != member.getUserId()) {
                            ChatContactCache.getInstance().updateRecord(member.getUser());
                        }
                    }

                    // Unlike loadGroup, a newly saved group is not announced to SessionManager;
                    // only a known group gets onGroupUpdated.
                    if (!ContactManager2.getInstance().contains(group.groupId)) {
                        ContactManager2.getInstance().save(group);
                        ContactManager2.getInstance().addItems(group, items);
                    } else {
                        ContactManager2.getInstance().update(group);
                        ContactManager2.getInstance().setItems(group, items);

                        SessionManager.getInstance().onGroupUpdated(group.groupId);
                    }

                    // Every group is added to the result, whether new or known.
                    result.add(group);
                }
                callback.onResult(result);
            }
        });
    }

    /**
     * The callback comes first in the parameters, and groupId is passed to setSpeedLimit after the
     * listener. Each history item becomes a ChatMessage that is recorded in FileRecordManager and
     * returned in server order.
     */
    public static void loadFavorites(final Callback<List<ChatMessage>> callback, long groupId) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.setSpeedLimit(new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                HistoryResponse payload = ProtoParser.parseInto(new HistoryResponse(), response.body);
                if (payload == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                List<ChatMessage> items = new ArrayList<>();
                HistoryItem[] vItems = payload.items;
                if (vItems != null && vItems.length > 0) {
                    for (int i = 0; i < vItems.length; i++) {
                        HistoryItem vItem = vItems[i];
                        ChatMessage message = new ChatMessage();
                        // The sender defaults to the signed-in uid, and a nonzero senderId from
                        // the item overrides it. For example, senderId 0 yields the own uid.
                        long senderId = AccountManager.getInstance().getUid();
                        if (vItem.senderId != 0L)
                            senderId = vItem.senderId;

                        // The id is composeId(item id, 2), the receiver is always the own uid, the
                        // session id is -2, the send type 5 and the session type 2. Each message
                        // is marked read and SUCCEED.
                        message.setMessageId(IdWorker.composeId(vItem.id, 2))
                                .setSenderId(senderId)
                                .setReceiverId(AccountManager.getInstance().getUid())
                                .setSessionId(-2L)
                                .setSendType(5)
                                .setSessionType(2)
                                .setType(vItem.type)
                                .setReadStatus(1)
                                .setStatus(ChatMessage.MsgStatus.SUCCEED)
                                .setExtraInfo(vItem.extra)
                                .setPostId(vItem.postId);

                        // Types 2 to 5 carry a file and type 6 carries a folder. Other types get
                        // neither and keep only the name as text.
                        if (vItem.type == 5 || vItem.type == 4 || vItem.type == 3 || vItem.type == 2) {
                            if (vItem.file != null) {
                                message.setFileInfo(Converter.toDownloadTask(vItem.file, vItem.type, ""));
                                // For type 2, the cached file is measured with inJustDecodeBounds,
                                // which reads only the header, so width and height are set without
                                // decoding pixels. If the file cannot be decoded, the sizes come
                                // back as -1.
                                if (message.getType() == 2) {
                                    FileEntry fileInfo = message.getFileInfo();
                                    String cachedPath = FavoriteReport.getCachedPath(AppContext.getInstance(), fileInfo.getPath());

                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inJustDecodeBounds = true;
                                    BitmapFactory.decodeFile(cachedPath, options);

                                    message.getFileInfo().setWidth(options.outWidth);
                                    message.getFileInfo().setHeight(options.outHeight);
                                }
                            }
                        } else if (vItem.type == 6) {
                            FolderInfo folderInfo = new FolderInfo();
                            // The type is set twice: first from fileType, then from folderType, so
                            // the folder keeps the folderType value.
                            folderInfo.setName(vItem.name)
                                    .setType(Converter.typeFromCode(vItem.fileType));
                            folderInfo.setType(Converter.typeFromCode(vItem.folderType));
                            folderInfo.setCollectionId(vItem.collectionId);
                            folderInfo.setDescription(vItem.description);
                            // Each non-null file is converted with the item's fileType and name.
                            // The item count is then the number of files actually added, not a
                            // count from the reply.
                            for (int n = 0; n < vItem.files.length; n++) {
                                DownloadTask file = vItem.files[n];
                                if (file != null) {
                                    folderInfo.addItem(Converter.toDownloadTask(file, vItem.fileType, vItem.name));
                                }
                            }
                            folderInfo.setItemCount(folderInfo.getLoadedCount());
                            message.setFolderInfo(folderInfo);
                        }
                        // Every message takes the item's name as its text, whatever its type.
                        message.setText(vItem.name);

                        // Each message is passed to remove and then to updateSpan with its id and
                        // send time before it joins the list, so stored records change before the
                        // caller gets the list.
                        FileRecordManager.getInstance().remove(message);
                        FileRecordManager.getInstance().updateSpan(message.getMessageId(), message.getSendTime());

                        items.add(message);
                    }
                }
                callback.onResult(items);
            }
        }, groupId);
    }

    /**
     * Sends id and name through renameTask. Only the status matters, and onResult gets null on a
     * 200.
     */
    public static void requestWithText(long id, String name, Callback callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.renameTask(id, name, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                callback.onResult(null);
            }
        });
    }

    /**
     * Through bindDevice with query and groupId, builds display texts from the reply.
     */
    public static void loadRegions(final String query, long groupId, final Callback<List<DisplayTexts>> callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.bindDevice(query, groupId, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                TextListResponse payload = ProtoParser.parseInto(new TextListResponse(), response.body);
                // A missing or empty items array is an error here, not an empty list.
                if (payload == null || payload.items == null || payload.items.length <= 0) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                List<DisplayTexts> vItems = new LinkedList<>();
                for (int i = 0; i < payload.items.length; i++) {
                    TextItem item = payload.items[i];
                    // An item missing any of its four strings is skipped entirely. The mapping
                    // crosses names: subtitle goes to extraText and extra goes to secondaryText.
                    if (TextUtils.isEmpty(item.title) || TextUtils.isEmpty(item.subtitle) || TextUtils.isEmpty(item.desc) || TextUtils.isEmpty(item.extra))
                        continue;

                    DisplayTexts texts = new DisplayTexts();
                    texts.primaryText = item.title;
                    texts.extraText = item.subtitle;
                    texts.tertiaryText = item.desc;
                    texts.secondaryText = item.extra;
                    vItems.add(texts);
                }
                callback.onResult(vItems);
            }
        });
    }

    /**
     * Through unbindDevice with timestamp, maps every item with MessageMapper and drops nulls,
     * keeping server order. The items array must be present.
     */
    public static void loadMoments(long timestamp, final Callback<List<Post>> callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.unbindDevice(timestamp, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                MomentsResponse payload = ProtoParser.parseInto(new MomentsResponse(), response.body);
                if (payload == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                List<Post> items = new LinkedList<>();
                MessagePayload[] vItems = payload.items;
                for (MessagePayload vItem : vItems) {
                    Post post = MessageMapper.toChatMessage(vItem);
                    if (post != null)
                        items.add(post);
                }
                callback.onResult(items);
            }
        });
    }

    /**
     * isUserFeed sends mode 2 through setDeviceMode, otherwise mode 1. Only items of type 1 are
     * mapped; for example, a reply of types 1, 2, 1 yields at most two posts.
     */
    public static void loadMomentsByType(long timestamp, boolean isUserFeed, final Callback<List<Post>> callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.setDeviceMode(timestamp, (isUserFeed ? 2 : 1), new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                UserMomentsResponse payload = ProtoParser.parseInto(new UserMomentsResponse(), response.body);
                if (payload == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                List<Post> items = new LinkedList<>();
                MessagePayload[] vItems = payload.items;
                for (MessagePayload vItem : vItems) {
                    // Items of any other type are skipped before mapping.
                    if (vItem.type == 1) {
                        Post post = MessageMapper.toChatMessage(vItem);
                        if (post != null)
                            items.add(post);
                    }
                }
                callback.onResult(items);
            }
        });
    }

    /**
     * Builds an untyped, mixed list from the feed in server order. Type 2 items become Posts, type
     * 3 items become topic view models, and type 7 items become ChatSections when they carry a
     * folder; other types are dropped.
     */
    public static void loadTrending(final boolean isRefreshed, final Callback<List<ListItem>> callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.setDiscovery(isRefreshed, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                FeedResponse payload = ProtoParser.parseInto(new FeedResponse(), response.body);
                if (payload == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                List items = new LinkedList<>();
                for (MessagePayload vItem : payload.items) {
                    if (vItem.type == 2) {
                        Post post = MessageMapper.toChatMessage(vItem);
                        if (post != null) {
                            items.add(post);
                            // Each feed post is flagged show_time false after it joins the list.
                            post.putBooleanExtra("show_time", false);
                        }
                    } else if (vItem.type == 3) {
                        items.add(ResultMapper.toViewModel(vItem.topic));
                    } else if (vItem.type == 7) {
                        // Starts as a blank profile. With a user in the item, the cached record is
                        // preferred and only its mobile is taken from the reply, in memory only,
                        // since updateRecord is not called. Otherwise the converted profile is
                        // used.
                        UserProfile member = new UserProfile();
                        if (vItem.user != null) {
                            member = ChatContactCache.getInstance().getRecord(vItem.user.uuid);
                            UserProfile viewModel = ModelConverter.convertMember(vItem.user);
                            if (member != null)
                                member.mobile = viewModel.getMobile();
                            else
                                member = viewModel;
                        }
                        SectionPayload folder = vItem.folder;
                        // A type 7 item without a folder adds nothing, even when it has a user.
                        if (folder != null) {
                            List<TransferItem2> transferItems = new ArrayList<>();
                            if (folder.items != null) {
                                for (FolderFile fItem : folder.items) {
                                    if (fItem != null) {
                                        // Every file takes the folder's collapsed flag as its last
                                        // argument.
                                        transferItems.add(new TransferItem2(fItem.name, fItem.path, fItem.bytesDone,
                                                fItem.bytesTotal, fItem.complete, folder.collapsed));
                                    }
                                }
                            }

                            // The section carries the resolved member, which may be the blank
                            // profile when the item had no user.
                            items.add(new ChatSection(folder.id, member, folder.title,
                                    folder.subtitle, folder.startTime, folder.endTime,
                                    folder.createdTime, folder.updatedTime, folder.collapsed, transferItems));
                        }
                    }
                }
                callback.onResult(items);
            }
        });
    }

    /**
     * Same conversion and caching as loadContactList, sent through stopDiscovery. It returns users
     * in server order and adds only unknown, non-own users to the cache.
     */
    public static void loadBlacklist(Callback<List<UserProfile>> callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.stopDiscovery(new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                BlacklistResponse payload = ProtoParser.parseInto(new BlacklistResponse(), response.body);
                if (payload == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                UserProto[] users = payload.users;

                List<UserProfile> items = new ArrayList<>();
                if (users != null && users.length > 0) {
                    for (int i = 0; i < users.length; i++) {
                        UserProfile item = ModelConverter.convertMember(users[i]);
                        if (item == null)
                            continue;
                        items.add(item);
                        if (AccountManager.getInstance().getUid() != item.uuid
                                && !ChatContactCache.getInstance().containsRecord(item.uuid)) {
                            ChatContactCache.getInstance().updateRecord(item);
                        }
                    }
                }

                callback.onResult(items);
            }
        });
    }

    /**
     * Status-only call through setTimer with targetId, innerId and type. onResult(null) on a 200.
     */
    public static void setRelation(long targetId, long innerId, int type, Callback callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.setTimer(targetId, innerId, type, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                callback.onResult(null);
            }
        });
    }

    /**
     * Status-only call through setSchedule with id and type. onResult(null) on a 200, and type is
     * not used after sending.
     */
    public static void setRating(long id, final int type, Callback callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.setSchedule(id, type, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                callback.onResult(null);
            }
        });
    }

    /**
     * Status-only call through stopBackup with id. onResult(null) on a 200.
     */
    public static void likeUser(long id, Callback callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.stopBackup(id, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                callback.onResult(null);
            }
        });
    }

    /**
     * Status-only call through pauseBackup with id. onResult(null) on a 200.
     */
    public static void unlikeUser(long id, Callback callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.pauseBackup(id, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                callback.onResult(null);
            }
        });
    }

    /**
     * Status-only call through resumeBackup with id. onResult(null) on a 200.
     */
    public static void muteUser(long id, Callback callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.resumeBackup(id, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                callback.onResult(null);
            }
        });
    }

    /**
     * Status-only call through the stopSync overload that takes an id, not the no-argument one
     * used by loadConfig. onResult(null) on a 200.
     */
    public static void pinUser(long id, Callback callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.stopSync(id, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                callback.onResult(null);
            }
        });
    }

    /**
     * Status-only call through setFavorites with targetIds. onResult(null) on a 200, and no
     * favorite-size event is sent here.
     */
    public static void deleteBatch(long[] targetIds, Callback callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.setFavorites(targetIds, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                callback.onResult(null);
            }
        });
    }

    /**
     * Through closeStream, each category keeps only its name and timeStamp. onResult gets a List
     * of MediaCategory through the raw Callback, and the items array must be present.
     */
    public static void loadTopics(long id, Callback callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.closeStream(id, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                TopicListResponse payload = ProtoParser.parseInto(new TopicListResponse(), response.body);
                if (payload == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                List<MediaCategory> vItems = new LinkedList<>();
                CategoryPayload[] payloadItems = payload.items;
                for (CategoryPayload payloadItem : payloadItems) {
                    MediaCategory vItem = new MediaCategory();
                    vItem.name = payloadItem.name;
                    vItem.timeStamp = payloadItem.timeStamp;
                    vItems.add(vItem);
                }
                callback.onResult(vItems);
            }
        });
    }

    /**
     * Through setStreamParams, every mapped post is marked hiddenFollowBtn true before it is
     * listed, and null mappings are skipped.
     */
    public static void loadFollowList(long timestamp, long topicId, boolean isById, int sortKey, Callback callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.setStreamParams(timestamp, topicId, isById, sortKey, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                FollowListResponse payload = ProtoParser.parseInto(new FollowListResponse(), response.body);
                if (payload == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                List<Post> items = new LinkedList<>();
                MessagePayload[] sources = payload.items;
                for (MessagePayload source : sources) {
                    Post fetch = MessageMapper.toChatMessage(source);
                    if (fetch == null)
                        continue;
                    fetch.putBooleanExtra("hiddenFollowBtn", true);
                    items.add(fetch);
                }
                callback.onResult(items);
            }
        });
    }

    /**
     * Through setUserInfo, returns a LinkedHashMap whose keys scrollId, filtered and items keep
     * that insertion order. The caller must cast each value itself.
     */
    public static void loadSearch(long timestamp, String query, String coverage, Callback callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.setUserInfo(timestamp, query, coverage, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                SearchPostsResponse payload = ProtoParser.parseInto(new SearchPostsResponse(), response.body);
                if (payload == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                List<Post> items = new LinkedList<>();
                MessagePayload[] vItems = payload.items;
                for (MessagePayload vItem : vItems) {
                    Post post = MessageMapper.toChatMessage(vItem);
                    if (post != null)
                        items.add(post);
                }

                LinkedHashMap<String, Object> results = new LinkedHashMap<>();
                results.put("scrollId", payload.scrollId);
                results.put("filtered", payload.filtered);
                results.put("items", items);
                callback.onResult(results);
            }
        });
    }

    /**
     * Uses a lambda listener but follows the same rules as the others. Users are converted and
     * cached as usual, then returned in a map with users, cursor and index. A null or empty users
     * array still yields the map with an empty list.
     */
    public static void loadCommentsPage(long timestamp, final String query, final int sortKey,
                                   final Callback callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.updateEntry(timestamp, query, sortKey, (response, errorCode, errorMessage) -> {
            boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
            if (!success) {
                callback.onError(errorCode, errorMessage);
                return;
            }

            UserListResponse payload = ProtoParser.parseInto(new UserListResponse(), response.body);
            if (payload == null) {
                callback.onError(errorCode, errorMessage);
                return;
            }

            UserProto[] users = payload.users;
            List<UserProfile> items = new ArrayList<>();
            if (users != null && users.length > 0) {
                for (int i = 0; i < users.length; i++) {
                    UserProfile item = ModelConverter.convertMember(users[i]);
                    if (item == null)
                        continue;
                    items.add(item);
                    if (AccountManager.getInstance().getUid() != item.uuid
                            && !ChatContactCache.getInstance().containsRecord(item.uuid)) {
                        ChatContactCache.getInstance().updateRecord(item);
                    }
                }
            }

            LinkedHashMap<String, Object> results = new LinkedHashMap<>();
            results.put("users", items);
            results.put("cursor", payload.cursor);
            results.put("index", payload.index);
            callback.onResult(results);
        });
    }

    /**
     * Sends postId and commentId through setVolume with no callback, so a signed-out call is
     * dropped silently.
     */
    public static void reportEvent(long postId, int commentId) {
        if (!isLoggedIn())
            return;
        client.setVolume(postId, commentId, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                // The result of this request is ignored.
            }
        });
    }

    /**
     * Status-only call through setChannels with id and values. onResult(null) on a 200.
     */
    public static void setTags(long id, int[] values, Callback callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.setChannels(id, values, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                callback.onResult(null);
            }
        });
    }

    /**
     * Through bindAccount, returns a map with the mapped posts under "posts" and the reply's
     * nextIndex under "nextIndex".
     */
    public static void loadPosts(String query, long timestamp, Callback callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.bindAccount(query, timestamp, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                PostsResponse payload = ProtoParser.parseInto(new PostsResponse(), response.body);
                if (payload == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                List<Post> items = new LinkedList<>();

                MessagePayload[] vItems = payload.items;
                for (MessagePayload vItem : vItems) {
                    Post post = MessageMapper.toChatMessage(vItem);
                    if (post != null)
                        items.add(post);
                }

                LinkedHashMap<String, Object> results = new LinkedHashMap<>();
                results.put("posts", items);
                results.put("nextIndex", payload.nextIndex);

                callback.onResult(results);
            }
        });
    }

    /**
     * Through unbindAccount, onResult receives whatever ResultMapper makes of payload.item. A null
     * from the mapper is passed on as the result, not as an error.
     */
    public static void loadDetail(String query, Callback callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.unbindAccount(query, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                DetailResponse payload = ProtoParser.parseInto(new DetailResponse(), response.body);
                if (payload == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                callback.onResult(ResultMapper.toViewModel(payload.item));
            }
        });
    }

    /**
     * Through queryTicket, maps topics with ResultMapper, drops nulls, and returns them under
     * "topic" together with the reply's index under "index".
     */
    public static void loadTopicPosts(long timestamp, Callback<LinkedHashMap> callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.queryTicket(timestamp, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                TopicsResponse payload = ProtoParser.parseInto(new TopicsResponse(), response.body);
                if (payload == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                List<Topic> items = new LinkedList<>();
                TopicPayload[] vItems = payload.items;
                for (TopicPayload vItem : vItems) {
                    Topic item = ResultMapper.toViewModel(vItem);
                    if (item != null)
                        items.add(item);
                }

                long index = payload.index;

                LinkedHashMap<String, Object> results = new LinkedHashMap<>();
                results.put("topic", items);
                results.put("index", index);

                callback.onResult(results);
            }
        });
    }

    /**
     * Sends hashtag and isHot through setAutoLogin. onResult receives the inverse of isHot, so
     * true gives false; the reply body is not read.
     */
    public static void setStatus(String hashtag, boolean isHot, Callback callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.setAutoLogin(hashtag, isHot, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                callback.onResult(Boolean.valueOf(!isHot));
            }
        });
    }

    /**
     * Splits topics by kind: 1 goes to recent, 2 to recommend and 3 to search, while null items
     * and other kinds are dropped. All three keys are always present, in that order, and possibly
     * empty.
     */
    public static void searchAll(String[] hashtags, String query, Callback<LinkedHashMap<String, List<Topic>>> callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.setTags(hashtags, query, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                SearchTopicsResponse payload = ProtoParser.parseInto(new SearchTopicsResponse(), response.body);
                if (payload == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                List<Topic> recent = new LinkedList<>();
                List<Topic> recommend = new LinkedList<>();
                List<Topic> search = new LinkedList<>();
                TopicPayload[] vItems = payload.items;

                for (TopicPayload vItem : vItems) {
                    if (vItem != null && vItem.kind == 1) {
                        recent.add(ResultMapper.toViewModel(vItem));
                    } else if (vItem != null && vItem.kind == 2) {
                        recommend.add(ResultMapper.toViewModel(vItem));
                    } else if (vItem != null && vItem.kind == 3) {
                        search.add(ResultMapper.toViewModel(vItem));
                    }
                }

                LinkedHashMap<String, List<Topic>> results = new LinkedHashMap<>();
                results.put("recent", recent);
                results.put("recommend", recommend);
                results.put("search", search);
                callback.onResult(results);
            }
        });
    }

    /**
     * Through setNickname, returns the raw response on a 200. On failure it passes
     * response.statusCode as the second onError argument where other methods pass errorMessage.
     */
    public static void loadContent(String hashtag, Callback callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.setNickname(hashtag, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, response.statusCode);
                    return;
                }

                callback.onResult(response);
            }
        });
    }

    /**
     * Through setSignature, converts the reply's user and returns it. A null conversion is an
     * error. The signed-in user is never cached here, and for another user the two cached values
     * of an existing record are carried over before updateRecord, as in loadUserInfo.
     */
    public static void loadUserByName(String hashtag, Callback callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }

        client.setSignature(hashtag, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                UserResponse userResponse = ProtoParser.parseInto(new UserResponse(), response.body);
                if (userResponse == null || userResponse.user == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                UserProfile author = ModelConverter.convertMember(userResponse.user);
                if (author != null) {
                    if (AccountManager.getInstance().getUid() != author.uuid) {
                        if (ChatContactCache.getInstance().containsRecord(author.uuid)) {
                            UserProfile cachedMember = ChatContactCache.getInstance().getRecord(author.uuid);
                            author.setCachedPrimary(cachedMember.getCachedPrimary());
                            author.setCachedSecondary(cachedMember.getCachedSecondary());
                            ChatContactCache.getInstance().updateRecord(author);
                        } else {
                            ChatContactCache.getInstance().updateRecord(author);
                        }
                    }
                    callback.onResult(author);
                } else {
                    callback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Through setLocked, maps the reply's post and returns it. A null mapping is an error. A post
     * whose user is not cached adds that user, with no own-uid check here; a known or absent user
     * leaves the cache alone.
     */
    public static void loadRecommend(long sourceId, Callback callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.setLocked(sourceId, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                RecommendResponse payload = ProtoParser.parseInto(new RecommendResponse(), response.body);
                if (payload == null || payload.post == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                Post item = MessageMapper.toChatMessage(payload.post);
                if (item != null && item.user != null
                        && !ChatContactCache.getInstance().containsRecord(item.user.uuid)) {
                    ChatContactCache.getInstance().updateRecord(item.user);
                } else if (item == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                callback.onResult(item);
            }
        });
    }

    /**
     * Sends the five flags through the five-argument setAutoSync. onResult receives Boolean true,
     * since success holds at that point.
     */
    public static void updatePrivacy(boolean sortByName, boolean sortByTime, boolean sortByDate,
                                     boolean reverseName, boolean reverseTime, Callback callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.setAutoSync(sortByName, sortByTime, sortByDate, reverseName, reverseTime, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                callback.onResult(Boolean.valueOf(success));
            }
        });
    }

    /**
     * Through setLayout with themeId and action, returns payload.value as decoded, boxed by the
     * call through the raw Callback.
     */
    public static void loadBanner(long themeId, int action, Callback callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.setLayout(themeId, action, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                LongValueMessage payload = ProtoParser.parseInto(new LongValueMessage(), response.body);
                if (payload == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                callback.onResult(payload.value);
            }
        });
    }

    /**
     * Through setMode with flag, returns the raw response on a 200 without parsing the body.
     */
    public static void loadCategory(int flag, Callback callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.setMode(flag, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                callback.onResult(response);
            }
        });
    }

    /**
     * Through setCredentials, builds one SearchResult with four parts in server order: media
     * entries, authors, topics and posts. Authors are cached as elsewhere, null topics and null
     * posts are dropped, and each kept post gets its position as sortOrder.
     */
    public static void loadSearchResults(int tab, String query, String pageId, Callback<SearchResult> callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.setCredentials(tab, query, pageId, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                SearchResponse payload = ProtoParser.parseInto(new SearchResponse(), response.body);
                if (payload == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                List<ImdbInfo> items = new ArrayList<>();
                if (payload.items != null && payload.items.length > 0) {
                    for (int i = 0; i < payload.items.length; i++) {
                        MediaPayload vItem = payload.items[i];
                        // Copying into ArrayList makes the lists modifiable. The genres, actors,
                        // classifications and people arrays must be present here, whereas loadCard
                        // accepts them being null.
                        List<String> genres = new ArrayList<>(Arrays.asList(vItem.genres));
                        List<String> actors = new ArrayList<>(Arrays.asList(vItem.actors));
                        List<String> classifications = new ArrayList<>(Arrays.asList(vItem.classifications));

                        List<String> personIds = new ArrayList<>();
                        List<String> personNames = new ArrayList<>();
                        // Names and ids are filled in step, so index i in both lists refers to the
                        // same person.
                        for (int n = 0; n < vItem.people.length; n++) {
                            personNames.add(vItem.people[n].name);
                            personIds.add(vItem.people[n].id);
                        }
                        items.add(new ImdbInfo(query, vItem.title, vItem.releaseDate, vItem.posterUrl,
                                vItem.kind, vItem.overview, vItem.runtime, vItem.score, vItem.voteCount,
                                vItem.imdbId, vItem.wantToWatch, personNames, genres, actors,
                                classifications, personIds, vItem.myRating));
                    }
                }

                List<UserProfile> authors = new ArrayList<>();
                if (payload.users != null && payload.users.length > 0) {
                    for (int i = 0; i < payload.users.length; i++) {
                        UserProfile item = ModelConverter.convertMember(payload.users[i]);
                        if (item != null) {
                            authors.add(item);

                            if (AccountManager.getInstance().getUid() != item.uuid
                                    && !ChatContactCache.getInstance().containsRecord(item.uuid)) {
                                ChatContactCache.getInstance().updateRecord(item);
                            }
                        }
                    }
                }

                List<Topic> topics = new LinkedList<>();
                if (payload.topics != null && payload.topics.length > 0) {
                    for (TopicPayload vItem : payload.topics) {
                        if (vItem != null)
                            topics.add(ResultMapper.toViewModel(vItem));
                    }
                }

                List<Post> posts = new LinkedList<>();
                if (payload.posts != null && payload.posts.length > 0) {
                    for (MessagePayload post : payload.posts) {
                        Post vItem = MessageMapper.toChatMessage(post);
                        if (vItem != null) {
                            posts.add(vItem);
                            // indexOf finds the post just added, so sortOrder is its 0-based
                            // position among kept posts. If the second payload post maps to null,
                            // the third one gets 1.
                            vItem.setSortOrder(posts.indexOf(vItem));
                        }
                    }
                }

                long postCursor = payload.next;
                long authorCursor = payload.cursor;
                long topicCursor = payload.total;
                String keywords = payload.query;

                switch (tab) {
                    case 1:
                        if (items.isEmpty() && authors.isEmpty() && topics.isEmpty() && posts.isEmpty()) {}
                        break;
                    case 2:
                        if (posts.isEmpty()) {}
                        break;
                    case 3:
                        if (topics.isEmpty()) {}
                        break;
                    case 4:
                        if (authors.isEmpty()) {}
                        break;
                    default:
                        break;
                }
                boolean hasMore = payload.more;

                // Author paging uses payload.cursor and topic paging uses payload.total, and the
                // caller's query labels both sections.
                UserGroupItem memberSection = new UserGroupItem(authors, authorCursor, query);
                TopicGroupItem topicSection = new TopicGroupItem(query, topics, topicCursor);

                // The bundle carries payload.query from the reply, not the caller's query, along
                // with payload.more.
                SearchResult bundle = new SearchResult(items, memberSection, topicSection,
                        posts, payload.query, hasMore);
                callback.onResult(bundle);
            }
        });
    }

    /**
     * Through setLanguage with index, each block becomes a SearchResult whose code marks its kind.
     * Type 6 gives code 2 with topics, type 5 gives code 3 with users, type 4 gives code 1 with
     * tags, and type 8 gives code 4 with card attachments.
     */
    public static void loadCardList(int index, Callback<List<SearchResult>> callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.setLanguage(index, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                BlockListResponse payload = ProtoParser.parseInto(new BlockListResponse(), response.body);
                if (payload == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                List<SearchResult> result = new LinkedList<>();
                if (payload.blocks != null && payload.blocks.length > 0) {
                    for (MessagePayload vItem : payload.blocks) {
                        // A block of any other type is still added, with the fields a new
                        // SearchResult starts with, so the result has one entry per block.
                        SearchResult block = new SearchResult();
                        if (vItem.type == 6) {
                            block.code = 2;
                            block.cursor = vItem.topicSection.title;
                            TopicPayload[] topics = vItem.topicSection.items;
                            for (TopicPayload topic : topics) {
                                Topic item = ResultMapper.toViewModel(topic);
                                block.attachments.add(item);
                            }
                        } else if (vItem.type == 5) {
                            block.code = 3;
                            block.cursor = vItem.userSection.title;
                            UserProto[] users = vItem.userSection.items;
                            for (UserProto user : users) {
                                UserProfile author = ModelConverter.convertMember(user);
                                block.users.add(author);
                            }
                        } else if (vItem.type == 4) {
                            block.code = 1;
                            block.cursor = vItem.tagSection.title;
                            for (String source : vItem.tagSection.names) {
                                block.tags.add(source);
                            }
                        } else if (vItem.type == 8) {
                            block.code = 4;
                            block.cursor = vItem.cardSection.title;
                            for (CardPayload card : vItem.cardSection.items) {
                                block.items.add(new Attachment(card.id, card.title, card.subtitle, card.coverUrl,
                                        card.link, card.kind, card.width, card.height, card.duration, card.size));
                            }
                        }
                        result.add(block);
                    }
                }

                callback.onResult(result);
            }
        });
    }

    /**
     * Through getSettings, returns the hot words in server order. Null and empty words are
     * dropped, and a missing data object gives an empty list.
     */
    public static void loadHotWords(final Callback<List<String>> callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.getSettings(new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                HotWordsResponse payload = ProtoParser.parseInto(new HotWordsResponse(), response.body);
                if (payload == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                List<String> items = new ArrayList<>();
                if (payload.data != null && payload.data.words.length > 0) {
                    for (String word : payload.data.words) {
                        if (word == null || word.equals(""))
                            continue;
                        items.add(word);
                    }
                }
                callback.onResult(items);
            }
        });
    }

    /**
     * Sends words through shareItems. onResult gets Boolean true on a 200, and the body is not
     * read.
     */
    public static void checkNames(String[] words, Callback callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.shareItems(words, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                callback.onResult(Boolean.valueOf(true));
            }
        });
    }

    /**
     * Through shareItem with keyword, builds a Language for each non-null item, marked selected as
     * the reply says, and keeps server order.
     */
    public static void loadContentLanguages(String keyword, Callback<List<Language>> callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.shareItem(keyword, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                LanguageResponse payload = ProtoParser.parseInto(new LanguageResponse(), response.body);
                if (payload == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                List<Language> items = new ArrayList<>();
                if (payload.items != null && payload.items.length > 0) {
                    for (LanguageResponse.Item item : payload.items) {
                        if (item == null)
                            continue;
                        Language source = new Language(item.code, item.name, item.nativeName);
                        source.setSelected(item.selected);
                        items.add(source);
                    }
                }
                callback.onResult(items);
            }
        });
    }

    /**
     * Through the one-argument setAutoSync, stores payload.count as the signed-in account's
     * preferLevel, the field updateProfile fills from its own reply. It does this in memory only,
     * without setAccount, then returns the value.
     */
    public static void updateExplicitFilter(boolean isRefreshed, Callback<Integer> callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.setAutoSync(isRefreshed, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                UnreadResponse payload = ProtoParser.parseInto(new UnreadResponse(), response.body);
                if (payload == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                UserProfile account = AccountManager.getInstance().getAccount();
                if (account != null)
                    account.preferLevel = payload.count;
                callback.onResult(Integer.valueOf(account.preferLevel));
            }
        });
    }

    /**
     * Through setOrderPayload with message, returns the reply's boolean as a Boolean.
     */
    public static void checkFavorite(ChatMessage message, Callback<Boolean> callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.setOrderPayload(message, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                FavoriteCheckResponse payload = ProtoParser.parseInto(new FavoriteCheckResponse(), response.body);
                if (payload == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                boolean is_favorited = payload.value;
                callback.onResult(Boolean.valueOf(is_favorited));
            }
        });
    }

    /**
     * Status-only call through setTransferChannel with groupId, protocols and userId.
     * onResult(null) on a 200.
     */
    public static void setGroups(long groupId, int[] protocols, String userId, Callback callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.setTransferChannel(groupId, protocols, userId, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                callback.onResult(null);
            }
        });
    }

    /**
     * Through queryFilter with imdbId, returns payload.value boxed as a Long.
     */
    public static void getRoomId(String imdbId, Callback<Long> callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.queryFilter(imdbId, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                LongValueMessage payload = ProtoParser.parseInto(new LongValueMessage(), response.body);
                if (payload == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                callback.onResult(Long.valueOf(payload.value));
            }
        });
    }

    /**
     * Through setSortOrder with the given string, returns payload.value boxed as a Long.
     */
    public static void getUidByName(String uid, Callback<Long> callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.setSortOrder(uid, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                LongValueMessage payload = ProtoParser.parseInto(new LongValueMessage(), response.body);
                if (payload == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                callback.onResult(Long.valueOf(payload.value));
            }
        });
    }

    /**
     * Through setBitrate with topicId and sortKey, returns a HashMap. "page_index" is always set
     * from the reply.
     */
    public static void loadTabContent(long topicId, int sortKey, Callback<HashMap> callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.setBitrate(topicId, sortKey, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                CommentsResponse payload = ProtoParser.parseInto(new CommentsResponse(), response.body);
                if (payload == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                HashMap<String, Object> vItem = new HashMap<>();

                long pageIndex = payload.pageIndex;
                List<VideoResult> videos = new ArrayList<>();
                List<VipWatchItem> images = new ArrayList<>();

                // sortKey 1 yields VideoResult entries and 2 yields VipWatchItem entries. Any other
                // value leaves out the "result" key, so the map holds only "page_index".
                if (sortKey == 1) {
                    // payload.items must be present; an empty array gives an empty list under
                    // "result".
                    if (payload.items.length > 0) {
                        for (int i = 0; i < payload.items.length; i++) {
                            MediaPayload item = payload.items[i];
                            String cover = "";
                            // cover takes the first person's name and stays empty when there are
                            // no people.
                            if (item.people.length > 0) {
                                cover = item.people[0].name;
                            }
                            videos.add(new VideoResult(item.id, item.title, cover, item.releaseDate, item.posterUrl,
                                    item.score, item.voteCount, item.imdbId));
                        }
                    }
                    vItem.put("result", videos);
                } else if (sortKey == 2) {
                    if (payload.items.length > 0) {
                        for (int i = 0; i < payload.items.length; i++) {
                            MediaPayload item = payload.items[i];
                            String cover = "";
                            if (item.people.length > 0) {
                                cover = item.people[0].name;
                            }
                            LinkedHashMap<String, Long> stats = new LinkedHashMap<>();
                            // Ratings are keyed by source in arrival order. A repeated source
                            // keeps its first position but the later value.
                            for (int j = 0; j < item.ratings.length; j++) {
                                stats.put(item.ratings[j].source, item.ratings[j].value);
                            }
                            images.add(new VipWatchItem(item.id, item.title, cover, item.overview, item.voteCount, stats));
                        }
                    }
                    vItem.put("result", images);
                }
                vItem.put("page_index", pageIndex);
                callback.onResult(vItem);
            }
        });
    }

    /**
     * Through setRange with author, tvId and seasonId, builds one ImdbInfo. Null genre, actor,
     * classification and people arrays give empty lists, and the first argument is an empty string
     * rather than a query.
     */
    public static void loadCard(final String author, final long tvId, final long seasonId, final Callback<ImdbInfo> callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.setRange(author, tvId, seasonId, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                VideoInfoResponse payload = ProtoParser.parseInto(new VideoInfoResponse(), response.body);
                if (payload == null || payload.info == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                MediaPayload info = payload.info;
                List<String> values = new ArrayList<>();
                if (info.genres != null)
                    values.addAll(Arrays.asList(info.genres));
                List<String> actors = new ArrayList<>();
                if (info.actors != null)
                    actors.addAll(Arrays.asList(info.actors));
                List<String> classifications = new ArrayList<>();
                if (info.classifications != null)
                    classifications.addAll(Arrays.asList(info.classifications));

                // Names and ids are kept in step, as in loadSearchResults.
                List<String> personIds = new ArrayList<>();
                List<String> personNames = new ArrayList<>();
                if (info.people != null) {
                    for (int i = 0; i < info.people.length; i++) {
                        personNames.add(info.people[i].name);
                        personIds.add(info.people[i].id);
                    }
                }

                ImdbInfo result = new ImdbInfo("", info.title, info.releaseDate,
                        info.posterUrl, info.kind, info.overview, info.runtime, info.score,
                        info.voteCount, info.imdbId, info.wantToWatch,
                        personNames, values, actors, classifications, personIds, info.myRating);

                callback.onResult(result);
            }
        });
    }

    /**
     * Through resetFilters, returns name and key pairs in server order and saves them with
     * FeedTabStore after onResult, so the saved tabs match what the caller just received.
     */
    public static void fetchFeedTabs(Callback callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.resetFilters(new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                TagListResponse payload = ProtoParser.parseInto(new TagListResponse(), response.body);
                if (payload == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                List<NameKeyPair> results = new LinkedList<>();
                TagItem[] items = payload.items;
                for (TagItem item : items) {
                    results.add(new NameKeyPair(item.name, item.key));
                }

                callback.onResult(results);
                FeedTabStore.saveFeedTabs(results);
            }
        });
    }

    /**
     * Through createRule with key and keyword, returns the mapped posts under "posts" and the
     * reply's scrollId under "scrollId".
     */
    public static void fetchTabPosts(String key, String keyword, Callback callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.createRule(key, keyword, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                SearchPostsResponse payload = ProtoParser.parseInto(new SearchPostsResponse(), response.body);
                if (payload == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                List<Post> items = new LinkedList<>();

                MessagePayload[] vItems = payload.items;
                for (MessagePayload vItem : vItems) {
                    Post item = MessageMapper.toChatMessage(vItem);
                    if (item != null)
                        items.add(item);
                }

                LinkedHashMap<String, Object> results = new LinkedHashMap<>();
                results.put("posts", items);
                results.put("scrollId", payload.scrollId);

                callback.onResult(results);
            }
        });
    }

    /**
     * Through setRuleLimit with query and timestamp, returns payload.value boxed as an Integer.
     */
    public static void fetchPostCount(String query, long timestamp, Callback callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.setRuleLimit(query, timestamp, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                FeedPageResponse payload = ProtoParser.parseInto(new FeedPageResponse(), response.body);
                if (payload == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                callback.onResult(Integer.valueOf(payload.value));
            }
        });
    }

    /**
     * Through setRemark, turns each non-null folder file into a TransferItem2 with its last
     * argument fixed to true, while loadTrending passes the folder's collapsed flag there. The
     * items array must be present.
     */
    public static void loadTagItems(long raw, String keyword, Callback<List<TransferItem2>> callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.setRemark(raw, keyword, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                FolderItemsResponse payload = ProtoParser.parseInto(new FolderItemsResponse(), response.body);
                if (payload == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                List<TransferItem2> items = new ArrayList<>();
                for (FolderFile item : payload.items) {
                    if (item == null)
                        continue;
                    items.add(new TransferItem2(item.name, item.path, item.bytesDone, item.bytesTotal,
                            item.complete, true));
                }
                callback.onResult(items);
            }
        });
    }

    /**
     * Through setStatus, pairs each item's mapped post with an ImdbInfo. An entry is kept only
     * when both exist, so an item with no post, or whose post maps to null, is dropped.
     */
    public static void loadHome(int timestamp, Callback callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.setStatus(timestamp, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                FeelingLuckResponse payload = ProtoParser.parseInto(new FeelingLuckResponse(), response.body);
                if (payload == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                List<FeelingLuckItem> items = new LinkedList<>();
                for (FeelingLuckPayload vItem : payload.items) {
                    Post message = null;
                    ImdbInfo info = null;
                    if (vItem.post != null) {
                        message = MessageMapper.toChatMessage(vItem.post);
                    }

                    if (vItem.info != null) {
                        MediaPayload iItem = vItem.info;
                        List<String> genres = new ArrayList<>(Arrays.asList(iItem.genres));
                        List<String> actors = new ArrayList<>(Arrays.asList(iItem.actors));
                        List<String> classifications = new ArrayList<>(Arrays.asList(iItem.classifications));

                        List<String> personIds = new ArrayList<>();
                        List<String> personNames = new ArrayList<>();
                        for (int i = 0; i < iItem.people.length; i++) {
                            personNames.add(iItem.people[i].name);
                            personIds.add(iItem.people[i].id);
                        }

                        info = new ImdbInfo("", iItem.title, iItem.releaseDate,
                                iItem.posterUrl, iItem.kind, iItem.overview, iItem.runtime, iItem.score,
                                iItem.voteCount, iItem.imdbId, iItem.wantToWatch,
                                personNames, genres, actors, classifications, personIds, iItem.myRating);
                    }

                    // The media arrays must be present when info is set, as in loadSearchResults.
                    if (message != null && info != null) {
                        items.add(new FeelingLuckItem(message, info));
                    }
                }

                callback.onResult(items);
            }
        });
    }

    /**
     * Status-only call through setDeviceName with sourceId and requestId. onResult(null) on a 200.
     */
    public static void updateNote(long sourceId, String requestId, Callback callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.setDeviceName(sourceId, requestId, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                callback.onResult(null);
            }
        });
    }

    /**
     * Status-only call through setUserFlag with id. onResult(null) on a 200.
     */
    public static void removeTopic(long id, Callback callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.setUserFlag(id, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                callback.onResult(null);
            }
        });
    }

    /**
     * Status-only call through clearUserFlag. AccountManager is not changed here, and
     * onResult(null) is all the caller gets.
     */
    public static void logout(Callback callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.clearUserFlag(new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                callback.onResult(null);
            }
        });
    }

    /**
     * Status-only call through setLevel with hashtag and type. onResult(null) on a 200.
     */
    public static void sendCode(String hashtag, int type, Callback callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.setLevel(hashtag, type, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                callback.onResult(null);
            }
        });
    }

    /**
     * Status-only call through setGroups with groupId and protocols. onResult(null) on a 200.
     */
    public static void deleteTags(long groupId, String[] protocols, Callback callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.setGroups(groupId, protocols, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                callback.onResult(null);
            }
        });
    }

    /**
     * The only request method with no sign-in guard, so it is sent whether or not an account is
     * signed in. It passes transactionId, uuids and type through setMembers, and onResult(null) on
     * a 200.
     */
    public static void submitFeedback(String transactionId, String[] uuids, int type, Callback callback) {
        client.setMembers(transactionId, uuids, type, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }
                callback.onResult(null);
            }
        });
    }

    /**
     * Through flushQueue, builds up to five sections keyed video, file, movie, music and photo, in
     * that insertion order. A section appears only when its array in the reply is non-null, and an
     * empty array gives an empty list.
     */
    public static void loadHomeSections(Callback<LinkedHashMap<String, List<FolderItem>>> callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.flushQueue(new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                CollectionsResponse payload = ProtoParser.parseInto(new CollectionsResponse(), response.body);
                if (payload == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                LinkedHashMap<String, List<FolderItem>> results = new LinkedHashMap<>();

                // Files that convert to null are skipped, so a FolderItem may hold fewer files
                // than its fileCount.
                if (payload.video != null) {
                    List<FolderItem> items = new ArrayList<>();
                    for (CollectionPayload v : payload.video) {
                        List<FileEntry> files = new ArrayList<>();
                        if (v.files != null) {
                            for (DownloadTask file : v.files) {
                                FileEntry fileInfo = Converter.toDownloadTask(file, v.fileType, v.name);
                                if (fileInfo != null) {
                                    files.add(fileInfo);
                                }
                            }
                        }
                        // The final string names the section, so each FolderItem records which key
                        // it sits under.
                        items.add(new FolderItem(files, v.id, v.fileCount, v.totalSize, v.viewCount, v.isVirtual,
                                v.postId, v.favoriteId, v.name, v.timeStamp, v.type, v.sender, v.senderId,
                                v.fileType, "video"));
                    }

                    results.put("video", items);
                }

                if (payload.file != null) {
                    List<FolderItem> items = new ArrayList<>();
                    for (CollectionPayload v : payload.file) {
                        List<FileEntry> files = new ArrayList<>();
                        if (v.files != null) {
                            for (DownloadTask file : v.files) {
                                FileEntry fileInfo = Converter.toDownloadTask(file, v.fileType, v.name);
                                if (fileInfo != null) {
                                    files.add(fileInfo);
                                }
                            }
                        }
                        items.add(new FolderItem(files, v.id, v.fileCount, v.totalSize, v.viewCount, v.isVirtual,
                                v.postId, v.favoriteId, v.name, v.timeStamp, v.type, v.sender, v.senderId,
                                v.fileType, "file"));
                    }

                    results.put("file", items);
                }

                if (payload.movie != null) {
                    List<FolderItem> items = new ArrayList<>();
                    for (CollectionPayload v : payload.movie) {
                        List<FileEntry> files = new ArrayList<>();
                        if (v.files != null) {
                            for (DownloadTask file : v.files) {
                                FileEntry fileInfo = Converter.toDownloadTask(file, v.fileType, v.name);
                                if (fileInfo != null) {
                                    files.add(fileInfo);
                                }
                            }
                        }
                        items.add(new FolderItem(files, v.id, v.fileCount, v.totalSize, v.viewCount, v.isVirtual,
                                v.postId, v.favoriteId, v.name, v.timeStamp, v.type, v.sender, v.senderId,
                                v.fileType, "movie"));
                    }

                    results.put("movie", items);
                }

                if (payload.music != null) {
                    List<FolderItem> items = new ArrayList<>();
                    for (CollectionPayload v : payload.music) {
                        List<FileEntry> files = new ArrayList<>();
                        if (v.files != null) {
                            for (DownloadTask file : v.files) {
                                FileEntry fileInfo = Converter.toDownloadTask(file, v.fileType, v.name);
                                if (fileInfo != null) {
                                    files.add(fileInfo);
                                }
                            }
                        }
                        items.add(new FolderItem(files, v.id, v.fileCount, v.totalSize, v.viewCount, v.isVirtual,
                                v.postId, v.favoriteId, v.name, v.timeStamp, v.type, v.sender, v.senderId,
                                v.fileType, "music"));
                    }
                    results.put("music", items);
                }

                if (payload.photo != null) {
                    List<FolderItem> items = new ArrayList<>();
                    for (CollectionPayload v : payload.photo) {
                        List<FileEntry> files = new ArrayList<>();
                        if (v.files != null) {
                            for (DownloadTask file : v.files) {
                                FileEntry fileInfo = Converter.toDownloadTask(file, v.fileType, v.name);
                                if (fileInfo != null) {
                                    files.add(fileInfo);
                                }
                            }
                        }
                        items.add(new FolderItem(files, v.id, v.fileCount, v.totalSize, v.viewCount, v.isVirtual,
                                v.postId, v.favoriteId, v.name, v.timeStamp, v.type, v.sender, v.senderId,
                                v.fileType, "photo"));
                    }
                    results.put("photo", items);
                }

                callback.onResult(results);
            }
        });
    }

    /**
     * Through setBandwidth with targetId and raw, builds one FavoriteEntry per item, and a null
     * items array gives an empty list.
     */
    public static void loadDiscover(long targetId, long raw, Callback callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.setBandwidth(targetId, raw, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                FavoritesResponse payload = ProtoParser.parseInto(new FavoritesResponse(), response.body);
                if (payload == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                List<FavoriteEntry> items = new ArrayList<>();
                if (payload.items != null) {
                    for (FavoriteItemPayload item : payload.items) {
                        // When the reply has a top-level post, every entry is mapped from that
                        // same post. Otherwise each uses its own item.post, and MessageMapper runs
                        // again for each entry either way.
                        FileEntry file = Converter.toDownloadTask(item.file, item.fileType, item.fileName);
                        FavoriteEntry entry = new FavoriteEntry(item.id, file,
                                MessageMapper.toChatMessage(payload.post == null ? item.post : payload.post),
                                item.fileName, item.title, item.description, item.createTime, item.updateTime,
                                item.fileType, item.favoriteId);
                        items.add(entry);
                    }
                }
                callback.onResult(items);
            }
        });
    }

    /**
     * Through setPassword, builds a flat, mixed list for five sections in the order movies,
     * videos, photos, music and files. Each section has a header, then single entries, then
     * folders.
     */
    public static void loadVideoList(String raw, Callback<List<ListItem>> callback) {
        if (!isLoggedIn()) {
            if (callback != null)
                callback.onError(4, -10090);
            return;
        }
        client.setPassword(raw, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int errorCode, int errorMessage) {
                boolean success = response.statusCode == HttpURLConnection.HTTP_OK;
                if (!success) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                FavoriteAllResponse payload = ProtoParser.parseInto(new FavoriteAllResponse(), response.body);
                if (payload == null) {
                    callback.onError(errorCode, errorMessage);
                    return;
                }

                List items = new ArrayList<>();

                // The header is added when either the singles or the folders array is non-empty,
                // so a section with only folders still gets its title.
                if ((payload.movies != null && payload.movies.length > 0)
                        || (payload.movieFolders != null && payload.movieFolders.length > 0)) {
                    items.add(new FavoriteTitle(AppContext.getInstance().getString(R.string.common_content_movies),
                            R.drawable.favorite_title_movie));
                }

                if (payload.movies != null && payload.movies.length > 0) {
                    for (FavoriteItemPayload vItem : payload.movies) {
                        // Unlike the folder loops, a null FileEntry is kept in the entry here
                        // rather than skipped.
                        FileEntry file = Converter.toDownloadTask(vItem.file, vItem.fileType, vItem.fileName);
                        Post post = MessageMapper.toChatMessage(vItem.post);
                        FavoriteEntry item = new FavoriteEntry(vItem.id, file, post, vItem.fileName, vItem.title,
                                vItem.description, vItem.createTime, vItem.updateTime, vItem.fileType, vItem.favoriteId);
                        items.add(item);
                    }
                }

                if (payload.movieFolders != null && payload.movieFolders.length > 0) {
                    for (CollectionPayload folder : payload.movieFolders) {
                        List<FileEntry> files = new ArrayList<>();
                        if (folder.files != null) {
                            for (DownloadTask file : folder.files) {
                                FileEntry fileInfo = Converter.toDownloadTask(file, folder.fileType, folder.name);
                                if (fileInfo != null) {
                                    files.add(fileInfo);
                                }
                            }
                        }
                        // The final string tags the folder with its section, matching the header
                        // it follows.
                        FolderItem item = new FolderItem(files, folder.id, folder.fileCount, folder.totalSize,
                                folder.viewCount, folder.isVirtual, folder.postId, folder.favoriteId, folder.name,
                                folder.timeStamp, folder.type, folder.sender, folder.senderId,
                                folder.fileType, "movie");
                        items.add(item);
                    }
                }

                if ((payload.videos != null && payload.videos.length > 0)
                        || (payload.videoFolders != null && payload.videoFolders.length > 0)) {
                    items.add(new FavoriteTitle(AppContext.getInstance().getString(R.string.common_content_videos),
                            R.drawable.favorite_title_video));
                }

                if (payload.videos != null && payload.videos.length > 0) {
                    for (FavoriteItemPayload vItem : payload.videos) {
                        FileEntry file = Converter.toDownloadTask(vItem.file, vItem.fileType, vItem.fileName);
                        Post post = MessageMapper.toChatMessage(vItem.post);
                        FavoriteEntry item = new FavoriteEntry(vItem.id, file, post, vItem.fileName, vItem.title,
                                vItem.description, vItem.createTime, vItem.updateTime, vItem.fileType, vItem.favoriteId);
                        items.add(item);
                    }
                }

                if (payload.videoFolders != null && payload.videoFolders.length > 0) {
                    for (CollectionPayload folder : payload.videoFolders) {
                        List<FileEntry> files = new ArrayList<>();
                        if (folder.files != null) {
                            for (DownloadTask file : folder.files) {
                                FileEntry fileInfo = Converter.toDownloadTask(file, folder.fileType, folder.name);
                                if (fileInfo != null) {
                                    files.add(fileInfo);
                                }
                            }
                        }
                        FolderItem item = new FolderItem(files, folder.id, folder.fileCount, folder.totalSize,
                                folder.viewCount, folder.isVirtual, folder.postId, folder.favoriteId, folder.name,
                                folder.timeStamp, folder.type, folder.sender, folder.senderId,
                                folder.fileType, "video");
                        items.add(item);
                    }
                }

                if ((payload.photos != null && payload.photos.length > 0)
                        || (payload.photoFolders != null && payload.photoFolders.length > 0)) {
                    items.add(new FavoriteTitle(AppContext.getInstance().getString(R.string.common_content_photos),
                            R.drawable.favorite_title_photos));
                }

                if (payload.photos != null && payload.photos.length > 0) {
                    for (FavoriteItemPayload vItem : payload.photos) {
                        FileEntry file = Converter.toDownloadTask(vItem.file, vItem.fileType, vItem.fileName);
                        Post post = MessageMapper.toChatMessage(vItem.post);
                        FavoriteEntry item = new FavoriteEntry(vItem.id, file, post, vItem.fileName, vItem.title,
                                vItem.description, vItem.createTime, vItem.updateTime, vItem.fileType, vItem.favoriteId);
                        items.add(item);
                    }
                }

                if (payload.photoFolders != null && payload.photoFolders.length > 0) {
                    for (CollectionPayload folder : payload.photoFolders) {
                        List<FileEntry> files = new ArrayList<>();
                        if (folder.files != null) {
                            for (DownloadTask file : folder.files) {
                                FileEntry fileInfo = Converter.toDownloadTask(file, folder.fileType, folder.name);
                                if (fileInfo != null) {
                                    files.add(fileInfo);
                                }
                            }
                        }
                        FolderItem item = new FolderItem(files, folder.id, folder.fileCount, folder.totalSize,
                                folder.viewCount, folder.isVirtual, folder.postId, folder.favoriteId, folder.name,
                                folder.timeStamp, folder.type, folder.sender, folder.senderId,
                                folder.fileType, "photo");
                        items.add(item);
                    }
                }

                if ((payload.musics != null && payload.musics.length > 0)
                        || (payload.musicFolders != null && payload.musicFolders.length > 0)) {
                    items.add(new FavoriteTitle(AppContext.getInstance().getString(R.string.common_content_musics),
                            R.drawable.favorite_title_music));
                }

                if (payload.musics != null && payload.musics.length > 0) {
                    for (FavoriteItemPayload vItem : payload.musics) {
                        FileEntry file = Converter.toDownloadTask(vItem.file, vItem.fileType, vItem.fileName);
                        Post post = MessageMapper.toChatMessage(vItem.post);
                        FavoriteEntry item = new FavoriteEntry(vItem.id, file, post, vItem.fileName, vItem.title,
                                vItem.description, vItem.createTime, vItem.updateTime, vItem.fileType, vItem.favoriteId);
                        items.add(item);
                    }
                }

                if (payload.musicFolders != null && payload.musicFolders.length > 0) {
                    for (CollectionPayload folder : payload.musicFolders) {
                        List<FileEntry> files = new ArrayList<>();
                        if (folder.files != null) {
                            for (DownloadTask file : folder.files) {
                                FileEntry fileInfo = Converter.toDownloadTask(file, folder.fileType, folder.name);
                                if (fileInfo != null) {
                                    files.add(fileInfo);
                                }
                            }
                        }
                        FolderItem item = new FolderItem(files, folder.id, folder.fileCount, folder.totalSize,
                                folder.viewCount, folder.isVirtual, folder.postId, folder.favoriteId, folder.name,
                                folder.timeStamp, folder.type, folder.sender, folder.senderId,
                                folder.fileType, "music");
                        items.add(item);
                    }
                }

                if ((payload.files != null && payload.files.length > 0)
                        || (payload.fileFolders != null && payload.fileFolders.length > 0)) {
                    items.add(new FavoriteTitle(AppContext.getInstance().getString(R.string.common_content_files),
                            R.drawable.favorite_title_files));
                }

                if (payload.files != null && payload.files.length > 0) {
                    for (FavoriteItemPayload vItem : payload.files) {
                        FileEntry file = Converter.toDownloadTask(vItem.file, vItem.fileType, vItem.fileName);
                        Post post = MessageMapper.toChatMessage(vItem.post);
                        FavoriteEntry item = new FavoriteEntry(vItem.id, file, post, vItem.fileName, vItem.title,
                                vItem.description, vItem.createTime, vItem.updateTime, vItem.fileType, vItem.favoriteId);
                        items.add(item);
                    }
                }

                if (payload.fileFolders != null && payload.fileFolders.length > 0) {
                    for (CollectionPayload folder : payload.fileFolders) {
                        List<FileEntry> files = new ArrayList<>();
                        if (folder.files != null) {
                            for (DownloadTask file : folder.files) {
                                FileEntry fileInfo = Converter.toDownloadTask(file, folder.fileType, folder.name);
                                if (fileInfo != null) {
                                    files.add(fileInfo);
                                }
                            }
                        }
                        FolderItem item = new FolderItem(files, folder.id, folder.fileCount, folder.totalSize,
                                folder.viewCount, folder.isVirtual, folder.postId, folder.favoriteId, folder.name,
                                folder.timeStamp, folder.type, folder.sender, folder.senderId,
                                folder.fileType, "file");
                        items.add(item);
                    }
                }

                callback.onResult(items);
            }
        });
    }

    /**
     * Sign-in state comes straight from AccountManager.isSignedIn on every call, so it is never
     * cached here.
     */
    public static boolean isLoggedIn() {
        return AccountManager.getInstance().isSignedIn();
    }
}
