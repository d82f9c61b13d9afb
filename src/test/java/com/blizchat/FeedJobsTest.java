package com.blizchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
        // Topics are on in the post editor.
        Harness.server().settings.config.put("post_topic_enable", "true");
        Peer author = Harness.peer("5553001");
        long postId = post(author, "The sea today", "#travel");

        MediaStoreHost.install();
        MainActivity main = Harness.signIn("5553002");
        long uid = AccountManager.getInstance().getUid();
        View decor = main.getWindow().getDecorView();
        tab(main, 3);
        assertEquals("0", Harness.text(find((View) find(decor, R.id.edit_user_info_view).getParent(), R.id.follow_count)));
        tab(main, 1);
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
        Harness.tap((View) ShareJobsTest.shown(decor, main.getString(R.string.common_operate_following)).getParent());
        Harness.waitFor("the post in Following", () -> find(find(decor, R.id.post_layout), R.id.description) != null);
        assertEquals("The sea today", Harness.text(find(find(decor, R.id.post_layout), R.id.description)).trim());
        View page = find(decor, R.id.post_layout);
        while (!(page.getParent() instanceof ViewPager)) {
            page = (View) page.getParent();
        }
        ViewPager discovery = (ViewPager) page.getParent();
        assertEquals(page, ((app.share.SearchPagerAdapter) discovery.getAdapter()).getItem(discovery.getCurrentItem()).getView());
        Harness.picture(main, "feed-following");
        Harness.tap((View) ShareJobsTest.shown(decor, main.getString(R.string.common_content_trending)).getParent());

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
        final View topicRoot = topic.getWindow().getDecorView();
        Harness.waitFor("the topic's posts", () -> find(topicRoot, R.id.like_click_area) != null);
        assertEquals("travel", Harness.text(find(topicRoot, R.id.title)));
        assertEquals("1", Harness.text(find(topicRoot, R.id.like)));
        Harness.picture(topic, "feed-topic");
        // Following the topic from its header.
        View header = (View) find(topicRoot, R.id.post_count).getParent().getParent();
        Harness.tap(find(find(header, R.id.follow), R.id.button));
        assertEquals("Posts: 1 · Followers: 0", Harness.text(find(header, R.id.post_count)));
        Harness.waitFor("the topic followed", () -> logged("cmd 4005 from " + uid + " -> 200"));
        Harness.waitFor("the follow spinner gone", () -> find(header, R.id.progress_bar) == null);
        // Its new-post button: a photo checked in the picker, its Next, and a text with the topic.
        org.robolectric.Shadows.shadowOf(main.getApplication()).grantPermissions(app.share.PermissionManager.STORAGE_PERMISSIONS);
        publish(main, topicRoot, "Our boat", "IMG_0412.jpg");
        Harness.waitFor("the new post published", () -> Harness.server().user(uid).profile.postCount == 1);
        // The new post: under its topic once the page is pulled down, in Trending, with its #travel
        // as a link.
        pull(topicRoot);
        Harness.waitFor("the new post under its topic", () -> described(topicRoot, "Our boat") != null);
        assertLink("#travel", described(topicRoot, "Our boat"));
        Harness.picture(topic, "feed-topic-new-post");
        // Scrolled to its end after the pull, the page shows one "no more" line.
        android.support.v7.widget.RecyclerView topicPosts = topicRoot.findViewById(R.id.recyclerView);
        topicPosts.scrollToPosition(topicPosts.getAdapter().getItemCount() - 1);
        Harness.idle();
        assertEquals(1, countShown(topicRoot, topic.getString(R.string.brvah_no_more)));
        topicPosts.scrollToPosition(0);
        // A post with two photos, from the same page: in Trending and at the author. The editor's
        // topic picker gives the topic's two posts and its two participants.
        assertEquals("2" + main.getString(R.string.common_content_posts) + ", 2" + main.getString(R.string.common_content_participants),
                publish(main, topicRoot, "Two kites", "IMG_0412.jpg", "harbour.png"));
        Harness.waitFor("the two-photo post published", () -> Harness.server().user(uid).profile.postCount == 2);
        topic.finish();
        Harness.tap((View) ShareJobsTest.shown(decor, main.getString(R.string.common_content_trending)).getParent());
        pull(decor);
        Harness.waitFor("the new post in Trending", () -> described(decor, "Our boat") != null);
        assertLink("#travel", described(decor, "Our boat"));
        assertNotNull(described(decor, "Two kites"));
        Harness.picture(main, "feed-new-post-trending");
        // The author's side: the new post holds the photo picked, whole; the other, both photos.
        MessagePayload boat = java.util.Arrays.stream(trending(author)).filter(item -> item.description.contains("Our boat")).findFirst().get();
        assertEquals("IMG_0412.jpg", boat.sender.file.fileName);
        Harness.waitFor("the photo uploaded", () -> Harness.server().files.files.values().stream()
                .anyMatch(file -> file.md5.equals(boat.sender.file.md5) && file.complete()));
        org.junit.Assert.assertArrayEquals(java.nio.file.Files.readAllBytes(MediaStoreHost.photo.toPath()), ShareJobsTest.fetch(author, boat.sender.file));
        MessagePayload kites = java.util.Arrays.stream(trending(author)).filter(item -> item.description.contains("Two kites")).findFirst().get();
        assertEquals(2, kites.sender.folder.items.length);
        assertTrue(kites.sender.folder.thumbUrl.startsWith(Harness.server().baseUrl()));
        // Shared to WhatsApp from Trending, the two-photo post goes with its cover downloaded.
        android.content.pm.PackageInfo whatsApp = new android.content.pm.PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        org.robolectric.Shadows.shadowOf(main.getPackageManager()).installPackage(whatsApp);
        // The host's part: the public folders are on the external storage, as on a device.
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(
                android.os.Environment.getExternalStorageDirectory().toPath());
        View kitesRow = described(decor, "Two kites");
        while (!(kitesRow.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            kitesRow = (View) kitesRow.getParent();
        }
        Harness.tap(find(kitesRow, R.id.whatsapp_click_area));
        Harness.waitFor("the share to WhatsApp", () -> org.robolectric.Shadows.shadowOf(main.getApplication()).peekNextStartedActivity() != null);
        android.content.Intent shared = org.robolectric.Shadows.shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals("com.whatsapp", shared.getPackage());
        android.net.Uri cover = shared.getParcelableExtra(android.content.Intent.EXTRA_STREAM);
        assertEquals("content", cover.getScheme());
        try (java.io.InputStream in = main.getContentResolver().openInputStream(cover)) {
            org.junit.Assert.assertArrayEquals(Harness.server().file(kites.sender.folder.thumbUrl), Server.read(in));
        }
        // A pull on Trending brings the author's newer post.
        post(author, "Gulls at the pier", "#travel");
        pull(decor);
        Harness.waitFor("the author's newer post in Trending", () -> described(decor, "Gulls at the pier") != null);
        // A long post shows its first lines and "More"; the link opens and closes the text in place.
        String tide = "The tide came in over the flat sand at noon, the boats turned on their ropes, the gulls"
                + " rose from the water in one white cloud, and the children ran back up the beach with their"
                + " buckets full of shells, while the old men on the wall went on talking about the storm of"
                + " last winter and the roof it took from the harbour office.";
        post(author, tide, "#travel");
        pull(decor);
        Harness.waitFor("the long post in Trending", () -> described(decor, "The tide came in") != null);
        android.widget.TextView tideView = described(decor, "The tide came in");
        assertFalse(Harness.text(tideView).contains("harbour office"));
        tapLink(decor, tideView, main.getString(R.string.common_more));
        assertTrue(Harness.text(tideView).contains(tide));
        Harness.picture(main, "feed-long-post-open");
        tapLink(decor, tideView, main.getString(R.string.common_less));
        assertFalse(Harness.text(tideView).contains("harbour office"));
        assertNull("a post page opened", org.robolectric.Shadows.shadowOf(main.getApplication()).peekNextStartedActivity());

        // The saved post in the Me tab's favourites.
        tab(main, 3);
        View me = (View) find(decor, R.id.edit_user_info_view).getParent();
        Harness.tap(find(me, R.id.favorite));
        Activity favorites = Harness.next();
        View favoritesRoot = favorites.getWindow().getDecorView();
        Harness.waitFor("the saved photo", () -> Harness.text(find(favoritesRoot, R.id.folder_title)).equals("The sea today (1)"));
        Harness.picture(favorites, "favorites");
        favorites.finish();

        // Me: the tab counts the two posts and one followed user, and the following list names the author.
        assertEquals("2", Harness.text(find(me, R.id.post_count)));
        assertEquals("1", Harness.text(find(me, R.id.follow_count)));
        Harness.tap(find(me, R.id.follow_count));
        Activity following = Harness.next();
        View followingRoot = following.getWindow().getDecorView();
        Harness.waitFor("the followed author", () -> find(followingRoot, R.id.nickname) != null);
        assertEquals("Peer 5553001", Harness.text(find(followingRoot, R.id.nickname)));
        Harness.picture(following, "me-following");
        following.finish();

        // Me's posts: the new one, and under its topic, as a link.
        Harness.tap(find(me, R.id.post_count));
        Activity mine = Harness.next();
        View mineRoot = mine.getWindow().getDecorView();
        android.support.v7.widget.RecyclerView ownPosts = mine.findViewById(R.id.post_list);
        Harness.waitFor("the own posts", () -> ownPosts.getAdapter().getItemCount() > 1);
        ownPosts.scrollToPosition(ownPosts.getAdapter().getItemCount() - 1);
        Harness.waitFor("the own post", () -> described(mineRoot, "Our boat") != null);
        assertLink("#travel", described(mineRoot, "Our boat"));
        assertNull(ShareJobsTest.shown(mineRoot, mine.getString(R.string.prof_my_empty_title)));
        Harness.picture(mine, "me-posts");
        mine.finish();

        // Explore: the topic among its blocks.
        tab(main, 2);
        Harness.waitFor("the explore topics", () -> find(decor, R.id.topic_name) != null);
        assertEquals("travel", Harness.text(find(decor, R.id.topic_name)));
        Harness.picture(main, "explore");

        // A new topic's card in Trending shows one avatar for each participant with a portrait:
        // none at first, then two once the author and another user with portraits have posted.
        post(author, "Kites on the dune", "#kites");
        tab(main, 1);
        pull(decor);
        Harness.waitFor("the kites card", () -> topicCard(decor, "kites") != null);
        assertNull(find(topicCard(decor, "kites"), R.id.avatar0));
        portrait(author);
        Peer flyer = Harness.peer("5553003");
        portrait(flyer);
        post(flyer, "Red kite", "#kites");
        pull(decor);
        Harness.waitFor("the kites card's two avatars", () -> topicCard(decor, "kites") != null
                && find(topicCard(decor, "kites"), R.id.avatar1) != null);
        assertNotNull(find(topicCard(decor, "kites"), R.id.avatar0));
        assertNull(find(topicCard(decor, "kites"), R.id.avatar2));
        Harness.picture(main, "feed-topic-card");
        flyer.close();
        author.close();
    }

    /** The peer saves a portrait on its profile (2100), as the profile page does. */
    private static void portrait(Peer peer) throws IOException {
        app.share.UpdateProfileRequest profile = new app.share.UpdateProfileRequest();
        profile.nickname = "Peer " + peer.mobile;
        profile.birthday = -1;
        profile.portrait = upload(peer, "portrait-" + peer.mobile, new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        assertEquals(200, peer.call(2100, profile).statusCode);
    }

    /** The feed row of the shown topic card with that title, or null. */
    private static View topicCard(View root, String name) {
        for (View row : FavouritesJobTest.shown(root, R.id.title)) {
            if (Harness.text(row).equals(name)) {
                while (row.getParent() instanceof View && !(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
                    row = (View) row.getParent();
                }
                if (row.getParent() instanceof android.support.v7.widget.RecyclerView) {
                    return row;
                }
            }
        }
        return null;
    }

    /**
     * The topic page's new-post button: the photos checked in the picker, its Next, the words, Share.
     * Returns what the editor's topic picker shows under the topic travel.
     */
    private static String publish(MainActivity main, View topicRoot, String words, String... photos) {
        Harness.tap(find(topicRoot, R.id.post));
        View picker = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Harness.tap(find(picker, R.id.photo));
        Activity album = Harness.next();
        for (String photo : photos) {
            ShareJobsTest.tapRow(album, photo);
        }
        Harness.picture(album, "feed-new-post-picker-" + photos.length);
        Harness.tap(album.findViewById(R.id.btn_next));
        Harness.waitFor("the post editor", () -> org.robolectric.Shadows.shadowOf(main.getApplication()).peekNextStartedActivity() != null);
        Activity editor = Harness.next();
        Harness.tap(editor.findViewById(R.id.topic_btn));
        Activity topics = Harness.next();
        View topicsRoot = topics.getWindow().getDecorView();
        Harness.waitFor("the topics", () -> ShareJobsTest.shown(topicsRoot, "travel") != null);
        // The last travel row: the recommended one, with the server's counts.
        String travel = null;
        ViewGroup rows = topics.findViewById(R.id.recycler_view);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if ("travel".equals(Harness.text(rows.getChildAt(i).findViewById(R.id.nickname)))) {
                travel = Harness.text(rows.getChildAt(i).findViewById(R.id.user_desc));
            }
        }
        Harness.tap(topics.findViewById(R.id.back));
        ((android.widget.EditText) editor.findViewById(R.id.edit_text)).getText().append(words);
        Harness.picture(editor, "feed-new-post-" + photos.length);
        Harness.tap(editor.findViewById(R.id.share_btn));
        return travel;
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

    /** Taps the main screen's tab at that index, as a user does. */
    static void tab(MainActivity main, int index) {
        Harness.tap(((ViewGroup) main.findViewById(R.id.main_pager_indicator)).getChildAt(index));
    }

    /** A finger pulling the shown refresh layout down from its top. */
    static void pull(View root) {
        View layout = firstOf(root, com.scwang.smartrefresh.layout.SmartRefreshLayout.class);
        assertNotNull("a refresh layout", layout);
        long at = android.os.SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(at, at, android.view.MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 900; y += 30) {
            layout.dispatchTouchEvent(android.view.MotionEvent.obtain(at, at + y, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(at, at + 1000, android.view.MotionEvent.ACTION_UP, x, 900, 0));
        Harness.idle();
    }

    private static View firstOf(View root, Class<?> type) {
        if (type.isInstance(root) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = firstOf(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** How many shown views read that text. */
    static int countShown(View root, String text) {
        int count = root instanceof android.widget.TextView && root.isShown() && Harness.text(root).equals(text) ? 1 : 0;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                count += countShown(((ViewGroup) root).getChildAt(i), text);
            }
        }
        return count;
    }

    /** The first shown post description holding those words, or null. */
    static android.widget.TextView described(View root, String words) {
        if (root.getId() == R.id.description && root.isShown() && Harness.text(root).contains(words)) {
            return (android.widget.TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                android.widget.TextView found = described(((ViewGroup) root).getChildAt(i), words);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The link over those words in the text view's text, or null. */
    static android.text.style.ClickableSpan clickable(android.widget.TextView view, String words) {
        android.text.Spanned text = (android.text.Spanned) view.getText();
        for (android.text.style.ClickableSpan span : text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().trim().equals(words)) {
                return span;
            }
        }
        return null;
    }

    /** A finger's tap on the link over those words, where the text view shows them. */
    static void tapLink(View decor, android.widget.TextView view, String words) {
        android.text.Spanned text = (android.text.Spanned) view.getText();
        int at = text.getSpanStart(clickable(view, words)) + 1;
        android.text.Layout layout = view.getLayout();
        int line = layout.getLineForOffset(at);
        int[] place = new int[2];
        view.getLocationInWindow(place);
        float x = place[0] + view.getTotalPaddingLeft() + layout.getPrimaryHorizontal(at) + 2;
        float y = place[1] + view.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        Harness.idle();
    }

    static void assertLink(String words, android.widget.TextView view) {
        assertNotNull(words + " as a link in " + view.getText(), clickable(view, words));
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
        return post(peer, text, topic, 2);
    }

    /** The same with a file of that sender type (2 photo, 4 video). */
    static long post(Peer peer, String text, String topic, int type) throws IOException {
        byte[] photo = new byte[] {(byte) 0x89, 'P', 'N', 'G'};
        PrePostRequestBody body = new PrePostRequestBody();
        body.sender = new Sender();
        body.sender.type = type;
        body.sender.file = new DownloadTask();
        body.sender.file.md5 = "md5-" + text.hashCode();
        body.sender.file.fileName = "photo.png";
        body.sender.file.fileSize = photo.length;
        body.sender.file.length = photo.length;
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
