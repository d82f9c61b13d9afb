package com.blizchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.meldalia.imt.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.share.AccountManager;
import app.share.DownloadTask;
import app.share.FeedResponse;
import app.share.MessagePayload;
import app.share.PostRequestBody;
import app.share.PrePostRequestBody;
import app.share.PrePostResponse;
import app.share.ProtoParser;
import app.share.Sender;
import app.share.SetDiscoveryRequest;
import server.Server;

/**
 * The feed, profile and favourites jobs against the stand-in server: one user (a peer) posts a
 * photo with a topic, the other, signed in through the app, finds it in the feed and the topic,
 * likes, saves and follows, and both sides see the counts and lists.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedJobsTest {


    @Test
    public void aPhotoPostWithATopicIsSeenLikedSavedAndFollowed() throws Exception {
        Peer author = Harness.peer("5553001");
        long postId = post(author, "The sea today", "#travel");

        MainActivity main = Harness.signIn("5553002");
        long uid = AccountManager.getInstance().getUid();
        View decor = main.getWindow().getDecorView();
        Harness.waitFor("the post in Trending", () -> find(decor, R.id.like_click_area) != null);
        assertEquals("Peer 5553001", Harness.text(find(decor, R.id.nickname)));
        assertEquals("The sea today", Harness.text(find(decor, R.id.description)).trim());
        Harness.picture(main, "feed-trending");

        Harness.tap(find(decor, R.id.like_click_area));
        Harness.waitFor("the like", () -> liked(uid, postId));
        assertEquals("1", Harness.text(find(decor, R.id.like)));
        settle();
        Harness.tap(find(decor, R.id.favorite_click_area));
        Harness.waitFor("the post saved", () -> Harness.server().feed.favorited(uid, postId));
        Harness.tap(find(find(decor, R.id.follow), R.id.button));
        Harness.waitFor("the follow", () -> Harness.server().contacts.isFriend(uid, author.uid));
        Harness.picture(main, "feed-liked");

        // The author's side: one follower in the profile (2003) and in the followers page (2012).
        app.share.OpenItemRequest profile = new app.share.OpenItemRequest();
        profile.itemId = author.uid;
        assertEquals(1, ProtoParser.parseInto(new app.share.UserResponse(), author.call(2003, profile).body).user.followedRecord);
        app.share.UpdateEntryRequest fans = new app.share.UpdateEntryRequest();
        fans.id = author.uid;
        assertEquals(uid, ProtoParser.parseInto(new app.share.UserListResponse(), author.call(2012, fans).body).users[0].uuid);

        // The app's side: the Following feed (3011) shows the author's post.
        Harness.tap((View) text(decor, main.getString(R.string.common_operate_following)).getParent());
        Harness.waitFor("the post in Following", () -> find(find(decor, R.id.post_layout), R.id.description) != null);
        assertEquals("The sea today", Harness.text(find(find(decor, R.id.post_layout), R.id.description)).trim());
        View page = find(decor, R.id.post_layout);
        while (!(page.getParent() instanceof ViewPager)) {
            page = (View) page.getParent();
        }
        ViewPager discovery = (ViewPager) page.getParent();
        assertEquals(page, ((app.share.SearchPagerAdapter) discovery.getAdapter()).getItem(discovery.getCurrentItem()).getView());
        Harness.picture(main, "feed-following");
        Harness.tap((View) text(decor, main.getString(R.string.common_content_trending)).getParent());

        // The author's side: the counts on the post and the like on the profile.
        MessagePayload seen = trending(author)[0];
        assertEquals(postId, seen.postId);
        assertEquals(1, seen.stats.likeCount);
        assertEquals(1, seen.stats.favoriteCount);
        assertFalse(seen.stats.isLiked);
        assertEquals(1, Harness.server().user(author.uid).profile.likeRecord);

        // The topic: its card in Trending opens its page, which lists the post.
        Harness.tap(find(decor, R.id.cover));
        Activity topic = Harness.next();
        View topicRoot = topic.getWindow().getDecorView();
        Harness.waitFor("the topic's posts", () -> find(topicRoot, R.id.like_click_area) != null);
        assertEquals("travel", Harness.text(find(topicRoot, R.id.title)));
        assertEquals("1", Harness.text(find(topicRoot, R.id.like)));
        Harness.picture(topic, "feed-topic");
        // Following the topic from its header.
        View header = (View) find(topicRoot, R.id.post_count).getParent().getParent();
        Harness.tap(find(find(header, R.id.follow), R.id.button));
        Harness.waitFor("the topic followed", () -> logged("cmd 4005 from " + uid + " -> 200"));
        // Its new-post button: a photo, as the picker's Next hands it on, and a text with the topic.
        Harness.tap(find(topicRoot, R.id.post));
        View picker = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        org.robolectric.Shadows.shadowOf(main.getApplication()).grantPermissions(app.share.PermissionManager.STORAGE_PERMISSIONS);
        Harness.tap(find(picker, R.id.photo));
        Activity album = Harness.next();
        java.io.File photo = new java.io.File(album.getCacheDir(), "boat.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        app.share.FileEventCenter.getInstance().notifyListUpdate(java.util.Collections.singletonList(
                new app.share.ImageContent(new app.share.DataBundle().put("id", "boat")
                        .put("name", "boat.png").put("file_path", photo.getPath()).put("file_size", photo.length()))));
        Harness.waitFor("the post editor", () -> org.robolectric.Shadows.shadowOf(main.getApplication()).peekNextStartedActivity() != null);
        Activity editor = Harness.next();
        android.widget.EditText words = editor.findViewById(R.id.edit_text);
        words.getText().append("Our boat");
        Harness.picture(editor, "feed-new-post");
        Harness.tap(editor.findViewById(R.id.share_btn));
        Harness.waitFor("the new post published", () -> Harness.server().user(uid).profile.postCount == 1);
        topic.finish();

        // The saved post in the Me tab's favourites.
        ViewPager pager = main.findViewById(R.id.main_pager_view);
        pager.setCurrentItem(3, false);
        Harness.idle();
        View me = (View) find(decor, R.id.edit_user_info_view).getParent();
        Harness.tap(find(me, R.id.favorite));
        Activity favorites = Harness.next();
        View favoritesRoot = favorites.getWindow().getDecorView();
        Harness.waitFor("the saved photo", () -> Harness.text(find(favoritesRoot, R.id.folder_title)).equals("The sea today (1)"));
        Harness.picture(favorites, "favorites");
        favorites.finish();

        // Me: the account counts one followed user, and the following list names the author.
        assertEquals(1, AccountManager.getInstance().getAccount().followRecord);
        Harness.tap(find(me, R.id.follow_count));
        Activity following = Harness.next();
        View followingRoot = following.getWindow().getDecorView();
        Harness.waitFor("the followed author", () -> find(followingRoot, R.id.nickname) != null);
        assertEquals("Peer 5553001", Harness.text(find(followingRoot, R.id.nickname)));
        Harness.picture(following, "me-following");
        following.finish();

        // Explore: the topic among its blocks.
        pager.setCurrentItem(2, false);
        Harness.waitFor("the explore topics", () -> find(decor, R.id.topic_name) != null);
        assertEquals("travel", Harness.text(find(decor, R.id.topic_name)));
        Harness.picture(main, "explore");
        author.close();
    }

    @Test
    public void likesDeletesAndHiddenPostsFollowTheirOwners() throws Exception {
        Peer author = Harness.peer("5553031");
        Peer reader = Harness.peer("5553032");
        long postId = post(author, "Rules", "#rules");
        app.share.StopBackupRequest like = new app.share.StopBackupRequest();
        like.taskId = postId;
        reader.call(3004, like);
        reader.call(3004, like);
        assertEquals(1, trending(author)[0].stats.likeCount);
        assertTrue(trending(reader)[0].stats.isLiked);
        app.share.PauseBackupRequest unlike = new app.share.PauseBackupRequest();
        unlike.taskId = postId;
        reader.call(3006, unlike);
        assertEquals(0, trending(author)[0].stats.likeCount);
        assertEquals(0, Harness.server().user(author.uid).profile.likeRecord);

        // Not interested hides the post from the reader alone.
        app.share.SetFavoritesRequest hide = new app.share.SetFavoritesRequest();
        hide.favoriteIds = new long[] {postId};
        reader.call(2106, hide);
        assertEquals(0, count(trending(reader), postId));
        assertEquals(1, count(trending(author), postId));

        // Only the author deletes, and the post leaves every feed and the author's count.
        app.share.StopSyncRequest delete = new app.share.StopSyncRequest();
        delete.taskId = postId;
        assertEquals(404, reader.call(3001, delete).statusCode);
        long posts = Harness.server().user(author.uid).profile.postCount;
        assertEquals(200, author.call(3001, delete).statusCode);
        assertEquals(posts - 1, Harness.server().user(author.uid).profile.postCount);
        assertEquals(0, count(trending(author), postId));
        assertEquals(404, reader.call(3004, like).statusCode);
        author.close();
        reader.close();
    }

    @Test
    public void favouritesAndTheTwoMeaningsOf2108() throws Exception {
        Peer author = Harness.peer("5553041");
        Peer saver = Harness.peer("5553042");
        long postId = post(author, "Kept", "#kept");
        MessagePayload seen = trending(saver)[0];
        app.share.ItemListMessage add = new app.share.ItemListMessage();
        add.items = new app.share.ItemMessage[] {new app.share.ItemMessage(), new app.share.ItemMessage()};
        add.items[0].type = 2;
        add.items[0].fileInfo = seen.sender.file;
        add.items[1].type = 1;
        add.items[1].text = "a note";
        add.timestamp = postId;
        assertEquals(200, saver.call(2200, add).statusCode);
        assertTrue(trending(saver)[0].stats.isFavorited);
        assertEquals(1, trending(author)[0].stats.favoriteCount);

        // 2108 with a message in field 1: does the server hold this file?
        app.share.PayloadMessage check = new app.share.PayloadMessage();
        check.payload = seen.sender;
        assertTrue(ProtoParser.parseInto(new app.share.FavoriteCheckResponse(), saver.call(2108, check).body).value);
        check.payload = new Sender();
        check.payload.file = new DownloadTask();
        check.payload.file.md5 = "unknown";
        assertFalse(ProtoParser.parseInto(new app.share.FavoriteCheckResponse(), saver.call(2108, check).body).value);
        // 2108 with a flag in field 1 (or none, for false): the explicit-content filter.
        app.share.SetAutoSyncRequest filter = new app.share.SetAutoSyncRequest();
        filter.autoSync = true;
        assertEquals(18, ProtoParser.parseInto(new app.share.UnreadResponse(), saver.call(2108, filter).body).count);
        filter.autoSync = false;
        assertEquals(99, ProtoParser.parseInto(new app.share.UnreadResponse(), saver.call(2108, filter).body).count);
        assertEquals(99, Harness.server().user(saver.uid).settings.get("preferLevel").getAsInt());

        // Removing by favourite id (priority 1) takes one; by post id (priority 2) the rest.
        app.share.SetPriorityRequest remove = new app.share.SetPriorityRequest();
        remove.itemIds = new long[] {postId};
        remove.priority = 1;
        assertEquals(0, ProtoParser.parseInto(new app.share.FavoriteResponse(), saver.call(2201, remove).body).value.length);
        remove.priority = 2;
        assertEquals(2, ProtoParser.parseInto(new app.share.FavoriteResponse(), saver.call(2201, remove).body).value.length);
        assertFalse(trending(saver)[0].stats.isFavorited);
        author.close();
        saver.close();
    }

    private static int count(MessagePayload[] items, long postId) {
        int n = 0;
        for (MessagePayload item : items) {
            n += item.postId == postId ? 1 : 0;
        }
        return n;
    }

    /** Waits out the post actions' double-tap guard (two seconds on the app's clock). */
    static void settle() {
        for (int i = 0; i < 5; i++) {
            Harness.idle();
        }
    }

    private static boolean logged(String prefix) {
        for (String line : Harness.server().log()) {
            if (line.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    static boolean reported(String prefix) {
        for (String line : Harness.server().feed.reports.toArray(new String[0])) {
            if (line.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** The first shown view whose text is that text, or null. */
    private static View text(View root, String text) {
        if (root.isShown() && root instanceof android.widget.TextView && text.equals(Harness.text(root))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean liked(long uid, long postId) {
        return Harness.server().feed.posts.get(postId).likes.contains(uid);
    }

    /** The first shown view with that id under root, or null. */
    static View find(View root, int id) {
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The peer posts a photo (uploaded as the app uploads thumbnails) with a text and a topic. */
    static long post(Peer peer, String text, String topic) throws IOException {
        byte[] photo = new byte[] {(byte) 0x89, 'P', 'N', 'G'};
        PrePostRequestBody body = new PrePostRequestBody();
        body.sender = new Sender();
        body.sender.type = 2;
        body.sender.file = new DownloadTask();
        body.sender.file.md5 = "md5-" + text.hashCode();
        body.sender.file.fileName = "photo.png";
        body.sender.file.fileSize = photo.length;
        body.sender.file.remoteUrl = upload(peer, body.sender.file.md5, photo);
        body.tagNames = new String[] {topic};
        body.text = text;
        PrePostResponse created = ProtoParser.parseInto(new PrePostResponse(), peer.call(30010, body).body);
        PostRequestBody publish = new PostRequestBody();
        publish.postId = created.data.postId;
        assertEquals(200, peer.call(30011, publish).statusCode);
        return created.data.postId;
    }

    static MessagePayload[] trending(Peer peer) {
        SetDiscoveryRequest refresh = new SetDiscoveryRequest();
        refresh.discoveryState = 2;
        return ProtoParser.parseInto(new FeedResponse(), peer.call(3010, refresh).body).items;
    }

    /** POST /upload/thumbnail as a multipart form; the URL the server keeps the bytes at. */
    private static String upload(Peer peer, String md5, byte[] bytes) throws IOException {
        String boundary = "feed-test-boundary";
        ByteArrayOutputStream form = new ByteArrayOutputStream();
        String[][] fields = {{"token", peer.token}, {"digest", md5}, {"fileSize", String.valueOf(bytes.length)}};
        for (String[] field : fields) {
            form.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"\r\n\r\n"
                    + field[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        form.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"thumbnail\"; filename=\"photo.png\"\r\n"
                + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        form.write(bytes);
        form.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpURLConnection connection = (HttpURLConnection) new URL(Harness.server().baseUrl() + "/upload/thumbnail").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toByteArray());
        }
        String answer = new String(Server.read(connection.getInputStream()), StandardCharsets.UTF_8);
        String url = new com.google.gson.JsonParser().parse(answer).getAsJsonObject()
                .getAsJsonObject("data").get("thumbnailUrl").getAsString();
        assertNotNull(Harness.server().file(url));
        assertTrue(url.startsWith(Harness.server().baseUrl()));
        return url;
    }
}
