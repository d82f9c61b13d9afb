package app.share;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * A request to the local share server: its URL, headers and query parameters. peerId names the
 * app on another phone that sent it; it is empty for a browser.
 */
public class HttpRequest {

    public String peerId;

    private final URL url;
    private final Map<String, String> headers;
    private final Map<String, String> params = new HashMap<>();

    /**
     * headers keep the names as the client sent them. The query is split into params, with the
     * values URL-decoded as UTF-8.
     */
    public HttpRequest(URL url, Map<String, String> headers, String peerId) {
        this.url = url;
        this.headers = headers != null ? headers : new HashMap<String, String>();
        this.peerId = peerId;
        String query = url != null ? url.getQuery() : null;
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) {
                    continue;
                }
                String value = pair.substring(eq + 1);
                try {
                    value = URLDecoder.decode(value, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    // The raw value is kept.
                }
                params.put(pair.substring(0, eq), value);
            }
        }
    }

    public URL getUrl() {
        return url;
    }

    public String getPath() {
        return url != null ? url.getPath() : "";
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getHeader(String name) {
        return headers.get(name);
    }
}
