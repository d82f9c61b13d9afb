package app.share;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The answer of the local share server to one request. A servlet either writes a body through
 * getWriter, which is buffered and sent by finish with its length, or streams it through
 * getOutputStream, which sends the status line and headers first. The server calls finish when the
 * servlet returns; it sends what is still unsent and then runs the completion task.
 */
public class HttpResponse2 {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public int statusCode = HttpURLConnection.HTTP_OK;

    private final OutputStream out;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private PrintWriter writer;
    private String contentType;
    private long contentLength = -1;
    private boolean committed;
    private Runnable onComplete;

    public HttpResponse2(OutputStream out) {
        this.out = out;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setContentType(String type) {
        this.contentType = type;
    }

    public void setContentLength(long length) {
        this.contentLength = length;
    }

    /**
     * Replaces the answer with the error status and its message as plain text.
     */
    public void sendError(int code, String message) {
        statusCode = code;
        buffer.reset();
        writer = null;
        contentType = "text/plain; charset=UTF-8";
        contentLength = -1;
        byte[] text = String.valueOf(message).getBytes(UTF_8);
        buffer.write(text, 0, text.length);
    }

    public PrintWriter getWriter() {
        if (writer == null) {
            writer = new PrintWriter(new OutputStreamWriter(buffer, UTF_8));
        }
        return writer;
    }

    /**
     * Sends the status line and headers and returns the connection's stream for the body. A
     * failure to send them shows again when the body is written.
     */
    public OutputStream getOutputStream() {
        if (!committed) {
            try {
                writeHead(contentLength);
            } catch (IOException e) {
                Logger.warn("HttpResponse2", "send headers failed: " + e.getMessage());
            }
        }
        return out;
    }

    public void setOnComplete(Runnable onComplete) {
        this.onComplete = onComplete;
    }

    /**
     * Sends the buffered body when the body was not streamed, then runs the completion task.
     */
    public void finish() throws IOException {
        try {
            if (!committed) {
                if (writer != null) {
                    writer.flush();
                }
                writeHead(buffer.size());
                buffer.writeTo(out);
            }
            out.flush();
        } finally {
            if (onComplete != null) {
                onComplete.run();
            }
        }
    }

    private void writeHead(long length) throws IOException {
        committed = true;
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(statusCode).append(' ').append(reason(statusCode)).append("\r\n");
        if (contentType != null) {
            head.append("Content-Type: ").append(contentType).append("\r\n");
        }
        if (length >= 0) {
            head.append("Content-Length: ").append(length).append("\r\n");
        }
        for (Map.Entry<String, String> e : headers.entrySet()) {
            head.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        }
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(UTF_8));
    }

    private static String reason(int code) {
        switch (code) {
            case 200: return "OK";
            case 206: return "Partial Content";
            case 400: return "Bad Request";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 500: return "Internal Server Error";
            default: return "Status";
        }
    }
}
