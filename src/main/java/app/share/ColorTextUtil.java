package app.share;

/**
 * Builds the small HTML pieces the app shows through Html.fromHtml: coloured text, an inline
 * image referring to a drawable resource (resolved by the caller's ImageGetter), and plain text
 * whose line breaks survive the HTML parsing.
 */
public final class ColorTextUtil {

    private ColorTextUtil() {
    }

    /** The text in a font tag of the colour ("#47abff"). */
    public static String colorText(String color, String text) {
        return "<font color=\"" + color + "\">" + (text == null ? "" : text) + "</font>";
    }

    /** An image tag whose source is the drawable's resource id. */
    public static String imageTag(int drawableRes) {
        return "<img src=\"" + drawableRes + "\"/>";
    }

    /** The text with its line breaks as HTML breaks. */
    public static String toHtml(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("\r\n", "<br/>").replace("\n", "<br/>");
    }
}
