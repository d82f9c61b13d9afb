package com.blizchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.meldalia.imt.base.CommonActivity;
import com.meldalia.imt.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import app.share.CloudSearchFragment;
import app.share.ContactListResponse;
import app.share.FriendRequestNotice;
import app.share.ProtoParser;
import app.share.SetItemEnabledRequest;
import app.share.UpdateProfileRequest;
import app.share.UserProto;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsJobsTest {

    /** A peer who answers friend requests himself (friendConfirmation on). */
    private static Peer confirmingPeer(String mobile, String name) {
        Peer peer = Harness.peer(mobile);
        UpdateProfileRequest profile = new UpdateProfileRequest();
        profile.nickname = name;
        profile.friendConfirmation = true;
        assertEquals(200, peer.call(2100, profile).statusCode);
        return peer;
    }

    @Test
    public void friendFoundByPhoneAcceptsTheRequestAndBothListEachOther() {
        Peer bob = confirmingPeer("5550402", "Bob");
        MainActivity main = Harness.signIn("5550401");

        // The phone search, as LocalSearchFragment opens it for its cloud row.
        Bundle args = new Bundle();
        args.putString("search_keyword", "5550402");
        CommonActivity.startWithFragmentArgs(main, new CloudSearchFragment(), args);
        Activity search = Harness.next();
        View byPhone = search.findViewById(R.id.search_view);
        Harness.waitFor("the phone row", byPhone::isShown);
        Harness.picture(search, "contacts-phone-search");
        Harness.tap(byPhone);
        Activity profile = Harness.next();
        View follow = profile.findViewById(R.id.follow);
        Harness.waitFor("Bob's profile", () -> follow.isShown());
        Harness.picture(profile, "contacts-profile");
        Harness.tap(follow);

        FriendRequestNotice request = ProtoParser.parseInto(new FriendRequestNotice(), bob.awaitPush(6100).payload);
        SetItemEnabledRequest accept = new SetItemEnabledRequest();
        accept.itemId = request.user.uuid;
        assertEquals(200, bob.call(2002, accept).statusCode);

        Harness.tap(main.findViewById(R.id.post));
        Activity contacts = Harness.next();
        RecyclerView list = contacts.findViewById(R.id.contact_list);
        Harness.waitFor("Bob in the contact list", () -> shows(list, "Bob"));
        Harness.picture(contacts, "contacts-list");

        ContactListResponse bobs = ProtoParser.parseInto(new ContactListResponse(), bob.call(2005, null).body);
        assertEquals(1, bobs.users.length);
        assertEquals(request.user.uuid, bobs.users[0].uuid);
        bob.close();
    }

    /** Whether a row of the list shows the text. */
    static boolean shows(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (Harness.text(child).contains(text) || child instanceof ViewGroup && shows((ViewGroup) child, text)) {
                return true;
            }
        }
        return false;
    }
}
