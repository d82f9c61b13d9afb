/*
 * Stand-in server (see Server): the feed area. Posts (30010 draft, 30011 publish, 3001 delete,
 * 3052/3053 pin), the feeds built from them (3010 trending, 3011 following, 30012 related,
 * 3002 a user's posts, 3009 one post), likes and counters (3004/3006, 3005, 3013, 3014, 3007),
 * reports (3008, 2109), hidden posts (2106), topics made from the posts' tags (4000, 4003,
 * 4004, 4005, 4006, 3015), votes (3061), explore and feeling lucky (3100, 3400, 3401, 2205),
 * search (3050, 3051, 3101), favourites (2200 add, 2201 remove, 2202, 2203, 2204, 2206, 2207),
 * the explicit-content filter (2108) and whether a shared file is held already (2700).
 */
package server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.share.BindAccountRequest;
import app.share.BlockListResponse;
import app.share.CategoryPayload;
import app.share.CloseStreamRequest;
import app.share.CollectionPayload;
import app.share.CollectionsResponse;
import app.share.DetailResponse;
import app.share.DownloadTask;
import app.share.FavoriteAllResponse;
import app.share.FavoriteCheckResponse;
import app.share.FavoriteItemPayload;
import app.share.FavoriteResponse;
import app.share.FavoritesResponse;
import app.share.FeedResponse;
import app.share.FeelingLuckPayload;
import app.share.FeelingLuckResponse;
import app.share.FolderFile;
import app.share.FolderItemsResponse;
import app.share.FollowListResponse;
import app.share.HistoryItem;
import app.share.HistoryResponse;
import app.share.HotWordsResponse;
import app.share.ItemListMessage;
import app.share.ItemMessage;
import app.share.MediaPayload;
import app.share.MessagePayload;
import app.share.MomentsResponse;
import app.share.OpenStreamRequest;
import app.share.PauseBackupRequest;
import app.share.PayloadMessage;
import app.share.PostRequestBody;
import app.share.PostsResponse;
import app.share.PrePostRequestBody;
import app.share.PrePostResponse;
import app.share.QueryTicketRequest;
import app.share.RecommendResponse;
import app.share.ResumeBackupRequest;
import app.share.SearchPostsResponse;
import app.share.SearchResponse;
import app.share.SearchTopicsResponse;
import app.share.Sender;
import app.share.SetAutoLoginRequest;
import app.share.SetAutoSyncRequest;
import app.share.SetBandwidthRequest;
import app.share.SetChannelsRequest;
import app.share.SetCredentialsRequest;
import app.share.SetDeviceModeRequest;
import app.share.SetDeviceNameRequest;
import app.share.SetDiscoveryRequest;
import app.share.SetFavoritesRequest;
import app.share.SetLanguageRequest;
import app.share.SetLockedRequest;
import app.share.SetPasswordRequest;
import app.share.SetPriorityRequest;
import app.share.SetRemarkRequest;
import app.share.SetScheduleRequest;
import app.share.SetSpeedLimitRequest;
import app.share.SetStatusRequest;
import app.share.SetTagsRequest;
import app.share.SetTimerRequest;
import app.share.SetTransferChannelRequest;
import app.share.SetUserFlagRequest;
import app.share.SetUserInfoRequest;
import app.share.SetVolumeRequest;
import app.share.SettingsResponse;
import app.share.StopBackupRequest;
import app.share.StopSyncRequest;
import app.share.StorageResponse;
import app.share.TopicListResponse;
import app.share.TopicPayload;
import app.share.TopicsResponse;
import app.share.UnbindAccountRequest;
import app.share.UnbindDeviceRequest;
import app.share.UnreadResponse;
import app.share.UserMomentsResponse;
import app.share.UserProto;

public final class FeedArea {
    /** Entries a feed page holds. */
    private static final int PAGE = 20;

    /** A post: the draft of 30010, in the feeds once published (30011). */
    public static final class Post {
        public final long id;
        public final long author;
        final Sender sender;
        final String text;
        final List<String> tags = new ArrayList<>();
        final long created = System.currentTimeMillis();
        boolean published;
        long pinned;
        public final Set<Long> likes = ConcurrentHashMap.newKeySet();
        long downloads;
        long forwards;
        long shares;
        long views;

        Post(long id, long author, PrePostRequestBody body) {
            this.id = id;
            this.author = author;
            this.sender = body.sender == null ? new Sender() : body.sender;
            this.text = body.text;
            for (String tag : body.tagNames) {
                String name = topicName(tag);
                if (!name.isEmpty() && !tags.contains(name)) {
                    tags.add(name);
                }
            }
        }
    }

    /** A saved item (2200): one message or one post's attachment. */
    static final class Favorite {
        final long id;
        final long postId;
        final ItemMessage item;
        final String tag;
        final long time = System.currentTimeMillis();

        Favorite(long id, long postId, ItemMessage item, String tag) {
            this.id = id;
            this.postId = postId;
            this.item = item;
            this.tag = tag;
        }
    }

    private final Server server;
    /** Every post by id, oldest first. */
    public final Map<Long, Post> posts = Collections.synchronizedMap(new LinkedHashMap<Long, Post>());
    /** Each user's favourites, oldest first. */
    private final Map<Long, List<Favorite>> favorites = new ConcurrentHashMap<>();
    /** Topic name -> followers, and the time each topic first appeared. */
    private final Map<String, Set<Long>> topicFollowers = new ConcurrentHashMap<>();
    private final Map<String, Long> topicTimes = new ConcurrentHashMap<>();
    /** Posts each user asked not to see (2106) and lucky cards each user set aside (3401). */
    private final Map<Long, Set<Long>> hidden = new ConcurrentHashMap<>();
    private final Map<Long, Set<Long>> discarded = new ConcurrentHashMap<>();
    /** Votes: section id -> option -> voters. */
    private final Map<Long, Map<String, Set<Long>>> votes = new ConcurrentHashMap<>();
    /** Reports of posts (3008) and of users (2109), as lines. */
    public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    /** The words users searched for, most recent last. */
    private final List<String> searches = Collections.synchronizedList(new ArrayList<String>());
    /** Where each user's trending feed is paged to. */
    private final Map<Long, Integer> trendingAt = new ConcurrentHashMap<>();

    FeedArea(final Server server) {
        this.server = server;
        // ---- posts
        server.command(30010, call -> {
            PrePostRequestBody body = call.body(new PrePostRequestBody());
            if (body.sender == null) {
                return Server.Reply.status(400);
            }
            Post post = posts.get(body.postId);
            if (post == null || post.author != call.user.uid) {
                post = new Post(server.nextId(), call.user.uid, body);
                posts.put(post.id, post);
            }
            PrePostResponse response = new PrePostResponse();
            response.data = new PrePostResponse.Data();
            response.data.postId = post.id;
            response.data.shortPath = server.files.postLink(post.id);
            return Server.Reply.ok(response);
        });
        server.command(30011, call -> {
            Post post = posts.get(call.body(new PostRequestBody()).postId);
            if (post == null || post.author != call.user.uid) {
                return Server.Reply.status(404);
            }
            if (!post.published) {
                post.published = true;
                call.user.profile.postCount++;
                for (String tag : post.tags) {
                    topicTimes.putIfAbsent(tag, post.created);
                }
            }
            return Server.Reply.status(200);
        });
        server.command(3001, call -> {
            Post post = posts.get(call.body(new StopSyncRequest()).taskId);
            if (post == null || post.author != call.user.uid) {
                return Server.Reply.status(404);
            }
            posts.remove(post.id);
            if (post.published) {
                call.user.profile.postCount = Math.max(0, call.user.profile.postCount - 1);
                call.user.profile.likeRecord = Math.max(0, call.user.profile.likeRecord - post.likes.size());
            }
            return Server.Reply.status(200);
        });
        server.command(2106, call -> {
            for (long id : call.body(new SetFavoritesRequest()).favoriteIds) {
                setOf(hidden, call.user.uid).add(id);
            }
            return Server.Reply.status(200);
        });
        server.command(3052, call -> {
            Post post = posts.get(call.body(new SetUserFlagRequest()).userId);
            if (post == null || post.author != call.user.uid) {
                return Server.Reply.status(404);
            }
            for (Post own : posted(call.user.uid)) {
                own.pinned = 0;
            }
            post.pinned = System.currentTimeMillis();
            return Server.Reply.status(200);
        });
        server.command(3053, call -> {
            for (Post own : posted(call.user.uid)) {
                own.pinned = 0;
            }
            return Server.Reply.status(200);
        });
        // ---- feeds
        server.command(3010, call -> {
            boolean refresh = call.body(new SetDiscoveryRequest()).discoveryState == 2;
            int from = refresh ? 0 : trendingAt.getOrDefault(call.user.uid, 0);
            List<Post> visible = visible(call.user, null);
            FeedResponse response = new FeedResponse();
            List<MessagePayload> items = new ArrayList<>();
            for (Post post : page(visible, from)) {
                items.add(payload(call.user, post, 2));
            }
            trendingAt.put(call.user.uid, from + items.size());
            if (refresh) {
                for (String name : topics(null)) {
                    if (!setOf(topicFollowers, name).contains(call.user.uid)) {
                        MessagePayload card = new MessagePayload();
                        card.type = 3;
                        card.topic = topic(call.user, name);
                        items.add(Math.min(items.size(), 1), card);
                        break;
                    }
                }
            }
            response.items = items.toArray(new MessagePayload[0]);
            return Server.Reply.ok(response);
        });
        server.command(3011, call -> {
            SetDeviceModeRequest request = call.body(new SetDeviceModeRequest());
            Collection<Long> following = server.contacts.following(call.user.uid);
            List<MessagePayload> items = new ArrayList<>();
            for (Post post : visible(call.user, null)) {
                boolean older = request.mode == 2 || request.deviceId <= 0 || post.created < request.deviceId;
                if (older && following.contains(post.author) && items.size() < PAGE) {
                    items.add(payload(call.user, post, 1));
                }
            }
            UserMomentsResponse response = new UserMomentsResponse();
            response.items = items.toArray(new MessagePayload[0]);
            return Server.Reply.ok(response);
        });
        server.command(30012, call -> {
            Post of = posts.get(call.body(new UnbindDeviceRequest()).deviceId);
            List<MessagePayload> items = new ArrayList<>();
            for (Post post : visible(call.user, null)) {
                boolean related = of != null && post.id != of.id
                        && (post.author == of.author || !Collections.disjoint(post.tags, of.tags));
                if (related && items.size() < PAGE) {
                    items.add(payload(call.user, post, 2));
                }
            }
            MomentsResponse response = new MomentsResponse();
            response.items = items.toArray(new MessagePayload[0]);
            return Server.Reply.ok(response);
        });
        server.command(3002, call -> {
            OpenStreamRequest request = call.body(new OpenStreamRequest());
            List<Post> own = posted(request.taskId);
            Collections.sort(own, (a, b) -> a.pinned != b.pinned ? Long.compare(b.pinned, a.pinned)
                    : Long.compare(b.created, a.created));
            List<MessagePayload> items = new ArrayList<>();
            for (Post post : own) {
                boolean next = request.mode == 2 || request.bandwidth <= 0 || post.created < request.bandwidth;
                if (next && inCategory(post, request.channelCount) && items.size() < PAGE) {
                    MessagePayload payload = payload(call.user, post, 2);
                    payload.topTimestamp = post.pinned;
                    items.add(payload);
                }
            }
            FollowListResponse response = new FollowListResponse();
            response.items = items.toArray(new MessagePayload[0]);
            return Server.Reply.ok(response);
        });
        server.command(3009, call -> {
            Post post = posts.get(call.body(new SetLockedRequest()).lockId);
            if (post == null || !post.published) {
                return Server.Reply.status(404);
            }
            RecommendResponse response = new RecommendResponse();
            response.post = payload(call.user, post, 2);
            return Server.Reply.ok(response);
        });
        // ---- likes and counters
        server.command(3004, call -> like(call.user, call.body(new StopBackupRequest()).taskId, true));
        server.command(3006, call -> like(call.user, call.body(new PauseBackupRequest()).taskId, false));
        server.command(3005, call -> count(call.body(new ResumeBackupRequest()).taskId, 0));
        server.command(3013, call -> count(call.body(new SetScheduleRequest()).taskId, 1));
        server.command(3014, call -> count(call.body(new SetTimerRequest()).taskId, 2));
        server.command(3007, call -> {
            SetVolumeRequest request = call.body(new SetVolumeRequest());
            server.log("post " + request.deviceId + " action " + request.volume + " by " + call.user.uid);
            return count(request.deviceId, 3);
        });
        server.command(3008, call -> {
            SetChannelsRequest request = call.body(new SetChannelsRequest());
            if (!posts.containsKey(request.taskId)) {
                return Server.Reply.status(404);
            }
            reports.add("post " + request.taskId + " by " + call.user.uid + " reasons "
                    + java.util.Arrays.toString(request.channels));
            return Server.Reply.status(200);
        });
        server.command(2109, call -> {
            SetTransferChannelRequest request = call.body(new SetTransferChannelRequest());
            if (server.user(request.taskId) == null) {
                return Server.Reply.status(404);
            }
            reports.add("user " + request.taskId + " by " + call.user.uid + " reasons "
                    + java.util.Arrays.toString(request.channels) + " " + request.name);
            return Server.Reply.status(200);
        });
        // ---- topics
        server.command(4000, call -> {
            long index = Math.max(0, call.body(new QueryTicketRequest()).ticketId);
            List<String> names = topics(null);
            TopicsResponse response = new TopicsResponse();
            List<TopicPayload> items = new ArrayList<>();
            for (String name : names.subList((int) Math.min(index, names.size()), names.size())) {
                if (items.size() < PAGE) {
                    items.add(topic(call.user, name));
                }
            }
            response.items = items.toArray(new TopicPayload[0]);
            response.index = index + items.size() < names.size() ? index + items.size() : -1;
            return Server.Reply.ok(response);
        });
        server.command(4003, call -> {
            BindAccountRequest request = call.body(new BindAccountRequest());
            List<Post> tagged = visible(call.user, topicName(request.accountName));
            int from = (int) Math.max(0, request.accountId - 1);
            List<MessagePayload> items = new ArrayList<>();
            for (Post post : page(tagged, from)) {
                items.add(payload(call.user, post, 2));
            }
            PostsResponse response = new PostsResponse();
            response.items = items.toArray(new MessagePayload[0]);
            response.nextIndex = from + items.size() < tagged.size() ? from + items.size() + 1 : -1;
            return Server.Reply.ok(response);
        });
        server.command(4004, call -> {
            String name = topicName(call.body(new UnbindAccountRequest()).accountName);
            if (!topicTimes.containsKey(name)) {
                return Server.Reply.status(404);
            }
            DetailResponse response = new DetailResponse();
            response.item = topic(call.user, name);
            return Server.Reply.ok(response);
        });
        server.command(4005, call -> {
            SetAutoLoginRequest request = call.body(new SetAutoLoginRequest());
            String name = topicName(request.userName);
            if (!topicTimes.containsKey(name)) {
                return Server.Reply.status(404);
            }
            if (request.mode == 2) {
                setOf(topicFollowers, name).remove(call.user.uid);
            } else {
                setOf(topicFollowers, name).add(call.user.uid);
            }
            return Server.Reply.status(200);
        });
        server.command(4006, call -> {
            SetTagsRequest request = call.body(new SetTagsRequest());
            String query = topicName(request.tagName);
            List<TopicPayload> items = new ArrayList<>();
            for (String recent : request.tagNames) {
                items.add(kind(topic(call.user, topicName(recent)), 1));
            }
            if (query.isEmpty()) {
                for (String name : topics(null)) {
                    if (items.size() < PAGE) {
                        items.add(kind(topic(call.user, name), 2));
                    }
                }
            } else {
                for (String name : topics(query)) {
                    items.add(kind(topic(call.user, name), 3));
                }
                if (!topicTimes.containsKey(query)) {
                    // A name no post carries yet: the picker offers it as a new topic.
                    items.add(kind(topic(call.user, query), 3));
                }
            }
            SearchTopicsResponse response = new SearchTopicsResponse();
            response.items = items.toArray(new TopicPayload[0]);
            return Server.Reply.ok(response);
        });
        server.command(3015, call -> {
            long uid = call.body(new CloseStreamRequest()).streamId;
            Map<String, Long> categories = new LinkedHashMap<>();
            for (Post post : posted(uid)) {
                categories.merge("all", post.created, Math::max);
                categories.merge(categoryOf(post.sender.type), post.created, Math::max);
            }
            List<CategoryPayload> items = new ArrayList<>();
            for (Map.Entry<String, Long> entry : categories.entrySet()) {
                CategoryPayload item = new CategoryPayload();
                item.name = entry.getKey();
                item.timeStamp = entry.getValue();
                items.add(item);
            }
            TopicListResponse response = new TopicListResponse();
            response.items = items.toArray(new CategoryPayload[0]);
            return Server.Reply.ok(response);
        });
        // ---- votes
        server.command(3061, call -> {
            SetRemarkRequest request = call.body(new SetRemarkRequest());
            Map<String, Set<Long>> options = votes.computeIfAbsent(request.id, k -> new LinkedHashMap<>());
            synchronized (options) {
                for (Set<Long> voters : options.values()) {
                    voters.remove(call.user.uid);
                }
                options.computeIfAbsent(request.remark, k -> new HashSet<>()).add(call.user.uid);
                long total = 0;
                for (Set<Long> voters : options.values()) {
                    total += voters.size();
                }
                List<FolderFile> items = new ArrayList<>();
                for (Map.Entry<String, Set<Long>> option : options.entrySet()) {
                    FolderFile item = new FolderFile();
                    item.name = option.getKey();
                    item.path = option.getKey();
                    item.bytesDone = option.getValue().size();
                    item.bytesTotal = total;
                    item.complete = option.getValue().contains(call.user.uid);
                    items.add(item);
                }
                FolderItemsResponse response = new FolderItemsResponse();
                response.items = items.toArray(new FolderFile[0]);
                return Server.Reply.ok(response);
            }
        });
        // ---- explore and feeling lucky
        server.command(3100, call -> {
            BlockListResponse response = new BlockListResponse();
            if (call.body(new SetLanguageRequest()).language > 1) {
                response.blocks = new MessagePayload[0];
                return Server.Reply.ok(response);
            }
            List<MessagePayload> blocks = new ArrayList<>();
            List<String> names = topics(null);
            if (!names.isEmpty()) {
                MessagePayload tags = new MessagePayload();
                tags.type = 4;
                tags.tagSection = new MessagePayload.TagSection();
                tags.tagSection.title = "tags";
                tags.tagSection.names = names.subList(0, Math.min(8, names.size())).toArray(new String[0]);
                blocks.add(tags);
                MessagePayload topics = new MessagePayload();
                topics.type = 6;
                topics.topicSection = new MessagePayload.TopicSection();
                topics.topicSection.title = "topics";
                List<TopicPayload> items = new ArrayList<>();
                for (String name : names.subList(0, Math.min(8, names.size()))) {
                    items.add(topic(call.user, name));
                }
                topics.topicSection.items = items.toArray(new TopicPayload[0]);
                blocks.add(topics);
            }
            List<UserProto> authors = new ArrayList<>();
            Set<Long> seen = new HashSet<>();
            for (Post post : visible(call.user, null)) {
                if (post.author != call.user.uid && seen.add(post.author) && server.user(post.author) != null) {
                    authors.add(server.contacts.view(call.user, server.user(post.author)));
                }
            }
            if (!authors.isEmpty()) {
                MessagePayload users = new MessagePayload();
                users.type = 5;
                users.userSection = new MessagePayload.UserSection();
                users.userSection.title = "users";
                users.userSection.items = authors.toArray(new UserProto[0]);
                blocks.add(users);
            }
            response.blocks = blocks.toArray(new MessagePayload[0]);
            return Server.Reply.ok(response);
        });
        server.command(3400, call -> {
            int size = Math.max(1, call.body(new SetStatusRequest()).status);
            List<Post> cards = new ArrayList<>();
            for (Post post : visible(call.user, null)) {
                // Cards are videos (4) and folders (6): the card page shows a video's file or a folder's cover.
                boolean card = post.sender.type == 4 || post.sender.type == 6;
                if (card && post.author != call.user.uid && !setOf(discarded, call.user.uid).contains(post.id)) {
                    cards.add(post);
                }
            }
            Collections.shuffle(cards);
            List<FeelingLuckPayload> items = new ArrayList<>();
            for (Post post : cards.subList(0, Math.min(size, cards.size()))) {
                FeelingLuckPayload item = new FeelingLuckPayload();
                item.post = payload(call.user, post, 2);
                item.info = new MediaPayload();
                item.info.title = post.text;
                item.info.voteCount = post.likes.size();
                item.info.releaseDate = new java.text.SimpleDateFormat("yyyy").format(post.created);
                items.add(item);
            }
            FeelingLuckResponse response = new FeelingLuckResponse();
            response.items = items.toArray(new FeelingLuckPayload[0]);
            return Server.Reply.ok(response);
        });
        server.command(3401, call -> {
            setOf(discarded, call.user.uid).add(call.body(new SetDeviceNameRequest()).deviceId);
            return Server.Reply.status(200);
        });
        server.command(2205, call -> {
            SettingsResponse response = new SettingsResponse();
            List<String> names = topics(null);
            response.tags = names.subList(0, Math.min(8, names.size())).toArray(new String[0]);
            response.expireTime = System.currentTimeMillis() + 24 * 3600 * 1000L;
            return Server.Reply.ok(response);
        });
        // ---- search
        server.command(3101, call -> {
            Set<String> words = new java.util.LinkedHashSet<>();
            synchronized (searches) {
                for (int i = searches.size() - 1; i >= 0 && words.size() < 10; i--) {
                    words.add(searches.get(i));
                }
            }
            for (String name : topics(null)) {
                if (words.size() < 10) {
                    words.add(name);
                }
            }
            HotWordsResponse response = new HotWordsResponse();
            response.data = new HotWordsResponse.Data();
            response.data.words = words.toArray(new String[0]);
            return Server.Reply.ok(response);
        });
        server.command(3050, call -> {
            SetCredentialsRequest request = call.body(new SetCredentialsRequest());
            String query = request.username.trim();
            String lower = query.toLowerCase();
            if (!query.isEmpty()) {
                searches.remove(query);
                searches.add(query);
            }
            SearchResponse response = new SearchResponse();
            response.query = query;
            List<UserProto> users = new ArrayList<>();
            if (request.type == 1 || request.type == 4) {
                for (User user : server.users.values()) {
                    String name = user.profile.nickname == null ? "" : user.profile.nickname.toLowerCase();
                    if (user.profile.activation && !lower.isEmpty() && (name.contains(lower) || lower.equals(user.profile.rstId))) {
                        users.add(server.contacts.view(call.user, user));
                    }
                }
            }
            List<TopicPayload> topics = new ArrayList<>();
            if (request.type == 1 || request.type == 3) {
                for (String name : topics(lower)) {
                    topics.add(topic(call.user, name));
                }
            }
            List<MessagePayload> found = new ArrayList<>();
            if (request.type == 1 || request.type == 2) {
                for (Post post : visible(call.user, null)) {
                    if (matches(post, lower)) {
                        found.add(payload(call.user, post, 2));
                    }
                }
            }
            response.users = users.toArray(new UserProto[0]);
            response.topics = topics.toArray(new TopicPayload[0]);
            response.posts = found.toArray(new MessagePayload[0]);
            response.items = new MediaPayload[0];
            response.cursor = users.size();
            response.total = topics.size();
            return Server.Reply.ok(response);
        });
        server.command(3051, call -> {
            SetUserInfoRequest request = call.body(new SetUserInfoRequest());
            String lower = request.nickname == null ? "" : request.nickname.trim().toLowerCase();
            List<MessagePayload> items = new ArrayList<>();
            for (Post post : posted(request.userId)) {
                if (matches(post, lower)) {
                    items.add(payload(call.user, post, 2));
                }
            }
            SearchPostsResponse response = new SearchPostsResponse();
            response.items = items.toArray(new MessagePayload[0]);
            return Server.Reply.ok(response);
        });
        // ---- favourites
        server.command(2200, call -> {
            ItemListMessage request = call.body(new ItemListMessage());
            if (request.items.length == 0) {
                return Server.Reply.status(400);
            }
            for (ItemMessage item : request.items) {
                favoritesOf(call.user.uid).add(new Favorite(server.nextId(), request.timestamp, item, request.name));
            }
            return Server.Reply.status(200);
        });
        server.command(2201, call -> {
            SetPriorityRequest request = call.body(new SetPriorityRequest());
            List<Long> removed = new ArrayList<>();
            List<Favorite> own = favoritesOf(call.user.uid);
            synchronized (own) {
                for (Favorite favorite : new ArrayList<>(own)) {
                    for (long id : request.itemIds) {
                        if (id == (request.priority == 2 ? favorite.postId : favorite.id)) {
                            own.remove(favorite);
                            removed.add(favorite.id);
                        }
                    }
                }
            }
            FavoriteResponse response = new FavoriteResponse();
            response.value = new long[removed.size()];
            for (int i = 0; i < removed.size(); i++) {
                response.value[i] = removed.get(i);
            }
            return Server.Reply.ok(response);
        });
        server.command(2202, call -> {
            long cursor = call.body(new SetSpeedLimitRequest()).speedLimit;
            List<HistoryItem> items = new ArrayList<>();
            for (Favorite favorite : newestFirst(call.user.uid)) {
                if ((cursor <= 0 || favorite.id < cursor) && items.size() < PAGE) {
                    HistoryItem item = new HistoryItem();
                    item.id = favorite.id;
                    item.senderId = favorite.item.senderId;
                    item.type = favorite.item.type;
                    item.name = name(favorite);
                    item.postId = favorite.postId;
                    item.file = favorite.item.fileInfo;
                    item.fileType = favorite.item.type;
                    item.collectionId = favorite.item.collectionId;
                    item.description = favorite.tag;
                    items.add(item);
                }
            }
            HistoryResponse response = new HistoryResponse();
            response.items = items.toArray(new HistoryItem[0]);
            return Server.Reply.ok(response);
        });
        server.command(2203, call -> {
            Map<Integer, List<CollectionPayload>> kinds = new LinkedHashMap<>();
            for (Favorite favorite : newestFirst(call.user.uid)) {
                kinds.computeIfAbsent(favorite.item.type, k -> new ArrayList<>()).add(collection(favorite));
            }
            CollectionsResponse response = new CollectionsResponse();
            response.photo = section(kinds, 2);
            response.music = section(kinds, 3);
            response.video = section(kinds, 4);
            response.file = section(kinds, 5);
            response.movie = new CollectionPayload[0];
            return Server.Reply.ok(response);
        });
        server.command(2204, call -> {
            SetBandwidthRequest request = call.body(new SetBandwidthRequest());
            FavoritesResponse response = new FavoritesResponse();
            List<FavoriteItemPayload> items = new ArrayList<>();
            for (Favorite favorite : newestFirst(call.user.uid)) {
                if (favorite.id == request.taskId || favorite.item.collectionId == request.taskId) {
                    items.add(item(call.user, favorite));
                    Post post = posts.get(favorite.postId);
                    if (post != null && response.post == null) {
                        response.post = payload(call.user, post, 2);
                    }
                }
            }
            int from = (int) Math.min(Math.max(0, request.bandwidth), items.size());
            response.items = items.subList(from, items.size()).toArray(new FavoriteItemPayload[0]);
            return Server.Reply.ok(response);
        });
        server.command(2206, call -> {
            StorageResponse response = new StorageResponse();
            List<FavoriteItemPayload> items = new ArrayList<>();
            for (Favorite favorite : newestFirst(call.user.uid)) {
                DownloadTask file = favorite.item.fileInfo;
                response.totalSize += file == null ? 0 : file.fileSize;
                switch (favorite.item.type) {
                    case 2: response.photoCount++; break;
                    case 3: response.musicCount++; break;
                    case 4: response.videoCount++; break;
                    case 5: response.documentCount++; break;
                    default: break;
                }
                if (file != null) {
                    items.add(item(call.user, favorite));
                }
            }
            response.items = items.toArray(new FavoriteItemPayload[0]);
            return Server.Reply.ok(response);
        });
        server.command(2207, call -> {
            String query = call.body(new SetPasswordRequest()).password.trim().toLowerCase();
            Map<Integer, List<FavoriteItemPayload>> kinds = new LinkedHashMap<>();
            for (Favorite favorite : newestFirst(call.user.uid)) {
                String text = (name(favorite) + " " + favorite.tag + " "
                        + (favorite.item.fileInfo == null ? "" : favorite.item.fileInfo.fileName)).toLowerCase();
                if (text.contains(query)) {
                    kinds.computeIfAbsent(favorite.item.type, k -> new ArrayList<>()).add(item(call.user, favorite));
                }
            }
            FavoriteAllResponse response = new FavoriteAllResponse();
            response.photos = items(kinds, 2);
            response.musics = items(kinds, 3);
            response.videos = items(kinds, 4);
            response.files = items(kinds, 5);
            response.movies = new FavoriteItemPayload[0];
            return Server.Reply.ok(response);
        });
        server.command(2700, call -> {
            // PayloadMessage{Sender}: whether the server already holds this file.
            Sender sender = call.body(new PayloadMessage()).payload;
            FavoriteCheckResponse response = new FavoriteCheckResponse();
            response.value = sender != null && sender.file != null && holds(sender.file);
            return Server.Reply.ok(response);
        });
        server.command(2108, call -> {
            // SetAutoSyncRequest{autoSync}: the explicit-content filter, kept as the prefer level.
            boolean filter = call.body(new SetAutoSyncRequest()).autoSync;
            call.user.profile.preferLevel = filter ? 18 : 99;
            call.user.settings.addProperty("preferLevel", call.user.profile.preferLevel);
            UnreadResponse response = new UnreadResponse();
            response.count = call.user.profile.preferLevel;
            return Server.Reply.ok(response);
        });
    }

    // ---- for other areas

    /** Whether the user saved this post. */
    public boolean favorited(long uid, long postId) {
        for (Favorite favorite : newestFirst(uid)) {
            if (favorite.postId == postId) {
                return true;
            }
        }
        return false;
    }

    // ---- state helpers

    private static String topicName(String tag) {
        String name = tag == null ? "" : tag.trim();
        while (name.startsWith("#")) {
            name = name.substring(1);
        }
        return name;
    }

    private static <K> Set<Long> setOf(Map<K, Set<Long>> map, K key) {
        return map.computeIfAbsent(key, k -> ConcurrentHashMap.newKeySet());
    }

    private List<Favorite> favoritesOf(long uid) {
        return favorites.computeIfAbsent(uid, k -> Collections.synchronizedList(new ArrayList<Favorite>()));
    }

    private List<Favorite> newestFirst(long uid) {
        List<Favorite> own = favoritesOf(uid);
        List<Favorite> copy;
        synchronized (own) {
            copy = new ArrayList<>(own);
        }
        Collections.reverse(copy);
        return copy;
    }

    private List<Post> allPosts() {
        synchronized (posts) {
            return new ArrayList<>(posts.values());
        }
    }

    /** The user's published posts, newest first. */
    private List<Post> posted(long uid) {
        List<Post> own = new ArrayList<>();
        for (Post post : allPosts()) {
            if (post.published && post.author == uid) {
                own.add(0, post);
            }
        }
        return own;
    }

    /** Published posts the viewer has not hidden, newest first; only those tagged so when tag is given. */
    private List<Post> visible(User viewer, String tag) {
        Set<Long> hide = setOf(hidden, viewer.uid);
        List<Post> list = new ArrayList<>();
        for (Post post : allPosts()) {
            if (post.published && !hide.contains(post.id) && (tag == null || post.tags.contains(tag))) {
                list.add(0, post);
            }
        }
        return list;
    }

    private static List<Post> page(List<Post> list, int from) {
        return list.subList(Math.min(from, list.size()), Math.min(from + PAGE, list.size()));
    }

    /** Topic names (those containing part, when given), the most posted first, then the latest. */
    private List<String> topics(String part) {
        final Map<String, Integer> counts = new LinkedHashMap<>();
        List<Post> newestFirst = allPosts();
        Collections.reverse(newestFirst);
        for (Post post : newestFirst) {
            for (String tag : post.tags) {
                if (post.published && (part == null || tag.toLowerCase().contains(part.toLowerCase()))) {
                    counts.merge(tag, 1, Integer::sum);
                }
            }
        }
        List<String> names = new ArrayList<>(counts.keySet());
        Collections.sort(names, (a, b) -> counts.get(b) - counts.get(a));
        return names;
    }

    private TopicPayload topic(User viewer, String name) {
        TopicPayload topic = new TopicPayload();
        topic.name = name;
        topic.createTime = topicTimes.getOrDefault(name, 0L);
        topic.followed = setOf(topicFollowers, name).contains(viewer.uid);
        // Field 5 (followTime) is read by the app as the topic's follower count.
        topic.followTime = setOf(topicFollowers, name).size();
        Set<Long> authors = new java.util.LinkedHashSet<>();
        for (Post post : visible(viewer, name)) {
            topic.postCount++;
            authors.add(post.author);
            if (topic.coverUrl.isEmpty() && post.sender.file != null) {
                topic.coverUrl = imageOf(post.sender.file);
            }
        }
        topic.participantCount = authors.size();
        List<String> portraits = new ArrayList<>();
        for (long uid : authors) {
            User author = server.user(uid);
            if (author != null && author.profile.portrait != null && !author.profile.portrait.isEmpty()) {
                portraits.add(author.profile.portrait);
            }
        }
        topic.portraits = portraits.toArray(new String[0]);
        topic.backgroundUrl = topic.coverUrl;
        return topic;
    }

    private static TopicPayload kind(TopicPayload topic, int kind) {
        topic.kind = kind;
        return topic;
    }

    /** The post as the viewer sees it, as a feed entry of that type. */
    MessagePayload payload(User viewer, Post post, int type) {
        MessagePayload payload = new MessagePayload();
        payload.type = type;
        User author = server.user(post.author);
        payload.user = author == null ? new UserProto() : server.contacts.view(viewer, author);
        payload.postId = post.id;
        payload.shareSuffix = server.files.postLink(post.id);
        payload.createTime = post.created;
        payload.description = post.text;
        payload.categories = post.tags.toArray(new String[0]);
        payload.postVisibility = 0;
        payload.sender = post.sender;
        if (post.sender.file != null && post.sender.file.mediumUrl.isEmpty()) {
            post.sender.file.mediumUrl = imageOf(post.sender.file);
        }
        MessagePayload.Stats stats = new MessagePayload.Stats();
        stats.likeCount = post.likes.size();
        stats.isLiked = post.likes.contains(viewer.uid);
        stats.downloadCount = post.downloads;
        stats.forwardCount = post.forwards;
        stats.whatsappCount = post.shares;
        stats.viewCount = post.views;
        for (Map.Entry<Long, List<Favorite>> entry : favorites.entrySet()) {
            if (favorited(entry.getKey(), post.id)) {
                stats.favoriteCount++;
                stats.isFavorited |= entry.getKey() == viewer.uid;
            }
        }
        payload.stats = stats;
        return payload;
    }

    /** The URL a file is shown by: its own, or the thumbnail uploaded for it. */
    private String imageOf(DownloadTask file) {
        if (!file.remoteUrl.isEmpty()) {
            return file.remoteUrl;
        }
        String thumbnail = server.accounts.thumbnails.get(file.md5 + ":" + file.fileSize);
        return thumbnail != null ? thumbnail : file.mediumUrl;
    }

    private boolean holds(DownloadTask file) {
        if (file.md5.isEmpty()) {
            return false;
        }
        for (Post post : allPosts()) {
            if (post.sender.file != null && file.md5.equals(post.sender.file.md5)) {
                return true;
            }
        }
        for (List<Favorite> own : favorites.values()) {
            synchronized (own) {
                for (Favorite favorite : own) {
                    if (favorite.item.fileInfo != null && file.md5.equals(favorite.item.fileInfo.md5)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private Server.Reply like(User user, long postId, boolean like) {
        Post post = posts.get(postId);
        if (post == null || !post.published) {
            return Server.Reply.status(404);
        }
        boolean changed = like ? post.likes.add(user.uid) : post.likes.remove(user.uid);
        User author = server.user(post.author);
        if (changed && author != null) {
            author.profile.likeRecord = Math.max(0, author.profile.likeRecord + (like ? 1 : -1));
        }
        return Server.Reply.status(200);
    }

    /** Counts a download (0), a share (1), a forward (2) or a view (3) of the post. */
    private Server.Reply count(long postId, int what) {
        Post post = posts.get(postId);
        if (post == null) {
            return Server.Reply.status(404);
        }
        synchronized (post) {
            if (what == 0) {
                post.downloads++;
            } else if (what == 1) {
                post.shares++;
            } else if (what == 2) {
                post.forwards++;
            } else {
                post.views++;
            }
        }
        return Server.Reply.status(200);
    }

    /** The media category (3 videos, 4 photos, 5 music, 6 files) of a message type (2 to 6). */
    private static int categoryType(int messageType) {
        switch (messageType) {
            case 2: return 4;
            case 3: return 5;
            case 4: return 3;
            case 5:
            case 6: return 6;
            default: return 1;
        }
    }

    /** Whether the post's attachment falls in the profile tab (1 all, 2 movies, 3 to 6 as above). */
    private static boolean inCategory(Post post, int category) {
        return category <= 1 || categoryType(post.sender.type) == category;
    }

    private static String categoryOf(int senderType) {
        switch (senderType) {
            case 2: return "photo";
            case 3: return "music";
            case 4: return "video";
            case 5:
            case 6: return "file";
            default: return "text";
        }
    }

    private static boolean matches(Post post, String lower) {
        if (lower.isEmpty()) {
            return false;
        }
        String text = (post.text + " " + String.join(" ", post.tags) + " "
                + (post.sender.file == null ? "" : post.sender.file.title + " " + post.sender.file.fileName)).toLowerCase();
        return text.contains(lower);
    }

    private CollectionPayload collection(Favorite favorite) {
        CollectionPayload item = new CollectionPayload();
        item.id = favorite.id;
        item.favoriteId = favorite.id;
        item.postId = favorite.postId;
        item.name = name(favorite);
        item.fileType = favorite.item.type;
        item.type = categoryType(favorite.item.type);
        DownloadTask file = favorite.item.fileInfo;
        item.files = file == null ? new DownloadTask[0] : new DownloadTask[] {file};
        item.fileCount = item.files.length;
        item.totalSize = file == null ? 0 : file.length;
        item.timeStamp = favorite.time;
        item.senderId = favorite.item.senderId;
        item.sender = favorite.item.senderName;
        return item;
    }

    /** What a favourite is called: its text, else its post's text, else its file's name. */
    private String name(Favorite favorite) {
        Post post = posts.get(favorite.postId);
        DownloadTask file = favorite.item.fileInfo;
        if (!favorite.item.text.isEmpty()) {
            return favorite.item.text;
        }
        if (post != null && !post.text.isEmpty()) {
            return post.text;
        }
        return file == null ? "" : file.title.isEmpty() ? file.fileName : file.title;
    }

    private static CollectionPayload[] section(Map<Integer, List<CollectionPayload>> kinds, int type) {
        List<CollectionPayload> list = kinds.get(type);
        return list == null ? new CollectionPayload[0] : list.toArray(new CollectionPayload[0]);
    }

    private FavoriteItemPayload item(User viewer, Favorite favorite) {
        FavoriteItemPayload item = new FavoriteItemPayload();
        item.id = favorite.id;
        item.favoriteId = favorite.id;
        item.fileType = categoryType(favorite.item.type);
        item.description = name(favorite);
        item.createTime = favorite.time;
        item.updateTime = favorite.time;
        DownloadTask file = favorite.item.fileInfo;
        if (file != null) {
            item.file = file;
            item.fileName = file.fileName;
            item.title = file.title;
        }
        Post post = posts.get(favorite.postId);
        if (post != null && post.published) {
            item.post = payload(viewer, post, 2);
        }
        return item;
    }

    private static FavoriteItemPayload[] items(Map<Integer, List<FavoriteItemPayload>> kinds, int type) {
        List<FavoriteItemPayload> list = kinds.get(type);
        return list == null ? new FavoriteItemPayload[0] : list.toArray(new FavoriteItemPayload[0]);
    }
}
