/*
 * Runs the favourites job from the feed. A peer posts four items and the signed-in app saves three
 * of them from Trending. The Me tab's favourites list, its search, the feeling-lucky page and the
 * file row's delete are then checked, and the last step unsaves a post from the feed. row scrolls
 * the feed until a post's description shows and returns its row, and shown gathers every shown
 * view with an id. Each save or removal is confirmed with Harness.server().feed.favorited.
 */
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
 * The favourites job against the stand-in server: posts (photos, a file) saved from the feed,
 * listed by section in the Me tab with the file's size, found by search and removed again (the
 * file from its row's menu).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavouritesJobTest {

    @Test
    public void favouritesListSearchAndRemove() throws Exception {
        Peer author = Harness.peer("5553021");
        // Harbour film is posted with sender type 4 and Tide tables with type 5, which the list
        // later shows as a file; the other two use post's default type 2.
        FeedJobsTest.post(author, "Harbour film", "#boats", 4);
        long otherId = FeedJobsTest.post(author, "Night market", "#food");
        long postId = FeedJobsTest.post(author, "Old harbour", "#boats");
        long fileId = FeedJobsTest.post(author, "Tide tables", "#boats", 5);
        MainActivity main = Harness.signIn("5553022");
        long uid = AccountManager.getInstance().getUid();
        View decor = main.getWindow().getDecorView();
        Harness.waitFor("the posts in Trending", () -> FeedJobsTest.find(decor, R.id.favorite_click_area) != null);
        // Both posts saved.
        FeedJobsTest.settle();
        Harness.tap(FeedJobsTest.find(row(decor, "Old harbour"), R.id.favorite_click_area));
        FeedJobsTest.settle();
        Harness.tap(FeedJobsTest.find(row(decor, "Night market"), R.id.favorite_click_area));
        FeedJobsTest.settle();
        Harness.tap(FeedJobsTest.find(row(decor, "Tide tables"), R.id.favorite_click_area));
        // Only three posts are saved; Harbour film never is, which later narrows the search.
        Harness.waitFor("the posts saved", () -> Harness.server().feed.favorited(uid, postId)
                && Harness.server().feed.favorited(uid, otherId) && Harness.server().feed.favorited(uid, fileId));

        // The list, by section, and a search in it: one hit, then none.
        FeedJobsTest.tab(main, 3);
        Harness.tap(FeedJobsTest.find(decor, R.id.favorite));
        Activity favorites = Harness.next();
        View list = favorites.getWindow().getDecorView();
        // A saved post's folder title carries a count in brackets, here "Old harbour (1)".
        Harness.waitFor("the saved posts", () -> shown(list, R.id.folder_title).stream()
                .anyMatch(title -> Harness.text(title).equals("Old harbour (1)")));
        // The saved file in its section, with its size.
        Harness.waitFor("the saved file", () -> FeedJobsTest.find(list, R.id.file_info) != null);
        assertEquals("Tide tables", Harness.text(FeedJobsTest.find(list, R.id.file_name)));
        // The size is 4B because post uploads the four PNG header bytes as the file.
        assertTrue(Harness.text(FeedJobsTest.find(list, R.id.file_info)).endsWith(" · 4B"));
        Harness.picture(favorites, "favorites-list");
        // The first child of the right menu panel opens the favourites search.
        Harness.tap(((ViewGroup) FeedJobsTest.find(list, R.id.right_menu_pannel)).getChildAt(0));
        Activity search = Harness.next();
        android.widget.EditText keyword = search.findViewById(R.id.search_keyword);
        View results = search.getWindow().getDecorView();
        keyword.setText("harbour");
        // Each keyword is submitted through the IME search action, and the count of shown photo
        // views is waited on.
        keyword.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // "harbour" gives one result because, of the two posts that hold the word, only Old
        // harbour was saved.
        Harness.waitFor("the search result", () -> shown(results, R.id.photo).size() == 1);
        Harness.picture(search, "favorites-search");
        keyword.setText("zebra");
        keyword.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        Harness.waitFor("no result", () -> shown(results, R.id.photo).isEmpty());
        // With no hits, the title view shows the empty-search string.
        assertTrue(FeedJobsTest.find(results, R.id.title).isShown());
        assertEquals(search.getString(R.string.search_no_results_empty), Harness.text(FeedJobsTest.find(results, R.id.title)));
        Harness.picture(search, "favorites-search-none");
        // A search for the file: its row names it and gives its size.
        keyword.setText("tide");
        keyword.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        Harness.waitFor("the file found", () -> FeedJobsTest.find(results, R.id.album_desc) != null);
        // The file's hit shows the uploaded name photo.png and, below it, the post text with its
        // size.
        assertEquals("photo.png", Harness.text(FeedJobsTest.find(results, R.id.album_name)));
        assertEquals("Tide tables · 4B", Harness.text(FeedJobsTest.find(results, R.id.album_desc)));
        Harness.picture(search, "favorites-search-file");
        search.finish();

        // Feeling lucky, at the end of the list, opens its cards.
        android.support.v7.widget.RecyclerView saved = favorites.findViewById(R.id.recycler_view);
        // Scrolling to the last item lays out the icon_end view, whose parent is the feeling-lucky
        // entry that is tapped.
        saved.scrollToPosition(saved.getAdapter().getItemCount() - 1);
        Harness.idle();
        Harness.tap((View) FeedJobsTest.find(list, R.id.icon_end).getParent());
        Activity lucky = Harness.next();
        android.support.v7.widget.RecyclerView cards = lucky.findViewById(R.id.list);
        // The lucky page counts as open once its card list's adapter has any item.
        Harness.waitFor("the lucky card", () -> cards.getAdapter().getItemCount() > 0);
        Harness.picture(lucky, "feeling-lucky");
        lucky.finish();
        // The file's row menu deletes it.
        Harness.tap(FeedJobsTest.find((View) FeedJobsTest.find(list, R.id.file_info).getParent().getParent(), R.id.more));
        ChatJobsTest.tapPopup(R.id.delete);
        Harness.waitFor("the file's favourite deleted", () -> !Harness.server().feed.favorited(uid, fileId));
        Harness.waitFor("the file's row gone", () -> FeedJobsTest.find(list, R.id.file_info) == null);
        favorites.finish();

        // Removing: the post's favourite area again takes it out of the list.
        FeedJobsTest.tab(main, 1);
        FeedJobsTest.settle();
        Harness.tap(FeedJobsTest.find(row(decor, "Old harbour"), R.id.favorite_click_area));
        Harness.waitFor("the favourite removed", () -> !Harness.server().feed.favorited(uid, postId));
        author.close();
    }

    /** The feed's row of the post with those words, scrolled to as a finger does. */
    private static View row(View root, String words) {
        android.support.v7.widget.RecyclerView feed = null;
        // Climbs from the first favourite area to the RecyclerView that directly holds its row;
        // the feed is assumed to show at least one post.
        for (View at = FeedJobsTest.find(root, R.id.favorite_click_area); feed == null; at = (View) at.getParent()) {
            feed = at.getParent() instanceof android.support.v7.widget.RecyclerView
                    ? (android.support.v7.widget.RecyclerView) at.getParent() : null;
        }
        // Starting from position 0 makes the search cover the whole list, whatever the earlier
        // scrolling left.
        feed.scrollToPosition(0);
        Harness.idle();
        // Scrolls in 200-pixel steps, at most 20 of them (4000 pixels), idling after each so new
        // rows are bound before the next check.
        for (int i = 0; i < 20 && FeedJobsTest.described(root, words) == null; i++) {
            feed.scrollBy(0, 200);
            Harness.idle();
        }
        View row = FeedJobsTest.described(root, words);
        // The description found is raised to its ancestor that is a direct child of the feed,
        // which is the row returned.
        while (row.getParent() != feed) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The shown views with that id under root, in drawing order. */
    static java.util.List<View> shown(View root, int id) {
        // Unlike FeedJobsTest.find, it keeps every match in pre-order, both a matching root and
        // its matching descendants; hidden views are skipped, but their children are still
        // searched.
        java.util.List<View> found = new java.util.ArrayList<>();
        if (root.getId() == id && root.isShown()) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(shown(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }
}
