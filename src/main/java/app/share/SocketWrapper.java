/*
 * Adapts a java.net.Socket to the SocketConnection interface by forwarding each call to the
 * wrapped socket, which is fixed at construction.
 */
package app.share;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

public class SocketWrapper implements SocketConnection {
    private final Socket socket;

    /**
     * The socket must be non-null, because every method dereferences it.
     */
    public SocketWrapper(Socket s) {
        this.socket = s;
    }

    @Override
    public void setSoLinger(boolean enable, int timeout) throws SocketException {
        this.socket.setSoLinger(enable, timeout);
    }

    @Override
    public void setKeepAlive(boolean on) throws SocketException {
        this.socket.setKeepAlive(on);
    }

    @Override
    public void setSoTimeout(int timeout) throws SocketException {
        this.socket.setSoTimeout(timeout);
    }

    /**
     * Closing a Socket also closes the streams it handed out.
     */
    @Override
    public void close() throws IOException {
        this.socket.close();
    }

    @Override
    public boolean isConnected() {
        return this.socket.isConnected();
    }

    @Override
    public boolean isClosed() {
        return this.socket.isClosed();
    }

    /**
     * Gives the remote address as text, or null while the socket is not connected, since
     * getInetAddress returns null then.
     */
    @Override
    public String getHostAddress() {
        InetAddress inetAddr = this.socket.getInetAddress();
        return inetAddr != null ? inetAddr.getHostAddress() : null;
    }

    @Override
    public int getPort() {
        // Socket.getPort returns 0 while the socket is not connected.
        return this.socket.getPort();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return this.socket.getOutputStream();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return this.socket.getInputStream();
    }

    /**
     * Does nothing, because the wrapper holds no state besides the socket.
     */
    @Override
    public void clear() {
    }
}
