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
 * The profiles job against the stand-in server: another user's profile from a post, with its
 * posts and a report, and the own profile's editor from the Me tab.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfilesJobTest {

    @Test
    public void profilesOpenFromAPostAndFromMe() throws Exception {
        Peer author = Harness.peer("5553011");
        long postId = FeedJobsTest.post(author, "Hills at dawn", "#walks");
        MainActivity main = Harness.signIn("5553012");
        long uid = AccountManager.getInstance().getUid();
        View decor = main.getWindow().getDecorView();
        Harness.waitFor("the post in Trending", () -> FeedJobsTest.find(decor, R.id.content_info) != null);

        // Another user's profile: the author area opens it, with the author's posts.
        Harness.tap(FeedJobsTest.find(decor, R.id.content_info));
        Activity profile = Harness.next();
        View profileRoot = profile.getWindow().getDecorView();
        android.support.v7.widget.RecyclerView posts = profile.findViewById(R.id.post_list);
        Harness.waitFor("the author's posts", () -> posts.getAdapter().getItemCount() > 1);
        assertEquals("Peer 5553011", Harness.text(FeedJobsTest.find(profileRoot, R.id.nickname)));
        Harness.picture(profile, "profile-other");
        posts.scrollToPosition(posts.getAdapter().getItemCount() - 1);
        Harness.idle();
        assertEquals("Hills at dawn", Harness.text(FeedJobsTest.find(posts, R.id.description)).trim());

        // Report the user: more, report, a reason.
        Harness.tap(FeedJobsTest.find(FeedJobsTest.find(profileRoot, R.id.title_view), R.id.more));
        View sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        android.support.v7.widget.RecyclerView operations = (android.support.v7.widget.RecyclerView) FeedJobsTest.find(sheet, R.id.operate_recycler_view);
        Harness.tap(operations.getChildAt(2));
        Activity reportPage = Harness.next();
        View report = reportPage.getWindow().getDecorView();
        Harness.picture(reportPage, "profile-report");
        android.support.v7.widget.RecyclerView reasons = (android.support.v7.widget.RecyclerView) FeedJobsTest.find(report, R.id.recycler_view);
        Harness.tap(reasons.getChildAt(0));
        Harness.tap(FeedJobsTest.find(report, R.id.report));
        Harness.waitFor("the report", () -> FeedJobsTest.reported("user " + author.uid + " by " + uid + " "));
        profile.finish();

        // Me: edit profile opens the profile editor, whose name form saves through 2100.
        ((ViewPager) main.findViewById(R.id.main_pager_view)).setCurrentItem(3, false);
        Harness.idle();
        Harness.tap(FeedJobsTest.find(decor, R.id.edit_user_info_view));
        Activity editor = Harness.next();
        Harness.picture(editor, "profile-edit");
        Harness.tap(FeedJobsTest.find(editor.getWindow().getDecorView(), R.id.name));
        Activity name = Harness.next();
        ((android.widget.EditText) name.findViewById(R.id.content)).setText("Walker");
        Harness.picture(name, "profile-edit-name");
        Harness.tap(name.findViewById(R.id.save));
        Harness.waitFor("the new name", () -> "Walker".equals(Harness.server().user(uid).profile.nickname));
        author.close();
    }

}
