/*
 * Model for a section title row: its text, an icon resource and two flags. FavoriteTitleBinder
 * reads selected as the selected state of the expand indicator, and reads expandable to decide
 * whether the indicator shows at all.
 */
package app.share;

public class FavoriteTitle extends BaseModel {
    private String titleText;
    private int iconRes;
    /**
     * False until setSelected is called.
     */
    private boolean selected;
    private boolean expandable;

    public FavoriteTitle(String title, int icon) {
        titleText = title;
        iconRes = icon;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitleText() {
        return titleText;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    public boolean isExpandable() {
        return expandable;
    }
}
