/*
 * Stand-in server (see Server): the settings area. Notice switches (2105) and group privacy (2107)
 * are kept in user.settings, which the sign-in answer carries; content languages (6500, 6501),
 * app ratings (7001) and feedback (7002) are kept here. It also serves the remote config that the
 * app's Firebase stand-in fetches (POST /config/fetch) and stands in for the push service: a push
 * for a user whose long link is down is queued for the FCM token that user bound (/fcm/binding)
 * and handed to the app's Firebase stand-in, which long-polls GET /fcm/receive?token=...
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.share.LanguageResponse;
import app.share.RequestKey;
import app.share.SetGroupsRequest;
import app.share.SetMembersRequest;
import app.share.SetModeRequest;
import app.share.SetNotificationsRequest;
import app.share.ShareItemsRequest;

public final class SettingsArea {
    /** The content languages this server has posts in: code, English name, own name. */
    private static final String[][] LANGUAGES = {
            {"en", "English", "English"}, {"hi", "Hindi", "हिन्दी"}, {"id", "Indonesian", "Bahasa Indonesia"},
            {"ar", "Arabic", "العربية"}, {"es", "Spanish", "Español"}, {"pt", "Portuguese", "Português"}};
    private static final String[] NOTICES = {
            "noticeLikeStatus", "noticeForwardStatus", "noticeFollowStatus", "noticeAtStatus", "noticeRecommendStatus"};

    private final Server server;
    /** The remote config values the app fetches, by key. */
    public final Map<String, String> config = new ConcurrentHashMap<>();
    /** Each user's content language codes (6501). */
    public final Map<Long, List<String>> languages = new ConcurrentHashMap<>();
    /** Each user's app rating (7001): rating in userId, tags in groups. */
    public final Map<Long, SetGroupsRequest> ratings = new ConcurrentHashMap<>();
    /** Feedback as sent (7002): text in groupId, image URLs in members, kind in type. */
    public final List<SetMembersRequest> feedback = new ArrayList<>();
    /** The pushes waiting for each FCM token: RemoteMessage data "content", a base64 RequestKey. */
    private final Map<String, BlockingQueue<String>> pushes = new ConcurrentHashMap<>();

    SettingsArea(final Server server) {
        this.server = server;
        server.command(2105, new Server.Command() {
            @Override
            public Server.Reply handle(Server.Call call) throws Exception {
                SetNotificationsRequest request = call.body(new SetNotificationsRequest());
                int[] switches = {request.firstSwitch, request.secondSwitch, request.thirdSwitch,
                        request.fourthSwitch, request.fifthSwitch};
                for (int i = 0; i < NOTICES.length; i++) {
                    call.user.settings.addProperty(NOTICES[i], switches[i] == 1 ? 1 : 2);
                }
                return Server.Reply.status(200);
            }
        });
        server.command(2107, new Server.Command() {
            @Override
            public Server.Reply handle(Server.Call call) throws Exception {
                call.user.settings.addProperty("groupPrivacy", call.body(new SetModeRequest()).mode);
                return Server.Reply.status(200);
            }
        });
        server.command(6500, new Server.Command() {
            @Override
            public Server.Reply handle(Server.Call call) {
                LanguageResponse response = new LanguageResponse();
                response.items = new LanguageResponse.Item[LANGUAGES.length];
                for (int i = 0; i < LANGUAGES.length; i++) {
                    response.items[i] = new LanguageResponse.Item();
                    response.items[i].code = LANGUAGES[i][0];
                    response.items[i].name = LANGUAGES[i][1];
                    response.items[i].nativeName = LANGUAGES[i][2];
                    response.items[i].selected = languages.getOrDefault(call.user.uid, new ArrayList<String>())
                            .contains(LANGUAGES[i][0]);
                }
                return Server.Reply.ok(response);
            }
        });
        server.command(6501, new Server.Command() {
            @Override
            public Server.Reply handle(Server.Call call) throws Exception {
                List<String> codes = new ArrayList<>();
                for (String code : call.body(new ShareItemsRequest()).itemIds) {
                    for (String[] language : LANGUAGES) {
                        if (language[0].equals(code)) {
                            codes.add(code);
                        }
                    }
                }
                if (codes.isEmpty()) {
                    return Server.Reply.status(400);
                }
                languages.put(call.user.uid, codes);
                return Server.Reply.status(200);
            }
        });
        server.command(7001, new Server.Command() {
            @Override
            public Server.Reply handle(Server.Call call) throws Exception {
                SetGroupsRequest request = call.body(new SetGroupsRequest());
                if (request.userId < 1 || request.userId > 5) {
                    return Server.Reply.status(400);
                }
                ratings.put(call.user.uid, request);
                return Server.Reply.status(200);
            }
        });
        server.command(7002, new Server.Command() {
            @Override
            public Server.Reply handle(Server.Call call) throws Exception {
                SetMembersRequest request = call.body(new SetMembersRequest());
                for (String url : request.members) {
                    if (server.file(url) == null) {
                        return Server.Reply.status(400);
                    }
                }
                synchronized (feedback) {
                    feedback.add(request);
                }
                server.log("feedback from " + call.user.uid + ": " + request.members.length + " images");
                return Server.Reply.status(200);
            }
        });
        server.endpoint("/config/fetch", new Server.Endpoint() {
            @Override
            public Server.Reply handle(JsonObject request) {
                JsonObject values = new JsonObject();
                for (Map.Entry<String, String> entry : config.entrySet()) {
                    values.addProperty(entry.getKey(), entry.getValue());
                }
                JsonObject fields = new JsonObject();
                fields.add("data", values);
                return Server.Reply.json(fields);
            }
        });
        server.http("/fcm/receive", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getRawQuery();
                String token = query == null || !query.startsWith("token=") ? ""
                        : URLDecoder.decode(query.substring(6), "UTF-8");
                JsonArray messages = new JsonArray();
                try {
                    String first = queue(token).poll(10, TimeUnit.SECONDS);
                    if (first != null) {
                        messages.add(first);
                        for (String next; (next = queue(token).poll()) != null; ) {
                            messages.add(next);
                        }
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                Server.respond(exchange, 200, messages.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    private BlockingQueue<String> queue(String token) {
        BlockingQueue<String> queue = pushes.get(token);
        if (queue == null) {
            pushes.putIfAbsent(token, new LinkedBlockingQueue<String>());
            queue = pushes.get(token);
        }
        return queue;
    }

    /** A push for a user whose long link is down goes to the FCM token that user bound, if any. */
    void offline(User user, RequestKey key) {
        String token = server.accounts.fcmTokens.get(user.uid);
        if (token != null) {
            queue(token).add(Base64.getEncoder().encodeToString(Server.bytes(key)));
            server.log("push " + key.opCode + " to " + user.uid + " by FCM");
        }
    }
}
