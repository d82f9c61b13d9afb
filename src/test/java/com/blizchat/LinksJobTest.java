package com.blizchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meldalia.imt.main.MainActivity;
import com.meldalia.imt.profile.user.UserProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.share.AppContext;
import app.share.ChatMessage;


/**
 * A profile link on the app's share host, sent in a chat by another user, opens that user's profile
 * in the app (looked up by its name id, 2013) rather than in a browser; a post's link, as the post's
 * Share menu copies it (with its query), sent in the chat, opens that post.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinksJobTest {

    @Test
    public void aProfileOrPostLinkInAChatOpensInTheApp() throws Exception {
        MainActivity main = Harness.signIn("5550177");
        Peer peer = Harness.peer("5550178");
        long postId = FeedJobsTest.post(peer, "Lighthouse in fog", "coast");
        // Discover: the post's more, then Copy link in its Share menu.
        View decor = main.getWindow().getDecorView();
        FeedJobsTest.tab(main, 1);
        Harness.waitFor("the post in Trending", () -> FeedJobsTest.described(decor, "Lighthouse in fog") != null);
        Harness.tap(FeedJobsTest.find(decor, R.id.more));
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Harness.tap(((RecyclerView) FeedJobsTest.find(sheet, R.id.operate_recycler_view)).getChildAt(0));
        String postLink = ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(postLink, postLink.contains("?r="));

        String link = "https://" + main.getString(R.string.host) + "/p/" + Harness.server().user(peer.uid).profile.rstId;
        Activity chat = ChatJobsTest.openStrangerChat(main, peer, "my page " + link);
        tapLink(chat, "my page " + link, link);
        UserProfileActivity profile = Harness.next();
        Harness.picture(profile, "link-profile");
        assertEquals(peer.uid, profile.getIntent().getLongExtra("user_id", 0));
        profile.finish();

        EditText input = chat.findViewById(R.id.text_input_edittext);
        input.setText("look " + postLink);
        Harness.idle();
        Harness.tap(chat.findViewById(R.id.btn_send));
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
