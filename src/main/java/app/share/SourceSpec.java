/*
 * Holds per-source settings read from JSON: a type defaulting to "url", plus an HTML range and a
 * page insertion range.
 */
package app.share;

import org.json.JSONObject;

/**
 * 被动资源源定制参数
 */
public class SourceSpec {

    private JSONObject json;
    private String type;

    /**** html 是否需要精简 ***/
    private int htmlBegin;
    private int htmlEnd;

    /*** 插入期望位置 ****/
    private int pageBegin;
    private int pageEnd;

    /**
     * Leaves json and type null and all four ints 0, unlike the JSON defaults.
     */
    public SourceSpec() {

    }

    public SourceSpec(JSONObject obj) {
        this.json = obj;
        this.type = obj.optString("type", "url");
        this.htmlBegin = obj.optInt("html_begin", 0);
        // Each range defaults to begin 0 and end -1.
        this.htmlEnd = obj.optInt("html_end", -1);
        this.pageBegin = obj.optInt("page_begin", 0);
        this.pageEnd = obj.optInt("page_end", -1);
    }

}
