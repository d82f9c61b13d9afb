/*
 * Exercises search from the chat list's search bar. A friend's name is found locally and handed to
 * the global search, whose All tab counts the users found. A bare phone number leads to a phone
 * search that opens the matching user's profile. Global search by topic and by post text follows,
 * and the user's own post is deleted from the Post tab. One local search activity stays open
 * throughout while each global search activity is finished before the next keyword is typed.
 */
package com.blizchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.meldalia.imt.main.MainActivity;
import com.meldalia.imt.widget.searchview.CustomSearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchJobsTest {

    /**
     * The chat list's search finds a friend by name and offers the global search, whose All tab
     * counts the users found; a number that no name holds reaches the phone search, which finds
     * its user. In the global search's Post tab, the user's own post, deleted from its menu, leaves
     * the list.
     */
    @Test
    public void localSearchFindsTheFriendAndANumberItsUser() throws Exception {
        Peer self = Harness.peer("5550421");
        // The post is made and its peer closed before sign-in, so the server already holds it when
        // the searches run.
        FeedJobsTest.post(self, "Harbour at dawn", "coast");
        self.close();
        Peer carol = ContactsJobsTest.named("5550422", "Carol");
        Peer bob = ContactsJobsTest.named("5550423", "Bob");
        // Only Carol is made a friend; Bob is reachable only by his number.
        MainActivity main = ContactsJobsTest.signInWithFriends("5550421", carol);

        View decor = main.getWindow().getDecorView();
        // The search bar exists before it is laid out, so the wait also requires a nonzero width
        // before it is tapped.
        Harness.waitFor("the chat list's search bar", () -> ContactsJobsTest.find(decor, CustomSearchView.class) != null
                && ContactsJobsTest.find(decor, CustomSearchView.class).getWidth() > 0);
        Harness.tap(ContactsJobsTest.find(decor, CustomSearchView.class));
        Activity search = Harness.next();
        Harness.picture(search, "search-local-filters");
        EditText keyword = search.findViewById(R.id.search_keyword);
        keyword.setText("Carol");
        RecyclerView results = search.findViewById(R.id.listView);
        // The friend's own row (its name), not the global search row that repeats the word.
        ChatJobsTest.row(search, results, R.id.name, "Carol");
        Harness.picture(search, "search-local");

        // The global search row carries the typed keyword into the new activity, as the next
        // assertion checks.
        Harness.tap(ContactsJobsTest.row(results, search.getString(R.string.search_global_search)));
        Activity global = Harness.next();
        assertEquals("Carol", Harness.text(global.findViewById(R.id.search_keyword)));
        ViewGroup pages = global.findViewById(R.id.pager_view);
        Harness.waitFor("the user the server holds", () -> ContactsJobsTest.shows(pages, "Carol"));
        // The All tab counts the users it found: Carol alone.
        assertNotNull(ChatJobsTest.find(pages, "1 " + global.getString(R.string.content_search_user_related)));
        Harness.picture(global, "search-global");
        global.finish();

        // Typing into the still-open local search reruns it; a number that no friend's name holds
        // makes the phone search row appear.
        keyword.setText("5550423");
        Harness.waitFor("the phone search row", () -> ContactsJobsTest.shows(results, "5550423"));
        Harness.picture(search, "search-number");
        Harness.tap(ContactsJobsTest.row(results, search.getString(R.string.contacts_search_phone_for, "5550423")));
        Activity byPhone = Harness.next();
        View found = byPhone.findViewById(R.id.search_view);
        Harness.waitFor("the phone row", found::isShown);
        Harness.picture(byPhone, "search-phone");
        Harness.tap(found);
        // The profile activity may start after the tap returns, so the intent is only consumed
        // once it is queued.
        Harness.waitFor("Bob's profile", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A missing user_id extra reads as 0, which would not match Bob's uid.
        assertEquals("the phone search opens Bob's profile", bob.uid, profile.getLongExtra("user_id", 0));

        // The All tab's topic row counts the topic's posts and participants: the user's own post.
        keyword.setText("coast");
        Harness.waitFor("the global search row", () -> ContactsJobsTest.shows(results, search.getString(R.string.search_global_search)));
        Harness.tap(ContactsJobsTest.row(results, search.getString(R.string.search_global_search)));
        Activity topics = Harness.next();
        ViewGroup topicPages = topics.findViewById(R.id.pager_view);
        Harness.waitFor("the topic", () -> ContactsJobsTest.shows(topicPages, "coast"));
        assertNotNull(ChatJobsTest.find(topicPages, "1 " + topics.getString(R.string.common_content_posts)
                + ", 1 " + topics.getString(R.string.common_content_participants)));
        Harness.picture(topics, "search-topic");
        topics.finish();

        keyword.setText("Harbour");
        Harness.waitFor("the global search row", () -> ContactsJobsTest.shows(results, search.getString(R.string.search_global_search)));
        Harness.tap(ContactsJobsTest.row(results, search.getString(R.string.search_global_search)));
        Activity posts = Harness.next();
        // The tab's click handling sits on the parent of the Post title text, so that parent is
        // tapped.
        Harness.tap((View) ChatJobsTest.find(posts.findViewById(R.id.pager_title_bar), posts.getString(R.string.common_content_post)).getParent());
        ViewPager tabs = posts.findViewById(R.id.pager_view);
        Harness.waitFor("the post in the Post tab", () -> FeedJobsTest.described(shownPage(tabs), "Harbour at dawn") != null);
        RecyclerView list = ContactsJobsTest.find(shownPage(tabs), RecyclerView.class);
        // Each post row's more button opens a bottom sheet dialog of operations, and the newest
        // dialog is taken from the shadow.
        Harness.tap(FeedJobsTest.find(ContactsJobsTest.row(list, "Harbour at dawn"), R.id.more));
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Harness.tap(ContactsJobsTest.row((RecyclerView) FeedJobsTest.find(sheet, R.id.operate_recycler_view),
                posts.getString(R.string.common_operate_delete)));
        // Delete asks for confirmation in a second dialog, whose capitalised delete text is the
        // button tapped.
        Harness.tap(ChatJobsTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                posts.getString(R.string.common_operate_delete_caps)));
        Harness.waitFor("the post gone from the Post tab", () -> !ContactsJobsTest.shows(list, "Harbour at dawn"));
        Harness.picture(posts, "search-post-deleted");
        carol.close();
        bob.close();
    }

    /** The pager's current page. */
    private static ViewGroup shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // ViewPager lays pages side by side, so the current page's left edge is the item index
            // times the pager width. For example, item 2 of a 1080 px pager sits at left 2160.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return (ViewGroup) pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shows");
    }
}
