package app.share;

/**
 * A text row of a list (section header or "no more" footer), with its own text color; -1 keeps
 * the row's current color.
 */
public class FootCountItem extends ListItem {
    private final String text;
    private final int textColor;

    public FootCountItem(String text) {
        this(text, -1);
    }

    public FootCountItem(String text, int textColor) {
        this.text = text;
        this.textColor = textColor;
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }
}
