package com.blizchat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.meldalia.imt.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.share.PageRouterHolder;



@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchJobsTest {

    @Test
    public void localSearchFindsTheFriendAndOpensTheGlobalSearch() {
        Peer bob = Harness.peer("5550422");
        MainActivity main = ContactsJobsTest.signInWithFriends("5550421", bob);

        // The local search, as the chat list's search bar opens it (SessionFragment.searchClickListener).
        PageRouterHolder.getRouter().openActivityPage(main);
        Activity search = Harness.next();
        Harness.picture(search, "search-local-filters");
        ((EditText) search.findViewById(R.id.search_keyword)).setText("5550422");
        RecyclerView results = search.findViewById(R.id.listView);
        Harness.waitFor("the friend among the results", () -> ContactsJobsTest.shows(results, "Peer 5550422"));
        Harness.picture(search, "search-local");

        Harness.tap(ContactsJobsTest.row(results, "Search"));
        Activity global = Harness.next();
        assertEquals("5550422", Harness.text(global.findViewById(R.id.search_keyword)));
        // Its results are the feed area's search (3050); the page asks the server for them.
        Harness.waitFor("the global search sent", () -> Harness.server().log().toString().contains("cmd 3050 from"));
        Harness.picture(global, "search-global");
        bob.close();
    }
}
