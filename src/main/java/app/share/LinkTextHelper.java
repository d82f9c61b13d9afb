/*
 * Turns resource strings into TextViews with clickable spans. Each span covers one link phrase
 * inside a formatted sentence, takes its color from the device style check, and on tap opens the
 * app's own web-client screen with a URL extra. The terms and privacy links share one sentence,
 * while the report link stands alone.
 */
package app.share;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.blizchat.R;

import java.net.URISyntaxException;

public class LinkTextHelper {

    public static void setTermsAndPrivacyLinks(final Context context, TextView textView) {
        final String terms = context.getString(R.string.about_terms_service);
        final String privacy = context.getString(R.string.about_privacy_policy);
        String content;
        // Both format resources receive the same two arguments, terms first and privacy second.
        if (DeviceUtils.isAlternateStyle()) {
            content = context.getString(R.string.link_it_about_privacy, terms, privacy);
        } else {
            content = context.getString(R.string.about_privacy, terms, privacy);
        }
        SpannableString spannableString = new SpannableString(content);
        // The span covers the first place the terms text appears in the formatted sentence; if the
        // format resource does not contain it, indexOf returns -1 and setSpan rejects the range.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // Overriding updateDrawState without calling super replaces the default link look,
                // so color and underline come only from these lines.
                if (DeviceUtils.isAlternateStyle()) {
                    ds.setColor(context.getResources().getColor(R.color.color_2f9cf6));
                } else {
                    ds.setColor(context.getResources().getColor(R.color.common_base_color_green));
                }
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                try {
                    // parseUri reads the intent from its URI form: the action names the web-client
                    // screen, and S.url puts the page address in a String extra named url.
                    final Intent intent = Intent
                        .parseUri(
                            "#Intent;action=com.meldalia.action.WEB_CLIENT;" + "S.url=https://www.chatservice.example/tos/index.html;end", 0);
                    // setPackage keeps the intent inside this app, and FLAG_ACTIVITY_NEW_TASK lets
                    // it start from a context that is not an activity.
                    intent.setPackage(context.getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (URISyntaxException e) {
                    Logger.error("AboutActivity", "execute event execption: " + e.toString());
                }
            }
        }, content.indexOf(terms), content.indexOf(terms) + terms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);

                if (DeviceUtils.isAlternateStyle()) {
                    ds.setColor(context.getResources().getColor(R.color.color_2f9cf6));
                } else {
                    ds.setColor(context.getResources().getColor(R.color.common_base_color_green));
                }
            }

            @Override
            public void onClick(View widget) {
                try {
                    final Intent intent = Intent
                        .parseUri(
                            "#Intent;action=com.meldalia.action.WEB_CLIENT;" + "S.url=https://www.chatservice.example/privacy/index.html;end", 0);
                    intent.setPackage(context.getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (URISyntaxException e) {
                    Logger.error("AboutActivity", "execute event execption: " + e.toString());
                }
            }
        }, content.indexOf(privacy), content.indexOf(privacy) + privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The text is set as the SpannableString, and the movement method below is what lets the
        // spans receive taps; without it they draw but do not respond.
        textView.setText(spannableString);
        // set linkable
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void setReportLink(final Context context, TextView textView) {
        final String directions = context.getString(R.string.report_directions);
        String content = context.getString(R.string.report_desc, directions);
        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // Unlike the two spans above, this one does not call setUnderlineText, so only the
                // color is changed here.
                if (DeviceUtils.isAlternateStyle()) {
                    ds.setColor(context.getResources().getColor(R.color.color_2f9cf6));
                } else {
                    ds.setColor(context.getResources().getColor(R.color.common_base_color_green));
                }
            }

            @Override
            public void onClick(View widget) {
                try {
                    // Same intent form as the terms and privacy links, with the report form's
                    // address in the url extra.
                    final Intent intent = Intent
                        .parseUri("#Intent;action=com.meldalia.action.WEB_CLIENT;S.url=https://docs.google.com/forms/d/e"
                                      + "/REPORT_FORM_ID_PLACEHOLDER/viewform?usp=sf_link;end", 0);
                    intent.setPackage(context.getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (URISyntaxException e) {
                    Logger.error("AboutActivity", "execute event execption: " + e.toString());
                }
            }
        }, content.indexOf(directions), content.indexOf(directions) + directions.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        // set linkable
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
