/*
 * Decouples writers from the socket. write copies bytes onto a queue and adds them to a pending
 * count, while a daemon thread writes and flushes each chunk, then lowers the count and wakes
 * waiters on lock. flush blocks until the count reaches zero, and close queues an end marker
 * behind the data. A send error is kept and rethrown by later write and flush calls.
 */
package app.share;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Output stream of a socket that queues what is written and sends it from its own thread, so the
 * writer can see how many bytes are still waiting (getPendingBytes).
 */
public class SocketOutputStream extends OutputStream {

    /**
     * End marker, recognised by reference. A zero-length write never reaches the queue, so no real
     * chunk is taken for it.
     */
    private static final byte[] END = new byte[0];

    private final OutputStream out;
    private final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<byte[]>();
    private final Object lock = new Object();
    private final Thread sender;
    private volatile long pendingBytes;
    private volatile IOException failure;
    private volatile boolean closed;

    public SocketOutputStream(Socket socket) throws IOException {
        this.out = socket.getOutputStream();
        this.sender = new Thread(new Runnable() {
            @Override
            public void run() {
                sendLoop();
            }
        }, "SocketOutputStream");
        this.sender.setDaemon(true);
        this.sender.start();
    }

    private void sendLoop() {
        try {
            while (true) {
                byte[] data = queue.take();
                if (data == END) {
                    out.flush();
                    break;
                }
                out.write(data);
                out.flush();
                synchronized (lock) {
                    pendingBytes -= data.length;
                    lock.notifyAll();
                }
            }
        } catch (IOException e) {
            failure = e;
        } catch (InterruptedException e) {
            failure = new IOException("interrupted");
        } finally {
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    /**
     * Bytes written to this stream that have not reached the socket yet.
     */
    public long getPendingBytes() {
        // After a failure the send loop has exited and nothing queued will be sent, so 0 is
        // reported instead of the stale count.
        return failure != null ? 0 : pendingBytes;
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[]{(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        if (closed) {
            throw new IOException("stream closed");
        }
        if (failure != null) {
            throw failure;
        }
        if (len <= 0) {
            return;
        }
        // The copy lets the caller reuse its buffer at once. The count rises before the chunk is
        // queued, so the sender never subtracts bytes not yet added and the count stays at or
        // above zero.
        byte[] copy = new byte[len];
        System.arraycopy(b, off, copy, 0, len);
        synchronized (lock) {
            pendingBytes += len;
        }
        queue.add(copy);
    }

    @Override
    public void flush() throws IOException {
        synchronized (lock) {
            // The 100 ms timeout rechecks sender.isAlive, so flush cannot wait forever on a thread
            // that has stopped.
            while (pendingBytes > 0 && failure == null && sender.isAlive()) {
                try {
                    lock.wait(100);
                } catch (InterruptedException e) {
                    throw new IOException("interrupted");
                }
            }
        }
        if (failure != null) {
            throw failure;
        }
    }

    @Override
    public void close() throws IOException {
        if (closed) {
            return;
        }
        closed = true;
        queue.add(END);
        try {
            // Waits at most 4 seconds for queued data to drain. The underlying stream is closed
            // afterwards either way.
            sender.join(4000);
        } catch (InterruptedException ignored) {
        }
        out.close();
    }
}
