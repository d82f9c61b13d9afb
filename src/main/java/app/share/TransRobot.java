/*
 * Runs background account sync. For a guest account it logs in as a guest, records the sign-in and
 * pushes the profile, uploading a local portrait first. For a signed-in account it replays stored
 * follow tasks and turns pinned contacts into users created on the server. Each network step is
 * scheduled through TaskRunner with a delay and, on failure, reschedules itself 5000 ms later with
 * no retry limit. The shared static inProgress map stops repeated syncAll calls from starting the
 * same uuid's job twice.
 */
package app.share;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class TransRobot {

    /**
     * Created lazily by getInstance, which checks for null again inside the class lock so two
     * racing callers still produce one instance.
     */
    private static TransRobot instance;

    /**
     * Used as a set of uuids whose job has already started; every value stored is the empty
     * string. Self, follow and placeholder jobs share it, so one uuid cannot run two jobs of these
     * kinds at the same time.
     */
    private static HashMap<Long, String> inProgress = new HashMap<>();

    public static TransRobot getInstance() {
        if (instance == null) {
            synchronized (TransRobot.class) {
                if (instance == null) {
                    instance = new TransRobot();
                }
            }
        }
        return instance;
    }

    private ChatContactCache.RecordTag userListener = new ChatContactCache.RecordTag() {

    };

    /**
     * Any account change re-runs the whole sync; clearing the account does nothing here.
     */
    private AccountManager.AccountListener loginListener = new AccountManager.AccountListener() {
        @Override
        public void onAccountChanged() {
            syncAll();
        }

        @Override
        public void onAccountCleared() {

        }
    };

    private TransRobot() {
    }

    /**
     * The guest check and the signed-in check are independent, so both branches can run in one
     * call. Follow replay runs before placeholder conversion, on the same TaskRunner task.
     */
    public void syncAll() {
        if (AccountManager.getInstance().isGuestAccount()) {
            createSelfInfo();
        }
        if (AccountManager.getInstance().isSignedIn()) {

            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    addFollowTasks();
                    updateFakeUsers();
                }
            });

        }
    }

    private void createSelfInfo() {
        UserProfile self = AccountManager.getInstance().getAccount();
        if (self == null) {
            return;
        }
        // A second call for the same account uuid returns here, so guest login starts only once
        // while the uuid stays in the map.
        if (inProgress.containsKey(self.uuid)) {
            return;
        } else {
            inProgress.put(self.uuid, "");

            loadSelfInfo(0l);
        }
    }

    private void loadSelfInfo(long delay) {
        Logger.d("TransRobot", " createSelfInfo : ");

        // The guest-login request is issued from this callback's onError hook, scheduled after
        // delay ms. A failed login calls loadSelfInfo(5000), so the attempts repeat every five
        // seconds until one succeeds.
        TaskRunner.executeDelayed(new TaskRunner.TaskCallback() {
            @Override
            public void onError(Exception e) {
                AuthApi.guestLogin(true, new TaskCallback() {
                    @Override
                    public void onSucceeded(ApiResponse response) {
                        parseLoginResult(response);
                    }

                    @Override
                    public void onFailed(ApiResponse response) {
                        loadSelfInfo(5000);
                    }
                });
            }
        }, delay);
    }

    //解析登录结果
    private void parseLoginResult(ApiResponse response) {
        // token and user are fields of the task, so the values parsed in run() belong to this task
        // only.
        TaskRunner.execute(new TaskRunner.BackgroundTask() {

            String token;
            UserProfile user;

            @Override
            public void run() {
                JSONObject json = response.getData();
                try {
                    final JSONObject data = json.getJSONObject("data");
                    token = data.optString("token");
                    JSONObject jsonUser = data.optJSONObject("user");
                    user = UserProfile.fromJson(jsonUser.toString(), UserProfile.class);
                    // The new user takes its nickname and portrait from the account held before
                    // sign-in, so a name or picture set as a guest is kept.
                    UserProfile account = AccountManager.getInstance().getAccount();
                    user.setNickname(account.getNickname());
                    user.setPortrait(account.getPortrait());
                    Logger.d("TransRobot", "parseLoginResult : user -- > " + user.toString());
                    boolean showLanguageCard = data.optBoolean("isShowLanguageCard");
                    // Stored per uuid from the login payload; a missing isShowLanguageCard flag
                    // gives false.
                    AccountManager.getInstance().setLanguageCard(showLanguageCard, user.uuid);

                   /* 删除record, 清除消息*/
                    ChatContactCache.getInstance().removeRecord(-1000L);
                    FileRecordManager.getInstance().removeAllFor(user.getUuid());
                    MyGuestComingTracker.migrate(-1000L, user.getUuid());

                    // Must run before uploadSelfInfo, because the avatar upload reads the uid and
                    // dev token from AccountManager.
                    AccountManager.getInstance().onSignInSuccess(user.uuid, user.rstId, token, user.getType(), user);

                    uploadSelfInfo(user);

                    // The source tag is reported only when the user JSON carries a "from" key;
                    // reportFrom also skips an empty value.
                    if (jsonUser.has("from")) {
                        reportFrom(jsonUser.optString("from"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception error) {

                // A non-null error restarts guest login after five seconds, while a null error
                // runs syncAll again.
                if (error != null) {
                    loadSelfInfo(5000);
                } else {
                    syncAll();
                }
            }
        });
    }

    private void uploadSelfInfo(UserProfile self) {
        if (self == null) {
            return;
        } else {
            // A portrait that is still a local file is uploaded first, and the profile is saved
            // with the returned URL. Otherwise the profile is saved as it is.
            if (FileUtils.isLocalFile(self.getPortrait())) {
                uploadSelfToCloud(self, 0);
            } else {
                saveSelf(self);
            }
        }
    }

    private void uploadSelfToCloud(final UserProfile user, long delay) {
        Logger.d("TransRobot", " createSelfInfo : updateSelfToCloud: " + user.getPortrait());
        TaskRunner.executeDelayed(new TaskRunner.TaskCallback() {
            @Override
            public void onError(Exception ex) {
                AuthApi.uploadAvatar(user.getPortrait(), AccountManager.getInstance().getUid(),
                        AccountManager.getInstance().getDevToken(), new TaskCallback() {

                            @Override
                            public void onSucceeded(ApiResponse response) {
                                // Reads data.thumbnailUrl from the upload reply and stores it as
                                // the portrait, so the saved profile points at the remote image
                                // instead of the local path.
                                String url = response.getData().optJSONObject("data").optString("thumbnailUrl");
                                user.setPortrait(url);
                                saveSelf(user);
                                Logger.d("TransRobot", " createSelfInfo : updateSelfToCloud: " + url);
                            }

                            @Override
                            public void onFailed(ApiResponse response) {
                                uploadSelfToCloud(user, 5000);
                            }
                        });
            }
        }, delay);
    }

    private void saveSelf(UserProfile user) {
        updateSelf(0, user);
    }

    /**
     * A null user stops here. Otherwise updateProfile is sent after delay ms and resent every 5000
     * ms for as long as it reports an error.
     */
    private void updateSelf(long delay, final UserProfile user) {
        if (user == null) {
            return;
        }
        Logger.d("TransRobot", " createSelfInfo : updateSelf: " + user.toString());
        TaskRunner.executeDelayed(new TaskRunner.TaskCallback() {
            @Override
            public void onError(Exception ex) {
                ApiFacade.updateProfile(user, new Callback<UserProfile>() {
                    @Override
                    public void onResult(UserProfile ret) {
                        Logger.d("TransRobot", " createSelfInfo : updateSelf: " + user.toString());
                    }

                    @Override
                    public void onError(int code, int count) {
                        updateSelf(5000, user);
                    }
                });
            }
        }, delay);
    }

    private void addFollowTasks() {
        Logger.d("TransRobot", "TransRobot -- > startAddFollowTasks --> ");
        // Follow tasks are stored per account uid, so only tasks queued for the current account
        // are replayed.
        List<Long> ret = FollowTaskStore.listFollowTasks(AccountManager.getInstance().getUid());
        if (ret == null || ret.isEmpty()) {
            return;
        }

        Iterator<Long> it = ret.iterator();
        while (it.hasNext()) {
            Long t = it.next();

            UserProfile user = ChatContactCache.getInstance().getRecord(t);
            // With no contact record for the id there is nothing to follow, so the stored task is
            // dropped instead of retried.
            if (user == null) {
                FollowTaskStore.removeFollowTask(AccountManager.getInstance().getUid(), t);
            } else {
                doFollow(user);
            }
        }
    }

    private void doFollow(UserProfile user) {
        if (user == null) {
            return;
        }

        // Skips a uuid already in flight, so a second syncAll while a follow is pending does not
        // send a duplicate request.
        if (inProgress.containsKey(user.uuid)) {
            return;
        } else {
            inProgress.put(user.uuid, "");
        }

        Logger.d("TransRobot", "TransRobot -- > startTask --> doFollow : id : " + user.uuid);
        followUser(user, 0);
    }

    private void followUser(final UserProfile follow, long delay) {
        // Checked again each time a retry is scheduled, so a signed-out account stops the retry
        // loop.
        if (!AccountManager.getInstance().isSignedIn()) {
            return;
        }
        TaskRunner.executeDelayed(new TaskRunner.BackgroundTask() {
            @Override
            public void run() {
                // Favorite follow.
                ApiFacade.follow(follow.uuid, "", 0, new Callback<HttpResponse>() {
                    @Override
                    public void onResult(HttpResponse ret) {
                        // Only HTTP 201 Created counts as success: the contact is cached and its
                        // session hidden. Any other status removes the record and shows the
                        // session again.
                        if (ret.statusCode == HttpURLConnection.HTTP_CREATED) {
                            ChatContactCache.getInstance().insertRecord(follow);
                            SessionManager.getInstance().hideSession(follow);
                        } else {
                            ChatContactCache.getInstance().deleteRecord(follow);
                            SessionManager.getInstance().showSession(follow);
                        }
                        // Both outcomes finish the task, so the uuid is freed and the stored
                        // follow task deleted. Transport errors instead retry after five seconds
                        // and keep both.
                        inProgress.remove(follow.uuid);
                        FollowTaskStore.removeFollowTask(AccountManager.getInstance().getUid(), follow.uuid);
                    }

                    @Override
                    public void onError(int code, int expire) {
                        followUser(follow, 5000);
                    }
                });
            }

            @Override
            public void onError(Exception error) {

            }
        }, delay);
    }

    private void updateFakeUsers() {
        Logger.d("TransRobot", "TransRobot -- > startUpdateFakeUserTasks --> ");
        // Every pinned record is treated as a placeholder contact to convert. A null or empty list
        // ends the pass.
        List<UserProfile> allFakes = ChatContactCache.getInstance().getPinnedRecords();//找出所有假联系人
        if (allFakes == null || allFakes.isEmpty()) {
            return;
        }

        Iterator<UserProfile> it = allFakes.iterator();
        while (it.hasNext()) {
            UserProfile fakeUser = it.next();
            updateFakeUser(fakeUser);
        }
    }

    private void updateFakeUser(UserProfile user) {
        if (user == null) {
            return;
        }
        if (inProgress.containsKey(user.uuid)) {
            return;
        } else {
            inProgress.put(user.uuid, "");
        }

        createTransUser(user, 0);
    }

    //create actual user
    private void createTransUser(final UserProfile fake, long delay) {
        if (!AccountManager.getInstance().isSignedIn()) {
            return;
        }

        TaskRunner.executeDelayed(new TaskRunner.BackgroundTask() {
            @Override
            public void run() {
                try {
                    int count = 1;
                    // The portrait string doubles as the account count. For example "5" gives 5,
                    // "20" is clamped to 16, and "abc" or an empty string keeps 1. A digit string
                    // too large for int passes the pattern, but Integer.valueOf throws, and the
                    // outer catch frees the uuid.
                    if (isPositiveInteger(fake.getPortrait())) {
                        count = Integer.valueOf(fake.getPortrait());
                    }
                    if (count < 1) {
                        count = 1;
                    } else if (count > 16) {
                        count = 16;
                    }

                    // Start time for the duration passed to TransUserStats on success or failure.
                    long start = System.currentTimeMillis();

                    // An empty placeholder nickname is replaced by a fixed default name before the
                    // request.
                    String nickName = TextUtils.isEmpty(fake.getNickname()) ? "SHAREIt Lite" : fake.getNickname();
                    Logger.d("TransRobot", "createTransUser : " + fake.uuid);
                    AuthApi.createLiteUser(fake.getCachedPrimary(), count, AccountManager.getInstance().getUid(), nickName, new TaskCallback() {
                        @Override
                        public void onSucceeded(ApiResponse response) {
                            JSONObject object = response.getData();
                            try {
                                Logger.d("TransRobot", "createTransUser : " + object.toString());
                                JSONObject newUserJson = object.getJSONObject("data");
                                UserProfile newUser = UserProfile.fromJson(newUserJson.toString(), UserProfile.class);
                                Logger.d("TransRobot", " createTransUser --> onSuccess: " + newUser.toString() + "oldUser: " + fake.uuid + "; newUser: " + newUser.uuid);

                                //更名
                                newUser.setNickname(fake.getNickname());
                                // The new user keeps the placeholder's nickname and cached primary
                                // value. The contact record and file records are then moved from
                                // the old uuid to the new one.
                                newUser.setCachedPrimary(fake.getCachedPrimary());
                                //更新ContactCache的假联系人
                                ChatContactCache.getInstance().replaceRecord(newUser, fake.uuid);
                                //更新GuestManager的假联系人
                                FileRecordManager.getInstance().updateRange(fake.uuid, newUser.uuid);
                                //更新最新的消息
                                if (SessionManager.getInstance().hasSession(fake.uuid)) {
                                    // The last message of the old session is re-tagged with the
                                    // new uuid before the session is renamed. It is then re-added
                                    // so it appears in the renamed session.
                                    ChatMessage lastMessage = SessionManager.getInstance().getSession(fake.uuid).getTask();
                                    if (lastMessage != null) {
                                        lastMessage.setSessionId(newUser.getUuid());
                                    }
                                    SessionManager.getInstance().updateSession(fake.uuid, newUser);
                                    if (lastMessage != null) {
                                        SessionManager.getInstance().onMessageAdded(lastMessage);//加到别的session里
                                    }
                                }

                                // The uuid is freed only after success or a parse failure.
                                // onFailed keeps it while retrying, so syncAll cannot start a
                                // parallel conversion.
                                inProgress.remove(fake.uuid);
                                TransUserStats.logTiming(AppContext.getContext(), System.currentTimeMillis() - start, true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                inProgress.remove(fake.uuid);
                            }

                        }

                        @Override
                        public void onFailed(ApiResponse response) {
                            Logger.d("TransRobot", "createTransUser --> onFailed: ");
                            // A failed attempt is logged with its elapsed time before the
                            // five-second retry.
                            TransUserStats.logTiming(AppContext.getContext(), System.currentTimeMillis() - start, false);
                            createTransUser(fake, 5000);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    inProgress.remove(fake.uuid);
                }
            }

            @Override
            public void onError(Exception error) {

            }
        }, delay);
    }

    /**
     * Accepts only digits with no leading zero. For example "12" passes, while "0", "012", "-3"
     * and "1.5" fail.
     */
    private boolean isPositiveInteger(String target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        }
        String rules = "^[1-9]\\d*$";
        return Pattern.matches(rules, target);
    }

    private void reportFrom(String from) {
        if (TextUtils.isEmpty(from)) {
            return;
        }
        // The source value is sent as the "others" property of the /New/From/Others event.
        LinkedHashMap<String, String> properties = new LinkedHashMap<>();
        properties.put("others", from);
        Tracker.showVe(EventBuilder.of("/New")
                .append("/From")
                .append("/Others")
                .build(), null, properties);
    }


}
