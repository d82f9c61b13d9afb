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

import java.util.Arrays;

import app.share.AccountManager;
import app.share.AppContext;
import app.share.ChatMessage;


/**
 * A profile link on the app's share host, sent in a chat by another user, opens that user's profile
 * in the app (looked up by its name id, 2013) rather than in a browser; a post's link (the share
 * link its feed entry carries) opens that post.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinksJobTest {

    @Test
    public void aProfileOrPostLinkInAChatOpensInTheApp() throws Exception {
        MainActivity main = ChatJobsTest.chatTab(Harness.signIn("5550177"));
        Peer peer = Harness.peer("5550178");
        String link = "https://" + main.getString(R.string.host) + "/p/" + Harness.server().user(peer.uid).profile.rstId;
        Activity chat = ChatJobsTest.openStrangerChat(main, peer, "my page " + link);
        tapLink(chat, "my page " + link, link);
        UserProfileActivity profile = Harness.next();
        Harness.picture(profile, "link-profile");
        assertEquals(peer.uid, profile.getIntent().getLongExtra("user_id", 0));
        profile.finish();

        long postId = FeedJobsTest.post(peer, "Lighthouse in fog", "coast");
        String postLink = "https://" + main.getString(R.string.host) + Arrays.stream(FeedJobsTest.trending(peer))
                .filter(item -> item.postId == postId).findFirst().get().shareSuffix;
        ChatJobsTest.say(peer, AccountManager.getInstance().getUid(), "look " + postLink);
        tapLink(chat, "look " + postLink, postLink);
        Activity post = Harness.next();
        Harness.picture(post, "link-post");
        assertEquals("preview_single_photo", post.getIntent().getStringExtra("preview_type"));
        ChatMessage shown = (ChatMessage) AppContext.getObject(post.getIntent().getStringExtra("key_item"));
        assertEquals(postId, shown.getPostId());
        peer.close();
    }

    /** Taps the link in the chat's row reading the text, once an activity starts from it. */
    private static void tapLink(Activity chat, String text, String link) {
        TextView view = ChatJobsTest.row(chat, chat.findViewById(R.id.chat_view), R.id.msg_content, text)
                .findViewById(R.id.msg_content);
        Spanned spanned = (Spanned) view.getText();
        // A tap on the link: LinkMovementMethod hands it to the first clickable span at that offset.
        int at = spanned.toString().indexOf(link) + 1;
        spanned.getSpans(at, at, ClickableSpan.class)[0].onClick(view);
        Harness.waitFor("a page from the link", () -> org.robolectric.Shadows.shadowOf(
                org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }
}
