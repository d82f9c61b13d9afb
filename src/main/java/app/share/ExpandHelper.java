/*
 * Builds and reads the HTML-like markup used for user mentions and topic tags in post text, and
 * turns it into Android spans for display and copying. Outgoing text goes through encodeMessage,
 * which swaps typed "@name" and "#topic\b\b" tokens for anchors from userLink and topicLink.
 * Incoming markup goes through linkify, setHtmlText or highlightMentions, which run Html.fromHtml
 * and then replace or recolor the resulting spans. parseMentions and parseTopicNames read the same
 * anchor shape back, so any change to the strings built in userLink or topicLink must be matched
 * in their regexes and replace chains.
 */
package app.share;

import android.text.method.LinkMovementMethod;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.imt.widget.ExpandableTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpandHelper {

    /**
     * The author's link markup comes first, and ": message" is added only when the message is
     * non-empty, so a null message shows the link alone. The text is always rendered as clickable.
     */
    public static void setUserMessage(ExpandableTextView content, final UserProfile user, String message, boolean reserveSpaceForToggle, ExpandableTextView.OnExpandListener listener) {
        final String userContent = userLink(user);
        String msg = TextUtils.isEmpty(message) ? "" : ": " + message;
        setExpandableText(content, userContent + msg, true, reserveSpaceForToggle, listener);
    }

    /**
     * Builds the same anchor as userLink(UserProfile), prefixed with "//" and followed by ":
     * message" when there is one. The display name is HTML-escaped so characters such as "<" or
     * "&" in it cannot break the tag.
     */
    public static String buildUserMention(final UserProfile user, String message) {
        String displayName = encodeHtml(user.getDisplayName());
        String userContent = "<a href='bz://primary.example/u/" + user.getUuid() + "'><u>" +
                "<font>@" + displayName + " \b</font>" +
                "</u></a>";
        if (!AppFlavor.isPrimaryFlavor()) {
            userContent = "<a href='bz://secondary.example/u/" + user.getUuid() + "'><u>" +
                    "<font>@" + displayName + " \b</font>" +
                    "</u></a>";
        }
        String msg = TextUtils.isEmpty(message) ? "" : ": " + message;
        return "//" + userContent + msg;
    }

    public static void setLinkedText(final TextView content, final String text, boolean isClickable) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        content.setText(linkify(content, text, isClickable));
        content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!TextUtils.isEmpty(text)) {
                    ClipboardManager cmb = (ClipboardManager) content.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData textClipData = ClipData.newPlainText("", formatContent(text));
                    cmb.setPrimaryClip(textClipData);
                    ToastUtils.show(content.getResources().getString(R.string.common_content_copied), 3000);
                }
                // Returning true consumes the long press, so it is not also delivered as a click.
                return true;
            }
        });
        // LinkMovementMethod is what lets the ClickableSpans built by linkify receive taps.
        // Without it, links would draw but do nothing.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setFocusable(true);
        content.setFocusableInTouchMode(true);
    }

    /**
     * Same long-press copy and tap handling as setLinkedText, but the linkified text goes to the
     * ExpandableTextView together with the toggle flag and listener. Unlike setLinkedText, this
     * runs for empty text too; linkify then hands over an empty builder.
     */
    public static void setExpandableText(final ExpandableTextView content, final String text, final boolean isClickable, boolean reserveSpaceForToggle, ExpandableTextView.OnExpandListener listener) {
        content.setContent(linkify(content, text, isClickable), reserveSpaceForToggle, listener);

        content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!TextUtils.isEmpty(text)) {
                    ClipboardManager cmb = (ClipboardManager) content.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData textClipData = ClipData.newPlainText("", formatContent(text));
                    cmb.setPrimaryClip(textClipData);
                    ToastUtils.show(content.getResources().getString(R.string.common_content_copied), 3000);
                }
                return true;
            }
        });
        content.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // Replaces URL spans with styled clickable spans and recolors font spans.
    private static CharSequence linkify(final TextView content, final String text, final boolean isClickable) {
        // Empty input returns an empty builder, without the trailing space added at the end.
        if (TextUtils.isEmpty(text)) {
            return new SpannableStringBuilder("");
        }

        // Raw newlines are removed, not turned into spaces, so "a\nb" renders as "ab". Only tags
        // such as <br> produce line breaks after Html.fromHtml.
        String contentText = text.replace("\n", "");
        Spanned spanned = Html.fromHtml(contentText);
        SpannableStringBuilder s = new SpannableStringBuilder(spanned);
        if (s instanceof Spannable) {
            // Each URLSpan is taken off and, where a span is set again, replaced by a
            // ClickableSpan over the same start and end. That span draws in color_2f9cf6 without
            // an underline.
            URLSpan[] urls = s.getSpans(0, s.length() - 1, URLSpan.class);
            if (urls != null) {
                for (final URLSpan url1 : urls) {
                    final String url = url1.getURL();
                    int start = s.getSpanStart(url1);
                    int end = s.getSpanEnd(url1);

                    s.removeSpan(url1);
                    if (url.contains("")) {
                        // In this branch a new span is set only when the URL has at least 10
                        // characters. Shorter links end up with no link styling, because their
                        // URLSpan has already been removed.
                        if (url.length() >= 10) {
                            s.setSpan(new ClickableSpan() {
                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    ds.setColor(content.getResources().getColor(R.color.color_2f9cf6));
                                    ds.setUnderlineText(false);
                                }

                                @Override
                                public void onClick(View widget) {
                                    // Taps are ignored unless the caller passed isClickable as
                                    // true. The link still draws in link style either way.
                                    if (isClickable) {
                                        if (!url.contains("")) {
                                            LinkOpener.openUrl(content.getContext(), url);
                                        }
                                    }
                                }
                            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    } else {
                        // Same drawing and tap rule as the branch above, but with no length limit
                        // on the URL.
                        s.setSpan(new ClickableSpan() {
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(content.getResources().getColor(R.color.color_2f9cf6));
                                ds.setUnderlineText(false);
                            }

                            @Override
                            public void onClick(View widget) {
                                if (isClickable) {
                                    if (!url.contains("")) {
                                        LinkOpener.openUrl(content.getContext(), url);
                                    }
                                }
                            }
                        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }

            // Every ForegroundColorSpan, such as one from a <font color> tag, is replaced by one
            // in color_ff4500 over the same range, so colors given in the source HTML are not
            // kept.
            ForegroundColorSpan[] spans = s.getSpans(0, s.length() - 1, ForegroundColorSpan.class);
            if (spans != null) {
                for (ForegroundColorSpan span : spans) {
                    int start = s.getSpanStart(span);
                    int end = s.getSpanEnd(span);
                    s.removeSpan(span);
                    s.setSpan(new ForegroundColorSpan(AppContext.get().getResources().getColor(R.color.color_ff4500)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        // Non-empty results always end with one extra space after the parsed text.
        return s.append(" ");
    }

    /**
     * Unlike linkify, this sets the parsed HTML on the view first and then rewrites the view's own
     * spans in place: each URLSpan becomes a TopicClickSpan for the same URL. colorLink is a color
     * resource id, read through getResources. Auto-linking is switched off so only anchors in the
     * markup act as links. A null text throws at replace.
     */
    public static void setHtmlText(final TextView content, final String text, int colorLink) {
        String contentText = text.replace("\n", "");
        content.setAutoLinkMask(0);
        content.setLinkTextColor(content.getResources().getColor(colorLink));
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setText(Html.fromHtml(contentText));

        if (content.getText() instanceof Spannable) {
            URLSpan[] urls = ((Spannable) content.getText()).getSpans(0, content.getText().length() - 1, URLSpan.class);
            for (URLSpan url1 : urls) {
                URLSpan url = url1;
                String destUrl = url.getURL();
                int start = ((Spannable) content.getText()).getSpanStart(url);
                int end = ((Spannable) content.getText()).getSpanEnd(url);

                TopicClickSpan colorTagClickableSpan = new TopicClickSpan(destUrl);
                ((Spannable) content.getText()).removeSpan(url);
                // Same 10-character minimum as in linkify; a shorter URL here is left with no span
                // at all.
                if (destUrl.contains("")) {
                    if (destUrl.length() >= 10) {
                        ((Spannable) content.getText()).setSpan(colorTagClickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else {
                    ((Spannable) content.getText()).setSpan(colorTagClickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    public static Spannable highlightMentions(String content, List<MentionUser> mentions) {
        try {
            String contentStr = replaceMentionsWithHtml(content, mentions);
            return formatWithTopics(contentStr, mentions);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new SpannableStringBuilder(content);
    }

    /**
     * Only markup whose id and escaped name match userLink's output exactly is replaced, and
     * String.replace changes every occurrence of it.
     */
    private static String replaceMentionsWithHtml(String content, List<MentionUser> mentions) {
        String contentStr = content;
        if (mentions != null && !mentions.isEmpty()) {
            for (MentionUser mention : mentions) {
                String atContent = mentionLink(mention);
                contentStr = contentStr.replace(atContent, String.format("<font color='%s'>@%s</font>", "", encodeHtml(mention.getUserName())));
            }
        }
        return contentStr;
    }

    private static Spannable formatContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return new SpannableStringBuilder("");
        }

        try {
            String contentStr = content;
            List<MentionUser> mentions = parseMentions(contentStr);
            if (mentions != null && !mentions.isEmpty()) {
                for (MentionUser mention : mentions) {
                    String atContent = mentionLink(mention);
                    // The name is escaped before fromHtml so it decodes back unchanged: "A&B"
                    // becomes "A&amp;B" here and "A&B" after parsing.
                    contentStr = contentStr.replace(atContent, "@" + encodeHtml(mention.getUserName()) + " ");
                }
            }

            List<String> topics = parseTopicNames(contentStr);
            if (topics != null && !topics.isEmpty()) {
                for (String topic : topics) {
                    String topicLink = topicLink(topic);
                    contentStr = contentStr.replace(topicLink, String.format("<font color='%s'>#%s</font>", "", encodeHtml(topic)));
                }
            }

            Spanned spanned = Html.fromHtml(contentStr);
            SpannableStringBuilder s = new SpannableStringBuilder(spanned);
            insertTopicMarkers(s, topics);
            return s;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new SpannableStringBuilder("");
    }

    /**
     * Topic anchors become font-tagged "#topic" and the HTML is parsed. Mention markers are then
     * inserted, and topic markers only when topics were found. The two branches differ only in
     * that last step.
     */
    private static Spannable formatWithTopics(String content, List<MentionUser> mentions) {
        String contentStr = content;
        List<String> topics = parseTopicNames(contentStr);
        if (topics != null && !topics.isEmpty()) {
            for (String topic : topics) {
                String topicLink = topicLink(topic);
                contentStr = contentStr.replace(topicLink, String.format("<font color='%s'>#%s</font>", "", encodeHtml(topic)));
            }
            Spanned spanned = Html.fromHtml(contentStr);
            SpannableStringBuilder s = new SpannableStringBuilder(spanned);
            insertMentionMarkers(s, mentions);
            insertTopicMarkers(s, topics);
            return s;
        }

        Spanned spanned = Html.fromHtml(contentStr);
        SpannableStringBuilder s = new SpannableStringBuilder(spanned);
        insertMentionMarkers(s, mentions);
        return s;
    }

    /**
     * Each name is searched for at or after the end of the previous match, so mentions must be
     * listed in the order they occur in the text, and repeated names map to successive
     * occurrences.
     */
    private static Spannable insertMentionMarkers(SpannableStringBuilder s, List<MentionUser> mentions) {
        String mentionStr = s.toString();
        int mentionIndexStart = 0;
        for (MentionUser mention : mentions) {
            String userName = mention.getUserName();
            mentionIndexStart = mentionStr.indexOf(userName, mentionIndexStart);
            s.insert(mentionIndexStart + userName.length(), "");
            mentionStr = s.toString();
            mentionIndexStart += userName.length();
        }
        return s;
    }

    /**
     * Uses the same forward walk for topics, inserting "\b\b" right after each name so the text
     * matches the "#name\b\b" shape findTopicTags looks for. For example, "#cats" with topic
     * "cats" found at index 1 becomes "#cats\b\b".
     */
    private static void insertTopicMarkers(SpannableStringBuilder s, List<String> topics) {
        String topicStr = s.toString();
        int topicIndexStart = 0;
        for (String topic : topics) {
            String value = topic;
            topicIndexStart = topicStr.indexOf(value, topicIndexStart);
            s.insert(topicIndexStart + value.length(), "\b\b");
            topicStr = s.toString();
            topicIndexStart += value.length();
        }
    }

    /**
     * Mentions are converted first, then topics. Topic tokens are collected from the original
     * content, keeping "#" and the markers, and are searched for in the text already rewritten for
     * mentions.
     */
    public static String encodeMessage(List<MentionUser> mentions, String content) {
        String parsed = replaceMentionsWithLinks(mentions, content);
        return replaceTopicLinks(extractTopicArray(content, false), parsed);
    }

    public static String replaceMentionsWithLinks(List<MentionUser> mentions, String content) {
        if (mentions == null || mentions.isEmpty()) {
            return content;
        }

        StringBuilder sb = new StringBuilder(content);
        int searchIndexCursor = 0;

        // Positions that have already been replaced, keyed by their index.
        Map<String, String> strCacheMap = new HashMap<>();
        for (int i = 0; i < mentions.size(); i++) {
            MentionUser mention = mentions.get(i);
            String mentionStr = "@" + mention.getUserName() + "";
            int index = sb.toString().indexOf(mentionStr, searchIndexCursor);

            // When nothing matches past the cursor, the first occurrence anywhere is checked
            // against indexes already replaced. If it is one of them, the cursor moves to that
            // index, or to the last character when the cursor is past the end, and the same
            // mention is tried again.
            if (index < 0 && searchIndexCursor > 0) {
                index = sb.toString().indexOf(mentionStr);
                if (strCacheMap.containsKey("" + index)) {
                    int cacheIndex = searchIndexCursor < sb.length() ? Integer.parseInt(strCacheMap.get("" + index)) : (sb.length() - 1);
                    if (cacheIndex != searchIndexCursor) {
                        // Retry the same mention from the cached position.
                        i--;
                        searchIndexCursor = cacheIndex;
                        continue;
                    }
                }
            }

            // A name that cannot be found is skipped, and the cursor stays where it was.
            if (index < 0) {
                continue;
            }

            try {
                strCacheMap.put("" + index, "" + index);
                String link = mentionLink(mention);
                sb.replace(index, index + mentionStr.length(), link);
                // The cursor jumps past the whole inserted link because the link itself contains
                // "@name" inside its font tag; searching from inside it would match the mention
                // just written.
                searchIndexCursor = index + link.length();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Uses the same cursor-and-retry walk as replaceMentionsWithLinks. Here each token is a full
     * "#name\b\b" string as returned by findTopicTags with needSharpSign false.
     */
    public static String replaceTopicLinks(String[] topics, String content) {
        if (topics == null || topics.length <= 0) {
            return content;
        }

        StringBuilder sb = new StringBuilder(content);
        int searchIndexCursor = 0;

        // Positions that have already been replaced, keyed by their index.
        Map<String, String> strCacheMap = new HashMap<>();

        for (int i = 0; i < topics.length; i++) {
            String topicStr = topics[i];
            int index = sb.toString().indexOf(topicStr, searchIndexCursor);

            if (index < 0 && searchIndexCursor > 0) {
                index = sb.toString().indexOf(topicStr);
                if (strCacheMap.containsKey("" + index)) {
                    int cacheIndex = searchIndexCursor < sb.length() ? Integer.parseInt(strCacheMap.get("" + index)) : (sb.length() - 1);
                    if (cacheIndex != searchIndexCursor) {
                        // Retry the same topic from the cached position.
                        i--;
                        searchIndexCursor = cacheIndex;
                        continue;
                    }
                }
            }

            if (index < 0) {
                continue;
            }

            try {
                strCacheMap.put("" + index, "" + index);
                // The token's first character ("#") and its markers are stripped before building
                // the link, so "#cats\b\b" becomes topicLink("cats").
                String link = topicLink(topicStr.substring(1).replace("\b\b", ""));
                sb.replace(index, index + topicStr.length(), link);
                searchIndexCursor = index + link.length();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * The escaped name goes into both the link path and the visible "#name", followed by a space
     * and two "\b" inside the font tag. parseTopicNames and formatContent depend on this exact
     * string.
     */
    public static String topicLink(String topicStr) {
        String topicText = encodeHtml(topicStr);
        String topicContent = "<a href='bz://primary.example/t/" + topicText + "'><u>" +
                "<font>#" + topicText + " \b\b</font>" +
                "</u></a>";

        if (!AppFlavor.isPrimaryFlavor()) {
            topicContent = "<a href='bz://secondary.example/t/" + topicText + "'><u>" +
                    "<font>#" + topicText + " \b\b</font>" +
                    "</u></a>";
        }
        return topicContent;
    }

    /**
     * Delegates to userLink with the mention's id and name, so the output has the shape
     * parseMentions reads back.
     */
    public static String mentionLink(MentionUser mentionInfo) {
        return userLink(mentionInfo.getUserId(), mentionInfo.getUserName());
    }

    public static String userLink(UserProfile user) {
        return userLink(user.getUuid(), user.getDisplayName());
    }

    /**
     * Same shape as topicLink, but with the numeric user id in the path and a single "\b" after
     * the name. The " \b</font></u></a>" tail must match the literal removed in parseMentions.
     */
    public static String userLink(long uid, String displayName) {
        String nameText = encodeHtml(displayName);
        String content = "<a href='bz://primary.example/u/" + uid + "'><u>" +
                "<font>@" + nameText + " \b</font>" +
                "</u></a>";

        if (!AppFlavor.isPrimaryFlavor()) {
            content = "<a href='bz://secondary.example/u/" + uid + "'><u>" +
                    "<font>@" + nameText + " \b</font>" +
                    "</u></a>";
        }
        return content;
    }

    /**
     * String.valueOf turns a null into the text "null" rather than throwing.
     */
    private static String encodeHtml(String text) {
        return TextUtils.htmlEncode(String.valueOf(text));
    }

    /**
     * Reverses five entities. "&amp;" is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
     */
    private static String decodeHtml(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&amp;", "&");
    }

    /**
     * With needSharpSign true, each match is reduced to the bare name; with false, the whole
     * "#name\b\b" token is kept, as replaceTopicLinks needs for searching. For example, "hi
     * #cats\b\b" gives "cats" or "#cats\b\b". Names cannot contain "#" or "\b".
     */
    public static ArrayList<String> findTopicTags(String content, boolean needSharpSign) {
        // A topic is "#" and its name, ended by the two "\b" that insertTag and topicLink put after it.
        String pattern = "#[^#\b]+\b\b";
        Matcher matcher = Pattern.compile(pattern).matcher(content);
        ArrayList<String> list = new ArrayList<>();

        while (matcher.find()) {
            String value = matcher.group();
            if (needSharpSign) {
                value = matcher.group().substring(1).replace("\b\b", "");
            }
            list.add(value);
        }
        return list;
    }

    /**
     * Copies the matches into an array, keeping their order of appearance.
     */
    public static String[] extractTopicArray(String content, boolean needSharpSignValue) {
        ArrayList<String> list = findTopicTags(content, needSharpSignValue);
        String[] topicArray = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            topicArray[i] = list.get(i);
        }
        return topicArray;
    }

    /**
     * Matches each topic anchor non-greedily up to the next "</a>". It then strips the link
     * prefix, turns the "'><u><font>#" seam into a comma and drops the tail, leaving "path,name";
     * the decoded path part is kept. topicLink("cats") reduces to "cats,cats". A comma inside a
     * name keeps only the text before it, and an exception returns what was found so far.
     */
    public static List<String> parseTopicNames(String content) {
        List<String> list = new ArrayList();
        try {
            String pattern = "<a href='bz://primary.example/t/[^>]*?>[\\s\\S]*?<\\/a>";
            if (!AppFlavor.isPrimaryFlavor()) {
                pattern = "<a href='bz://secondary.example/t/[^>]*?>[\\s\\S]*?<\\/a>";
            }
            Matcher matcher = Pattern.compile(pattern).matcher(content);
            while (matcher.find()) {
                String url1 = "<a href='bz://primary.example/t/";
                if (!AppFlavor.isPrimaryFlavor()) {
                    url1 = "<a href='bz://secondary.example/t/";
                }
                String matchStr = matcher.group().replace(url1, "").replace("'><u><font>#", ",").replace(" \b\b</font></u></a>", "");
                String[] sections = matchStr.split(",");
                list.add(decodeHtml(sections[0]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Parses anchors the same way into "id,name", then reads the id as a long and decodes the
     * name. A non-numeric id or a missing name throws, and the mentions gathered before that are
     * returned.
     */
    public static List<MentionUser> parseMentions(String content) {
        List<MentionUser> list = new ArrayList();
        try {
            String pattern = "<a href='bz://primary.example/u/[^>]*?>[\\s\\S]*?<\\/a>";
            if (!AppFlavor.isPrimaryFlavor()) {
                pattern = "<a href='bz://secondary.example/u/[^>]*?>[\\s\\S]*?<\\/a>";
            }
            Matcher matcher = Pattern.compile(pattern).matcher(content);
            while (matcher.find()) {
                String url1 = "<a href='bz://primary.example/u/";
                if (!AppFlavor.isPrimaryFlavor()) {
                    url1 = "<a href='bz://secondary.example/u/";
                }
                String matchStr = matcher.group().replace(url1, "").replace("'><u><font>@", ",").replace(" \b</font></u></a>", "");
                String[] sections = matchStr.split(",");
                list.add(new MentionUser(Long.valueOf(sections[0]).longValue(), decodeHtml(sections[1])));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Sets a color span from the "@" through one character past each mentioned name, in list
     * order, using the same cursor-and-retry walk as replaceMentionsWithLinks. lens is fixed at
     * the starting length and is used for every bound check.
     */
    public static Spannable colorMentions(List<MentionUser> list, SpannableStringBuilder str, int color) {
        ForegroundColorSpan foregroundColorSpan;
        if (list == null || list.size() <= 0) {
            return str;
        }
        String s = "@";
        int lens = str.length();
        int searchIndexCursor = 0;
        Map<String, String> strCacheMap = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            int indexStart = str.toString().indexOf(list.get(i).getUserName(), searchIndexCursor);
            if (indexStart < 0 && searchIndexCursor > 0) {
                indexStart = str.toString().indexOf(list.get(i).getUserName());
                if (strCacheMap.containsKey("" + indexStart)) {
                    int cacheIndex = searchIndexCursor < lens ? Integer.parseInt(strCacheMap.get("" + indexStart)) : lens - 1;
                    if (cacheIndex != searchIndexCursor) {
                        i--;
                        searchIndexCursor = cacheIndex;
                        continue;
                    }
                }
            }
            // A match at index 0 is skipped, since there is no room for an "@" before it.
            if (indexStart > 0) {
                try {
                    strCacheMap.put("" + indexStart, "" + indexStart);
                    int indexStart2 = indexStart - 1;
                    int indexEnd = list.get(i).getUserName().length() + indexStart;
                    // The character just before the name must be "@" for any span to be set.
                    boolean isAT = s.equals(str.toString().substring(indexStart2, indexStart));
                    if (isAT && indexEnd + 1 <= lens - 1 && "".equals(str.toString().substring(indexEnd, indexEnd + 2))) {
                        if (indexEnd > searchIndexCursor) {
                            searchIndexCursor = indexEnd;
                        }
                        if (indexEnd == lens) {
                            foregroundColorSpan = new ForegroundColorSpan(color);
                            indexEnd = lens;
                        } else {
                            foregroundColorSpan = new ForegroundColorSpan(color);
                            // The span end moves one character past the name.
                            indexEnd++;
                        }
                        str.setSpan(foregroundColorSpan, indexStart2, indexEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return str;
    }
}
