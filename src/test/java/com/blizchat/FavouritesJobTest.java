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
 * The favourites job against the stand-in server: a post saved from the feed, listed by section
 * in the Me tab, found by search and removed again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavouritesJobTest {

    @Test
    public void favouritesListSearchAndRemove() throws Exception {
        Peer author = Harness.peer("5553021");
        long postId = FeedJobsTest.post(author, "Old harbour", "#boats");
        MainActivity main = Harness.signIn("5553022");
        long uid = AccountManager.getInstance().getUid();
        View decor = main.getWindow().getDecorView();
        Harness.waitFor("the post in Trending", () -> FeedJobsTest.find(decor, R.id.favorite_click_area) != null);
        FeedJobsTest.settle();
        Harness.tap(FeedJobsTest.find(decor, R.id.favorite_click_area));
        Harness.waitFor("the post saved", () -> Harness.server().feed.favorited(uid, postId));

        // The list, by section, and a search in it.
        ((ViewPager) main.findViewById(R.id.main_pager_view)).setCurrentItem(3, false);
        Harness.idle();
        Harness.tap(FeedJobsTest.find(decor, R.id.favorite));
        Activity favorites = Harness.next();
        View list = favorites.getWindow().getDecorView();
        Harness.waitFor("the saved post", () -> Harness.text(FeedJobsTest.find(list, R.id.folder_title)).equals("Old harbour (1)"));
        Harness.tap(((ViewGroup) FeedJobsTest.find(list, R.id.right_menu_pannel)).getChildAt(0));
        Activity search = Harness.next();
        android.widget.EditText keyword = search.findViewById(R.id.search_keyword);
        keyword.setText("harbour");
        keyword.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        View results = search.getWindow().getDecorView();
        FeedJobsTest.settle();
        Harness.picture(search, "favorites-search");
        Harness.waitFor("the search result", () -> FeedJobsTest.find(results, R.id.photo) != null);
        search.finish();
        favorites.finish();

        // Removing: the post's favourite area again takes it out of the list.
        ((ViewPager) main.findViewById(R.id.main_pager_view)).setCurrentItem(1, false);
        Harness.idle();
        FeedJobsTest.settle();
        Harness.tap(FeedJobsTest.find(decor, R.id.favorite_click_area));
        Harness.waitFor("the favourite removed", () -> !Harness.server().feed.favorited(uid, postId));
        assertEquals(0, FeedJobsTest.trending(author)[0].stats.favoriteCount);
        author.close();
    }

}
