package com.blizchat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.meldalia.imt.main.MainActivity;
import com.meldalia.imt.widget.searchview.CustomSearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;




@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchJobsTest {

    @Test
    public void localSearchFindsTheFriendAndOpensTheGlobalSearch() {
        Peer bob = Harness.peer("5550422");
        MainActivity main = ContactsJobsTest.signInWithFriends("5550421", bob);

        View decor = main.getWindow().getDecorView();
        Harness.waitFor("the chat list's search bar", () -> ContactsJobsTest.find(decor, CustomSearchView.class) != null
                && ContactsJobsTest.find(decor, CustomSearchView.class).getWidth() > 0);
        Harness.tap(ContactsJobsTest.find(decor, CustomSearchView.class));
        Activity search = Harness.next();
        Harness.picture(search, "search-local-filters");
        ((EditText) search.findViewById(R.id.search_keyword)).setText("5550422");
        RecyclerView results = search.findViewById(R.id.listView);
        Harness.waitFor("the friend among the results", () -> ContactsJobsTest.shows(results, "Peer 5550422"));
        Harness.picture(search, "search-local");

        Harness.tap(ContactsJobsTest.row(results, "Search"));
        Activity global = Harness.next();
        assertEquals("5550422", Harness.text(global.findViewById(R.id.search_keyword)));
        ViewGroup pages = global.findViewById(R.id.pager_view);
        Harness.waitFor("the user the server holds", () -> ContactsJobsTest.shows(pages, "Peer 5550422"));
        Harness.picture(global, "search-global");
        bob.close();
    }
}
