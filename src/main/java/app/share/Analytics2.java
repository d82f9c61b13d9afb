/*
 * Fetches a link preview in the background and caches it in Preferences, keyed by the decimal
 * string of the page url's hashCode. A page is parsed with Jsoup only when no entry exists yet
 * under that key and the url matches the platform web-url pattern. The stored entry is a UrlInfo
 * holding a title, a description and the page's first image address, saved as JSON. The optional
 * callback is invoked from the task's completion hook, whether or not anything was fetched.
 */
package app.share;

import android.text.TextUtils;
import android.util.Patterns;

import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class Analytics2 {

    public interface Callback {
        void onFinished();
    }

    public static void fetchUrlInfo(final String url, final Callback callback) {
        fetchUrlInfo(url, "", callback);
    }

    public static void fetchUrlInfo(final String url, String title) {
        fetchUrlInfo(url, title, null);
    }

    /**
     * An empty title means the page's own title tag is used; a null callback means completion goes
     * unreported.
     */
    public static void fetchUrlInfo(final String url, final String title, final Callback callback) {
        TaskRunner.execute(TaskRunner.LoadMode.SINGLE, new TaskRunner.BackgroundTask() {
            @Override
            public void doInBackground() {

                // Any non-empty cached value for this url's hash key ends the task early, so each
                // url is fetched at most once per stored entry.
                if (!TextUtils.isEmpty(Preferences.getInstance().getString(String.valueOf(url.hashCode())))) {
                    return;
                }
                try {
                    if (!Patterns.WEB_URL.matcher(url).matches()) {
                        return;
                    }
                    String urlTitle;
                    String urlDescription;
                    String image = "";
                    // Jsoup reads the page with a 5000 millisecond timeout; a timeout or network
                    // error lands in the catch below and nothing is cached.
                    Document document = Jsoup.parse(new URL(url), 5000);

                    if (document == null) {
                        return;
                    }
                    UrlInfo urlItem = new UrlInfo();
                    urlTitle = TextUtils.isEmpty(title) ? document.head().getElementsByTag("title").text() : title;
                    Elements mediaElement = document.getElementsByTag("img");
                    // The meta description wins; if the page has none, the whole body text is used
                    // instead.
                    urlDescription = (document.select("meta[name=description]").isEmpty() ? document.body().text() :
                            document.select("meta[name=description]").get(0).attr("content"));
                    image = mediaElement.size() > 0 ? mediaElement.get(0).attr("abs:src") : image;

                    urlItem.title = urlTitle;
                    // An empty description falls back to the title, so previews always show some
                    // second line when a title exists.
                    urlItem.description = TextUtils.isEmpty(urlDescription) ? urlTitle : urlDescription;
                    // The url field receives the first image's absolute src, not the page address;
                    // it stays empty when the page has no img tags.
                    urlItem.url = image;
                    Logger.debug("CI.ChatUrlUtils", "urlItem==" + urlItem.toString());
                    Preferences.getInstance().put(String.valueOf(url.hashCode()), (Object) urlItem.toJson());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete(Exception e) {
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
    }

}
