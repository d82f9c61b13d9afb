package app.share;

/**
 * Desc:显示文本细节
 */

public class DisplayTexts extends BaseModel {

    /**
     * 一级文本
     */
    public String primaryText;

    /**
     * 二级文本
     */
    public String secondaryText;

    /**
     * 三级文本
     */
    public String tertiaryText;

    /**
     * 扩展文本
     */
    public String extraText;
}
