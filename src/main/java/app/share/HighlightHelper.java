package app.share;

import android.content.Context;
import android.support.v4.text.BidiFormatter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.blizchat.R;

/**
 * Display text helpers. Names, titles and counts that come from users or files are wrapped for
 * the reading direction of the app's language, so a right-to-left name does not reorder the text
 * around it. Search keywords are coloured where they occur in a text (case-insensitive).
 */
public final class HighlightHelper {

    private HighlightHelper() {
    }

    /** The text wrapped for display inside text of the app's reading direction; null gives "". */
    public static String format(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return BidiFormatter.getInstance().unicodeWrap(text);
    }

    public static String formatText(String text) {
        return format(text);
    }

    public static String formatTitle(String text) {
        return format(text);
    }

    public static String formatFileName(String text) {
        return format(text);
    }

    public static String getDisplayTitle(String text) {
        return format(text);
    }

    public static String highlight(String text) {
        return format(text);
    }

    /** The text with every occurrence of the keyword in the colour. */
    public static SpannableStringBuilder buildHighlight(CharSequence text, String keyword, int color) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text == null ? "" : text);
        if (TextUtils.isEmpty(keyword) || sb.length() == 0) {
            return sb;
        }
        String haystack = sb.toString();
        String needle = keyword;
        int from = 0;
        int index;
        while ((index = indexOfIgnoreCase(haystack, needle, from)) >= 0) {
            sb.setSpan(new ForegroundColorSpan(color), index, index + needle.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = index + needle.length();
        }
        return sb;
    }

    private static int indexOfIgnoreCase(String haystack, String needle, int from) {
        for (int i = from; i <= haystack.length() - needle.length(); i++) {
            if (haystack.regionMatches(true, i, needle, 0, needle.length())) {
                return i;
            }
        }
        return -1;
    }

    /** Colours the keyword in the text the view shows. */
    public static void highlight(TextView view, String keyword, int color) {
        if (view == null) {
            return;
        }
        view.setText(buildHighlight(view.getText(), keyword, color));
    }

    public static void highlight(TextView view, String keyword) {
        if (view == null) {
            return;
        }
        highlight(view, keyword, view.getResources().getColor(R.color.common_base_color_green));
    }

    public static void highlightKeyword(TextView view, String keyword) {
        highlight(view, keyword);
    }

    /** The text as HTML, with its markup characters escaped. */
    public static String toHtml(String text) {
        return text == null ? "" : TextUtils.htmlEncode(text);
    }

    public static SpannableStringBuilder toSpannable(String text) {
        return new SpannableStringBuilder(text == null ? "" : text);
    }

    /** The text in the colour resource. */
    public static SpannableStringBuilder colorSpan(Context context, String text, int colorRes) {
        SpannableStringBuilder sb = toSpannable(text);
        sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorRes)), 0, sb.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }
}
