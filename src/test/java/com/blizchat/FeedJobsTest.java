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
        Harness.picture(main, "feed-liked");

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
        topic.finish();

        // The saved post in the Me tab's favourites.
        ViewPager pager = main.findViewById(R.id.main_pager_view);
        pager.setCurrentItem(3, false);
        Harness.idle();
        View me = (View) find(decor, R.id.edit_user_info_view).getParent();
        Harness.tap(find(me, R.id.favorite));
        Activity favorites = Harness.next();
        View favoritesRoot = favorites.getWindow().getDecorView();
        settle();
        Harness.picture(favorites, "favorites");
        Harness.waitFor("the saved photo", () -> Harness.text(find(favoritesRoot, R.id.folder_title)).endsWith("(1)"));
        author.close();
    }

    @Test
    public void profilesOpenFromAPostAndFromMe() throws Exception {
        Peer author = Harness.peer("5553011");
        long postId = post(author, "Hills at dawn", "#walks");
        MainActivity main = Harness.signIn("5553012");
        long uid = AccountManager.getInstance().getUid();
        View decor = main.getWindow().getDecorView();
        Harness.waitFor("the post in Trending", () -> find(decor, R.id.content_info) != null);

        // Another user's profile: the author area opens it, with the author's posts.
        Harness.tap(find(decor, R.id.content_info));
        Activity profile = Harness.next();
        View profileRoot = profile.getWindow().getDecorView();
        android.support.v7.widget.RecyclerView posts = profile.findViewById(R.id.post_list);
        Harness.waitFor("the author's posts", () -> posts.getAdapter().getItemCount() > 1);
        assertEquals("Peer 5553011", Harness.text(find(profileRoot, R.id.nickname)));
        Harness.picture(profile, "profile-other");
        posts.scrollToPosition(posts.getAdapter().getItemCount() - 1);
        Harness.idle();
        assertEquals("Hills at dawn", Harness.text(find(posts, R.id.description)).trim());

        // Report the user: more, report, a reason.
        Harness.tap(find(find(profileRoot, R.id.title_view), R.id.more));
        View sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        android.support.v7.widget.RecyclerView operations = (android.support.v7.widget.RecyclerView) find(sheet, R.id.operate_recycler_view);
        Harness.tap(operations.getChildAt(2));
        Activity reportPage = Harness.next();
        View report = reportPage.getWindow().getDecorView();
        Harness.picture(reportPage, "profile-report");
        android.support.v7.widget.RecyclerView reasons = (android.support.v7.widget.RecyclerView) find(report, R.id.recycler_view);
        Harness.tap(reasons.getChildAt(0));
        Harness.tap(find(report, R.id.report));
        Harness.waitFor("the report", () -> reported("user " + author.uid + " by " + uid + " "));
        profile.finish();

        // Me: edit profile opens the profile editor, whose name form saves through 2100.
        ((ViewPager) main.findViewById(R.id.main_pager_view)).setCurrentItem(3, false);
        Harness.idle();
        Harness.tap(find(decor, R.id.edit_user_info_view));
        Activity editor = Harness.next();
        Harness.picture(editor, "profile-edit");
        Harness.tap(find(editor.getWindow().getDecorView(), R.id.name));
        Activity name = Harness.next();
        ((android.widget.EditText) name.findViewById(R.id.content)).setText("Walker");
        Harness.picture(name, "profile-edit-name");
        Harness.tap(name.findViewById(R.id.save));
        Harness.waitFor("the new name", () -> "Walker".equals(Harness.server().user(uid).profile.nickname));
        author.close();
    }

    @Test
    public void favouritesListSearchAndRemove() throws Exception {
        Peer author = Harness.peer("5553021");
        long postId = post(author, "Old harbour", "#boats");
        MainActivity main = Harness.signIn("5553022");
        long uid = AccountManager.getInstance().getUid();
        View decor = main.getWindow().getDecorView();
        Harness.waitFor("the post in Trending", () -> find(decor, R.id.favorite_click_area) != null);
        settle();
        Harness.tap(find(decor, R.id.favorite_click_area));
        Harness.waitFor("the post saved", () -> Harness.server().feed.favorited(uid, postId));

        // The list, by section, and a search in it.
        ((ViewPager) main.findViewById(R.id.main_pager_view)).setCurrentItem(3, false);
        Harness.idle();
        Harness.tap(find(decor, R.id.favorite));
        Activity favorites = Harness.next();
        View list = favorites.getWindow().getDecorView();
        Harness.waitFor("the saved post", () -> Harness.text(find(list, R.id.folder_title)).equals("Old harbour (1)"));
        Harness.tap(((ViewGroup) find(list, R.id.right_menu_pannel)).getChildAt(0));
        Activity search = Harness.next();
        android.widget.EditText keyword = search.findViewById(R.id.search_keyword);
        keyword.setText("harbour");
        keyword.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        View results = search.getWindow().getDecorView();
        settle();
        Harness.picture(search, "favorites-search");
        Harness.waitFor("the search result", () -> find(results, R.id.photo) != null);
        search.finish();
        favorites.finish();

        // Removing: the post's favourite area again takes it out of the list.
        ((ViewPager) main.findViewById(R.id.main_pager_view)).setCurrentItem(1, false);
        Harness.idle();
        settle();
        Harness.tap(find(decor, R.id.favorite_click_area));
        Harness.waitFor("the favourite removed", () -> !Harness.server().feed.favorited(uid, postId));
        assertEquals(0, trending(author)[0].stats.favoriteCount);
        author.close();
    }

    /** Waits out the post actions' double-tap guard (two seconds on the app's clock). */
    private static void settle() {
        for (int i = 0; i < 5; i++) {
            Harness.idle();
        }
    }

    private static boolean reported(String prefix) {
        for (String line : Harness.server().feed.reports.toArray(new String[0])) {
            if (line.startsWith(prefix)) {
                return true;
            }
        }
        return false;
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
