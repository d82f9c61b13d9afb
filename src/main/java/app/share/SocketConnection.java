package app.share;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

/**
 * A connected socket of a transfer, as its users see it.
 */
public interface SocketConnection {

    void setSoLinger(boolean enable, int timeout) throws SocketException;

    void setKeepAlive(boolean on) throws SocketException;

    void setSoTimeout(int timeout) throws SocketException;

    void close() throws IOException;

    boolean isConnected();

    boolean isClosed();

    String getHostAddress();

    int getPort();

    OutputStream getOutputStream() throws IOException;

    InputStream getInputStream() throws IOException;

    /**
     * Drops whatever the connection holds for its current use.
     */
    void clear();
}
