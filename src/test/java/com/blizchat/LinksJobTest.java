package com.blizchat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.meldalia.imt.main.MainActivity;
import com.meldalia.imt.profile.user.UserProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;


/**
 * A profile link on the app's share host, sent in a chat by another user, opens that user's profile
 * in the app (looked up by its name id, 2013) rather than in a browser.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinksJobTest {

    @Test
    public void aProfileLinkInAChatOpensTheProfileInTheApp() {
        MainActivity main = ChatJobsTest.chatTab(Harness.signIn("5550177"));
        Peer peer = Harness.peer("5550178");
        String link = "https://" + main.getString(R.string.host) + "/p/" + Harness.server().user(peer.uid).profile.rstId;
        Activity chat = ChatJobsTest.openStrangerChat(main, peer, "my page " + link);
        TextView text = ChatJobsTest.row(chat, chat.findViewById(R.id.chat_view), R.id.msg_content, "my page " + link)
                .findViewById(R.id.msg_content);
        Spanned spanned = (Spanned) text.getText();
        // A tap on the link: LinkMovementMethod hands it to the first clickable span at that offset.
        int at = spanned.toString().indexOf(link) + 1;
        spanned.getSpans(at, at, ClickableSpan.class)[0].onClick(text);
        Harness.waitFor("the profile page", () -> org.robolectric.Shadows.shadowOf(
                org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        UserProfileActivity profile = Harness.next();
        Harness.picture(profile, "link-profile");
        assertEquals(peer.uid, profile.getIntent().getLongExtra("user_id", 0));
        peer.close();
    }
}
