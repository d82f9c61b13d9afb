/*
 * Holds a link preview's title, description and image address; toString gives a hand-built
 * JSON-style text with keys mTitle, mDesc and mUrl, while toJson, which Analytics2 stores, is
 * BaseModel's.
 */
package app.share;

public class UrlInfo extends BaseModel {

    public String title;
    public String description;
    public String url;

    @Override
    public String toString() {
        return "{" +
                "\"mTitle\":\"" + title +
                "\",\"mDesc\":\"" + description + "\"" +
                ", \"mUrl\":\"" + url + "\"" +
                "}";
    }

    @Override
    public String toJson() {
        return super.toJson();
    }
}
