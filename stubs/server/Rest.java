/*
 * Stand-in server (see Server): reads a REST request into one JSON object. A JSON body is taken
 * as it is; in a multipart form each text part becomes a field and each file part is kept with
 * Server.storeFile, its field holding the file's URL and "<name>Size" its length.
 */
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

final class Rest {

    static JsonObject requestOf(HttpExchange exchange, Server server) throws IOException {
        byte[] body = Server.read(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.startsWith("multipart/")) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            return text.isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        JsonObject fields = new JsonObject();
        // ISO-8859-1 keeps one char per byte, so indexes in the text are indexes in the body.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (int start = text.indexOf(boundary); start >= 0; ) {
            int next = text.indexOf(boundary, start + boundary.length());
            if (next < 0) {
                break;
            }
            String part = text.substring(start + boundary.length() + 2, next - 2);
            int split = part.indexOf("\r\n\r\n");
            String headers = part.substring(0, split);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            byte[] value = part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
            if (name != null && fileName != null) {
                fields.addProperty(name, server.storeFile(fileName, value));
                fields.addProperty(name + "Size", value.length);
            } else if (name != null) {
                fields.addProperty(name, new String(value, StandardCharsets.UTF_8));
            }
            start = next;
        }
        return fields;
    }

    private static String attribute(String headers, String key) {
        String marker = " " + key + "=\"";
        int at = headers.indexOf(marker);
        if (at < 0) {
            marker = ";" + key + "=\"";
            at = headers.indexOf(marker);
        }
        return at < 0 ? null : headers.substring(at + marker.length(), headers.indexOf('"', at + marker.length()));
    }

    static String string(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }
}
