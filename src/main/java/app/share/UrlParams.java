package app.share;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds URLs with a query string, and makes plain HTTP GET requests.
 */
public final class UrlParams {

    private UrlParams() {
    }

    /**
     * Base URL and path followed by "?key=value&..." with the values URL-encoded as UTF-8.
     */
    public static class Builder {
        private final StringBuilder url;
        private boolean hasQuery;

        public Builder(String base, String path) {
            url = new StringBuilder(base).append(path);
        }

        public Builder add(String key, int value) throws UnsupportedEncodingException {
            return add(key, String.valueOf(value));
        }

        public Builder add(String key, String value) throws UnsupportedEncodingException {
            url.append(hasQuery ? '&' : '?').append(key).append('=')
                    .append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
            hasQuery = true;
            return this;
        }

        @Override
        public String toString() {
            return url.toString();
        }
    }

    /**
     * GETs url with the given headers (may be null) and timeouts in ms. The body is read for every
     * status; transport failures throw IOException. tag names the request in the log.
     */
    public static UrlResult request(String tag, String url, Map<String, String> headers,
            int connectTimeout, int readTimeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    connection.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String content = "";
            if (in != null) {
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    content = out.toString("UTF-8");
                } finally {
                    in.close();
                }
            }
            Logger.debug("UrlParams", tag + " " + url + " -> " + code);
            return new UrlResult(code, content);
        } finally {
            connection.disconnect();
        }
    }
}
