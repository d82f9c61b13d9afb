/*
 * Stand-in server (see Server), the core's own area: SMS codes (printed in the log, as no SMS
 * gateway is rebuilt), phone and guest sign-in with tokens, lite users, FCM bindings, uploads of
 * portraits, feedback images and thumbnails, and the profile commands 2003, 2013 and 2100.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import app.share.OpenItemRequest;
import app.share.ProfileUpdateResponse;
import app.share.SetSignatureRequest;
import app.share.UpdateProfileRequest;
import app.share.UserProto;
import app.share.UserResponse;

public final class AccountArea {
    private final Server server;
    private final Random random = new Random();
    /** The last code sent to each "countryCode mobile". */
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** Phones whose last code was sent for binding (opType 1). */
    private final java.util.Set<String> binding = ConcurrentHashMap.newKeySet();
    /** The account last signed in on each device id. */
    private final Map<String, User> devices = new ConcurrentHashMap<>();
    /** The FCM token each uid is bound to. */
    public final Map<Long, String> fcmTokens = new ConcurrentHashMap<>();

    AccountArea(final Server server) {
        this.server = server;
        server.endpoint("/verification/getSmsCode/v2", new Server.Endpoint() {
            @Override
            public Server.Reply handle(JsonObject request) {
                String phone = phoneOf(request);
                if (Rest.string(request, "mobile").isEmpty()) {
                    return Server.Reply.error(400, "no phone number");
                }
                String code = String.format("%04d", random.nextInt(10000));
                smsCodes.put(phone, code);
                if (request.has("opType") && request.get("opType").getAsInt() == 1) {
                    binding.add(phone);
                } else {
                    binding.remove(phone);
                }
                server.log("SMS code for +" + phone + ": " + code);
                return Server.Reply.json(new JsonObject());
            }
        });
        server.endpoint("/user/login", new Server.Endpoint() {
            @Override
            public Server.Reply handle(JsonObject request) {
                String phone = phoneOf(request);
                String code = smsCodes.get(phone);
                if (code == null || !code.equals(Rest.string(request, "validCode"))) {
                    return Server.Reply.error(20001, "wrong verification code");
                }
                smsCodes.remove(phone);
                User user = null;
                for (User known : server.users.values()) {
                    if (phone.equals(known.phone)) {
                        user = known;
                    }
                }
                boolean bound = false;
                if (binding.remove(phone)) {
                    // a code sent for binding puts the phone on the account signed in on the device
                    User account = devices.get(Rest.string(request, "deviceId"));
                    if (user != null && user != account) {
                        return Server.Reply.error(20012, "the phone is bound to another account");
                    }
                    if (account != null) {
                        bound = true;
                        user = account;
                        user.phone = phone;
                        user.profile.type = 3;
                        user.profile.countryCode = Rest.string(request, "countryCode");
                        user.profile.mobile = Rest.string(request, "mobile");
                    }
                }
                if (user == null) {
                    user = server.newUser();
                    user.phone = phone;
                    user.profile.countryCode = Rest.string(request, "countryCode");
                    user.profile.mobile = Rest.string(request, "mobile");
                    // Type 3, an account with a phone: the app holds type 1 (the device's guest)
                    // back from favourites, follows and posts (LoginChecker.guardActivity) and
                    // offers type 2 (no phone yet) the binding on its phone row (ProfileFragment).
                    // A new account has no nickname: the app opens its first-run name page.
                    user.profile.type = 3;
                    server.contacts.joined(user);
                } else if (!user.profile.activation) {
                    // an invited number signs in for the first time: it joins as a new account does
                    server.contacts.joined(user);
                }
                if (user.deviceId != null && !bound) {
                    // a new sign-in ends the sessions before it (binding keeps the session)
                    server.issueToken(user);
                }
                user.deviceId = Rest.string(request, "deviceId");
                return Server.Reply.json(signedIn(user));
            }
        });
        server.endpoint("/user/guest", new Server.Endpoint() {
            @Override
            public Server.Reply handle(JsonObject request) {
                String deviceId = Rest.string(request, "deviceId");
                // unbind (the login page's Skip) asks for an account without a phone, type 2, which
                // the app offers the binding; without it, the device's guest, type 1
                int type = request.has("unbind") && request.get("unbind").getAsBoolean() ? 2 : 1;
                User user = null;
                for (User known : server.users.values()) {
                    if (known.phone == null && deviceId.equals(known.deviceId) && known.profile.type == type) {
                        user = known;
                    }
                }
                if (user == null) {
                    user = server.newUser();
                    user.deviceId = deviceId;
                    user.profile.type = type;
                }
                JsonObject data = signedIn(user);
                data.addProperty("isShowLanguageCard", false);
                return Server.Reply.json(data);
            }
        });
        server.endpoint("/user/sharelite/create", new Server.Endpoint() {
            @Override
            public Server.Reply handle(JsonObject request) {
                User user = server.newUser();
                user.profile.type = 3;
                user.profile.nickname = Rest.string(request, "nickName");
                JsonObject data = new JsonObject();
                data.add("data", json(user));
                return Server.Reply.json(data);
            }
        });
        server.endpoint("/fcm/binding", new Server.Endpoint() {
            @Override
            public Server.Reply handle(JsonObject request) {
                fcmTokens.put(Long.parseLong(Rest.string(request, "uuid")), Rest.string(request, "fcmToken"));
                return Server.Reply.json(new JsonObject());
            }
        });
        server.endpoint("/fcm/unbinding", new Server.Endpoint() {
            @Override
            public Server.Reply handle(JsonObject request) {
                fcmTokens.remove(Long.parseLong(Rest.string(request, "uuid")));
                return Server.Reply.json(new JsonObject());
            }
        });
        server.endpoint("/upload/portrait", new Server.Endpoint() {
            @Override
            public Server.Reply handle(JsonObject request) {
                User user = server.byToken(Rest.string(request, "token"));
                if (user == null) {
                    return Server.Reply.error(405, "bad token");
                }
                return urls("thumbnailUrl", Rest.string(request, "portrait"));
            }
        });
        server.endpoint("/upload/feedback", new Server.Endpoint() {
            @Override
            public Server.Reply handle(JsonObject request) {
                return urls("feedbackUrl", Rest.string(request, "feedbackfile"));
            }
        });
        server.endpoint("/upload/thumbnail", new Server.Endpoint() {
            @Override
            public Server.Reply handle(JsonObject request) {
                if (server.byToken(Rest.string(request, "token")) == null) {
                    return Server.Reply.error(405, "bad token");
                }
                String url = Rest.string(request, "thumbnail");
                thumbnails.put(Rest.string(request, "digest") + ":" + Rest.string(request, "fileSize"), url);
                Server.Reply reply = urls("thumbnailUrl", url);
                reply.json.getAsJsonObject("data").addProperty("mediumGraphUrl", url);
                return reply;
            }
        });
        server.command(2003, new Server.Command() {
            @Override
            public Server.Reply handle(Server.Call call) throws Exception {
                User user = server.user(call.body(new OpenItemRequest()).itemId);
                return user == null ? Server.Reply.status(404) : userReply(call.user, user);
            }
        });
        server.command(2013, new Server.Command() {
            @Override
            public Server.Reply handle(Server.Call call) throws Exception {
                String rstId = call.body(new SetSignatureRequest()).signature;
                for (User user : server.users.values()) {
                    if (user.profile.rstId.equals(rstId)) {
                        return userReply(call.user, user);
                    }
                }
                return Server.Reply.status(404);
            }
        });
        server.command(2100, new Server.Command() {
            @Override
            public Server.Reply handle(Server.Call call) throws Exception {
                UpdateProfileRequest request = call.body(new UpdateProfileRequest());
                UserProto profile = call.user.profile;
                profile.nickname = request.nickname;
                profile.bio = request.bio;
                profile.birthday = request.birthday;
                profile.portrait = request.portrait;
                profile.region = request.region;
                profile.gender = request.gender;
                if (!request.mobile.isEmpty()) {
                    profile.mobile = request.mobile;
                }
                profile.friendConfirmation = request.friendConfirmation;
                // The prefer level follows the birthday saved: 18 years or more (counted as the
                // profile page counts them) gives at least 18, the level the content filter needs.
                boolean adult = request.birthday != -1 && (System.currentTimeMillis() - request.birthday) / (1000 * 60 * 60 * 24 * 365L) >= 18;
                profile.preferLevel = adult ? Math.max(profile.preferLevel, 18) : 0;
                ProfileUpdateResponse response = new ProfileUpdateResponse();
                response.preferLevel = profile.preferLevel;
                return Server.Reply.ok(response);
            }
        });
    }

    /** Thumbnails uploaded for a file, by "md5:size". */
    public final Map<String, String> thumbnails = new ConcurrentHashMap<>();

    private static String phoneOf(JsonObject request) {
        return Rest.string(request, "countryCode") + " " + Rest.string(request, "mobile");
    }

    private static Server.Reply urls(String key, String url) {
        JsonObject data = new JsonObject();
        data.addProperty(key, url);
        JsonObject fields = new JsonObject();
        fields.add("data", data);
        return Server.Reply.json(fields);
    }

    /** The profile answer of 2003 and 2013, with the caller's relation flags. */
    private Server.Reply userReply(User viewer, User user) {
        UserResponse response = new UserResponse();
        response.user = server.contacts.view(viewer, user);
        return Server.Reply.ok(response);
    }

    /** The sign-in answer: data.data.token and data.data.user. */
    private JsonObject signedIn(User user) {
        // a user who has signed in is on the app: the app reads activation as "registered"
        user.profile.activation = true;
        JsonObject data = new JsonObject();
        data.addProperty("token", user.token);
        data.add("user", json(user));
        if (user.deviceId != null) {
            devices.put(user.deviceId, user);
        }
        JsonObject fields = new JsonObject();
        fields.add("data", data);
        server.log("signed in uid " + user.uid);
        return fields;
    }

    /** The user JSON that the app reads into UserProfile: the profile and the account's settings. */
    public JsonObject json(User user) {
        JsonObject json = new Gson().toJsonTree(user.profile).getAsJsonObject();
        json.remove("cachedSize");
        for (Map.Entry<String, com.google.gson.JsonElement> entry : user.settings.entrySet()) {
            json.add(entry.getKey(), entry.getValue());
        }
        return json;
    }
}
