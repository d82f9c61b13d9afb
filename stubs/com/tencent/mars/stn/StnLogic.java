package com.tencent.mars.stn;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for Tencent Mars's StnLogic (its native network stack), for running the app under
 * Robolectric. Tasks really travel to the server addresses the app sets, in Java:
 * <ul>
 * <li>Long link: one TCP connection to the long-link host and port, opened when a task needs it.
 * Each frame is a 20-byte header of five big-endian ints (header length = 20, client version,
 * command id, sequence, body length) followed by the body. A task goes out under its taskID as the
 * sequence and its cmdID as the command id; the server answers with the same sequence. A frame
 * with sequence 0 from the server is a push. On each new connection the identify request from
 * the callback goes first, under its own sequence, and its answer is checked before any task.</li>
 * <li>Short link: an HTTP POST of the request body to http://host:shortlinkPort + cgi, the host
 * being the task's first short-link host, else the long-link host.</li>
 * </ul>
 * The request body comes from the callback's req2Buf, the answer goes to buf2Resp, and every task
 * ends once through onTaskEnd, with an error type and code when it fails. Nothing connects until
 * a task or the app asks for the long link; from then on a link that drops or fails to connect is
 * tried again with a growing back-off, as Mars does (5, 10, 20, 30, then every 300 seconds), until
 * reset() (the account signed out) closes it and stops wanting it. Tasks are not retried.
 */
public class StnLogic {

    public static final int RESP_FAIL_HANDLE_NORMAL = 0;
    public static final int RESP_FAIL_HANDLE_DEFAULT = -1;
    public static final int RESP_FAIL_HANDLE_TASK_END = -14;

    /** What getLongLinkIdentifyCheckBuffer answers: identify never, on the next link, or now. */
    public static final int ECHECK_NEVER = 0;
    public static final int ECHECK_NEXT = 1;
    public static final int ECHECK_NOW = 2;

    public static final int SHORTLINK = 1;
    public static final int LONGLINK = 2;
    public static final int BOTH = 3;

    /** Error types passed to onTaskEnd. */
    public static final int ectOK = 0;
    public static final int ectDial = 2;
    public static final int ectSocket = 4;
    public static final int ectHttp = 5;
    public static final int ectEnDecode = 7;
    public static final int ectServer = 8;
    public static final int ectLocal = 9;

    /** Link states passed to reportConnectInfo. */
    public static final int NETWORK_UNKNOWN = -1;
    public static final int NETWORK_UNAVAILABLE = 0;
    public static final int SERVER_FAILED = 2;
    public static final int CONNECTTING = 3;
    public static final int CONNECTED = 4;

    private static final int HEADER_LENGTH = 20;
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int DEFAULT_TASK_TIMEOUT_MS = 30000;
    private static final int[] RECONNECT_SECONDS = {5, 10, 20, 30, 300};

    public static class Task {

        private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

        public final int taskID = NEXT_ID.getAndIncrement();
        public int cmdID;
        public String cgi;
        public ArrayList<String> shortLinkHostList = new ArrayList<>();
        public int channelSelect = LONGLINK;
        public boolean sendOnly;
        public boolean needAuthed;
        /** Milliseconds from start until the task ends as failed; 0 or less takes 30 s. */
        public int totalTimeout;
        public Object userContext;

        public Task() {
        }

        public Task(int channelSelect, int cmdID, String cgi, ArrayList<String> shortLinkHostList) {
            this.channelSelect = channelSelect;
            this.cmdID = cmdID;
            this.cgi = cgi;
            if (shortLinkHostList != null) {
                this.shortLinkHostList = shortLinkHostList;
            }
        }
    }

    /** What the stack asks of the app; called on the stack's own threads. */
    public interface ICallBack {

        /** Asked before a task with needAuthed is sent; false ends it (ectLocal). */
        boolean makesureAuthed();

        /** A frame the server sent unasked (sequence 0) on the long link. */
        void onPush(int cmdid, byte[] data);

        /** Writes the task's request body; false ends the task (ectEnDecode, errCode[0]). */
        boolean req2Buf(int taskID, Object userContext, ByteArrayOutputStream reqBuffer, int[] errCode,
                        int channelSelect);

        /** Reads the answer; anything but RESP_FAIL_HANDLE_NORMAL ends the task as failed. */
        int buf2Resp(int taskID, Object userContext, byte[] respBuffer, int[] errCode, int channelSelect);

        /** Called once per task: ectOK and 0 on success, else the error type and code. */
        int onTaskEnd(int taskID, Object userContext, int errType, int errCode);

        /** Long-link state changes: CONNECTTING, CONNECTED or SERVER_FAILED, given for both. */
        void reportConnectInfo(int status, int longlinkstatus);

        /**
         * On each new long link: answers ECHECK_NOW to have identifyReqBuf sent first under command
         * reqRespCmdID[0]; hashCodeBuffer is handed back with the server's answer.
         */
        int getLongLinkIdentifyCheckBuffer(ByteArrayOutputStream identifyReqBuf,
                                           ByteArrayOutputStream hashCodeBuffer, int[] reqRespCmdID);

        /** The server's answer to the identify request; false closes the link. */
        boolean onLongLinkIdentifyResp(byte[] buffer, byte[] hashCodeBuffer);

        /** The long link is (re)connected and identified: time to sync. */
        void requestDoSync();
    }

    private static volatile ICallBack callBack;
    private static volatile String longLinkHost;
    private static volatile int[] longLinkPorts = new int[0];
    private static volatile int shortLinkPort;
    private static volatile int clientVersion;
    private static final Map<String, String> debugIps = new ConcurrentHashMap<>();

    private static final Object lock = new Object();
    /** Every started task that has not ended, by taskID. */
    private static final Map<Integer, Task> liveTasks = new HashMap<>();
    /** Long-link tasks waiting for the connection. */
    private static final List<Task> waiting = new ArrayList<>();
    private static LongLink link;
    private static boolean connecting;
    /** Set once a task has asked for the long link, so a drop or a network change brings it back. */
    private static boolean linkWanted;
    /** Reconnects tried since the link was last up. */
    private static int reconnects;
    /** A reconnect is scheduled and has not run yet: one at a time. */
    private static boolean reconnectPending;

    private static ExecutorService linkWorker;
    private static ExecutorService shortLinkPool;
    private static ScheduledExecutorService timer;

    public static void setCallBack(ICallBack cb) {
        callBack = cb;
    }

    public static void setLonglinkSvrAddr(String host, int... ports) {
        longLinkHost = host;
        longLinkPorts = ports == null ? new int[0] : ports.clone();
    }

    public static void setShortlinkSvrAddr(int port) {
        shortLinkPort = port;
    }

    /** Connections to host go to ip instead. */
    public static void setDebugIP(String host, String ip) {
        if (host != null && ip != null) {
            debugIps.put(host, ip);
        }
    }

    public static void setClientVersion(int version) {
        clientVersion = version;
    }

    public static void startTask(final Task task) {
        synchronized (lock) {
            liveTasks.put(task.taskID, task);
            ensureExecutors();
        }
        int timeout = task.totalTimeout > 0 ? task.totalTimeout : DEFAULT_TASK_TIMEOUT_MS;
        timer.schedule(new Runnable() {
            @Override
            public void run() {
                endTask(task, ectLocal, -1);
            }
        }, timeout, TimeUnit.MILLISECONDS);

        if ((task.channelSelect & LONGLINK) != 0 && longLinkHost != null) {
            LongLink current;
            synchronized (lock) {
                linkWanted = true;
                current = link;
                if (current == null) {
                    waiting.add(task);
                }
            }
            if (current != null) {
                sendOnLongLink(current, task);
            } else {
                linkWorker.execute(new Runnable() {
                    @Override
                    public void run() {
                        connectLongLink();
                    }
                });
            }
        } else if ((task.channelSelect & SHORTLINK) != 0) {
            shortLinkPool.execute(new Runnable() {
                @Override
                public void run() {
                    runShortLink(task);
                }
            });
        } else {
            endTask(task, ectLocal, -1);
        }
    }

    /** The task is dropped without an onTaskEnd, and a late answer to it is ignored. */
    public static void stopTask(int taskID) {
        synchronized (lock) {
            Task task = liveTasks.remove(taskID);
            if (task != null) {
                waiting.remove(task);
                if (link != null) {
                    link.inFlight.remove(taskID);
                }
            }
        }
    }

    public static boolean hasTask(int taskID) {
        synchronized (lock) {
            return liveTasks.containsKey(taskID);
        }
    }

    public static void makesureLongLinkConnected() {
        synchronized (lock) {
            if (longLinkHost == null) {
                return;
            }
            linkWanted = true;
            ensureExecutors();
        }
        linkWorker.execute(new Runnable() {
            @Override
            public void run() {
                connectLongLink();
            }
        });
    }

    /** Closes the long link and stops wanting it, until a task or the app asks for it again. */
    public static void reset() {
        LongLink current;
        synchronized (lock) {
            linkWanted = false;
            current = link;
        }
        if (current != null) {
            current.close();
        }
    }

    /** Called by BaseEvent: reconnects the long link if it was in use and is down. */
    public static void onNetworkChange() {
        boolean reconnect;
        synchronized (lock) {
            reconnect = linkWanted && link == null;
        }
        if (reconnect) {
            makesureLongLinkConnected();
        }
    }

    private static void ensureExecutors() {
        if (linkWorker == null) {
            ThreadFactory daemons = new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "StnLogic");
                    thread.setDaemon(true);
                    return thread;
                }
            };
            linkWorker = Executors.newSingleThreadExecutor(daemons);
            shortLinkPool = Executors.newCachedThreadPool(daemons);
            timer = Executors.newSingleThreadScheduledExecutor(daemons);
        }
    }

    /** Ends the task once: later calls for the same task do nothing. */
    private static void endTask(Task task, int errType, int errCode) {
        synchronized (lock) {
            if (liveTasks.remove(task.taskID) == null) {
                return;
            }
            waiting.remove(task);
            if (link != null) {
                link.inFlight.remove(task.taskID);
            }
        }
        ICallBack cb = callBack;
        if (cb != null) {
            cb.onTaskEnd(task.taskID, task.userContext, errType, errCode);
        }
    }

    private static boolean isLive(Task task) {
        synchronized (lock) {
            return liveTasks.containsKey(task.taskID);
        }
    }

    /** Asks the callback for the request body; null (the task already ended) when it fails. */
    private static byte[] buildRequest(Task task, int channel) {
        ICallBack cb = callBack;
        if (cb == null) {
            endTask(task, ectLocal, -1);
            return null;
        }
        if (task.needAuthed && !cb.makesureAuthed()) {
            endTask(task, ectLocal, -1);
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] errCode = new int[1];
        if (!cb.req2Buf(task.taskID, task.userContext, out, errCode, channel)) {
            endTask(task, ectEnDecode, errCode[0]);
            return null;
        }
        return out.toByteArray();
    }

    private static void handleResponse(Task task, byte[] body, int channel) {
        ICallBack cb = callBack;
        if (cb == null || !isLive(task)) {
            return;
        }
        int[] errCode = new int[1];
        int result = cb.buf2Resp(task.taskID, task.userContext, body, errCode, channel);
        if (result == RESP_FAIL_HANDLE_NORMAL) {
            endTask(task, ectOK, 0);
        } else {
            endTask(task, ectEnDecode, errCode[0] != 0 ? errCode[0] : result);
        }
    }

    private static void reportLink(int state) {
        ICallBack cb = callBack;
        if (cb != null) {
            cb.reportConnectInfo(state, state);
        }
    }

    // ---- short link ----

    private static void runShortLink(Task task) {
        byte[] request = buildRequest(task, SHORTLINK);
        if (request == null) {
            return;
        }
        String host = !task.shortLinkHostList.isEmpty() ? task.shortLinkHostList.get(0) : longLinkHost;
        if (host == null) {
            endTask(task, ectLocal, -1);
            return;
        }
        String address = debugIps.containsKey(host) ? debugIps.get(host) : host;
        String path = task.cgi == null ? "/" : task.cgi.startsWith("/") ? task.cgi : "/" + task.cgi;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL("http", address, shortLinkPort, path).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(DEFAULT_TASK_TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setFixedLengthStreamingMode(request.length);
            OutputStream out = connection.getOutputStream();
            out.write(request);
            out.close();
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                endTask(task, ectHttp, status);
                return;
            }
            if (task.sendOnly) {
                endTask(task, ectOK, 0);
                return;
            }
            handleResponse(task, readAll(connection.getInputStream()), SHORTLINK);
        } catch (IOException e) {
            endTask(task, ectSocket, -1);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    // ---- long link ----

    /** Runs on the link worker thread only, so one connection attempt runs at a time. */
    private static void connectLongLink() {
        synchronized (lock) {
            if (link != null || connecting) {
                return;
            }
            connecting = true;
        }
        reportLink(CONNECTTING);
        String host = longLinkHost;
        String address = host == null ? null : debugIps.containsKey(host) ? debugIps.get(host) : host;
        Socket socket = null;
        if (address != null) {
            for (int port : longLinkPorts) {
                Socket candidate = new Socket();
                try {
                    candidate.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT_MS);
                    socket = candidate;
                    break;
                } catch (IOException e) {
                    closeQuietly(candidate);
                }
            }
        }
        if (socket == null) {
            linkFailed(ectDial);
            return;
        }
        LongLink newLink;
        try {
            newLink = new LongLink(socket);
        } catch (IOException e) {
            closeQuietly(socket);
            linkFailed(ectSocket);
            return;
        }
        newLink.startReading();
        if (!identify(newLink)) {
            newLink.close();
            linkFailed(ectServer);
            return;
        }
        List<Task> toSend;
        synchronized (lock) {
            link = newLink;
            connecting = false;
            reconnects = 0;
            toSend = new ArrayList<>(waiting);
            waiting.clear();
        }
        reportLink(CONNECTED);
        ICallBack cb = callBack;
        if (cb != null) {
            cb.requestDoSync();
        }
        for (Task task : toSend) {
            sendOnLongLink(newLink, task);
        }
    }

    /** Ends every task that was waiting for the connection. */
    private static void linkFailed(int errType) {
        List<Task> failed;
        synchronized (lock) {
            connecting = false;
            failed = new ArrayList<>(waiting);
            waiting.clear();
        }
        reportLink(SERVER_FAILED);
        for (Task task : failed) {
            endTask(task, errType, -1);
        }
        scheduleReconnect();
    }

    /** While the long link is wanted and down, connects again after the next interval. */
    private static void scheduleReconnect() {
        long delay;
        synchronized (lock) {
            if (!linkWanted || link != null || timer == null || reconnectPending) {
                return;
            }
            reconnectPending = true;
            delay = RECONNECT_SECONDS[Math.min(reconnects++, RECONNECT_SECONDS.length - 1)];
        }
        timer.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    reconnectPending = false;
                }
                onNetworkChange();
            }
        }, delay, TimeUnit.SECONDS);
    }

    /** Sends the callback's identify request, when it asks for one, and checks the answer. */
    private static boolean identify(LongLink target) {
        ICallBack cb = callBack;
        if (cb == null) {
            return true;
        }
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        ByteArrayOutputStream hash = new ByteArrayOutputStream();
        int[] cmdId = new int[2];
        if (cb.getLongLinkIdentifyCheckBuffer(request, hash, cmdId) != ECHECK_NOW) {
            return true;
        }
        int seq = Task.NEXT_ID.getAndIncrement();
        target.identifySeq = seq;
        try {
            target.write(cmdId[0], seq, request.toByteArray());
            byte[] answer = target.identifyAnswer.poll(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            return answer != null && cb.onLongLinkIdentifyResp(answer, hash.toByteArray());
        } catch (IOException e) {
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    private static void sendOnLongLink(final LongLink target, final Task task) {
        linkWorker.execute(new Runnable() {
            @Override
            public void run() {
                if (!isLive(task)) {
                    return;
                }
                byte[] request = buildRequest(task, LONGLINK);
                if (request == null) {
                    return;
                }
                synchronized (lock) {
                    if (!liveTasks.containsKey(task.taskID)) {
                        return;
                    }
                    if (!task.sendOnly) {
                        target.inFlight.put(task.taskID, task);
                    }
                }
                try {
                    target.write(task.cmdID, task.taskID, request);
                    if (task.sendOnly) {
                        endTask(task, ectOK, 0);
                    }
                } catch (IOException e) {
                    target.close();
                    endTask(task, ectSocket, -1);
                }
            }
        });
    }

    private static void onLinkBroken(LongLink broken) {
        List<Task> failed;
        boolean wasCurrent;
        synchronized (lock) {
            wasCurrent = link == broken;
            if (wasCurrent) {
                link = null;
            }
            failed = new ArrayList<>(broken.inFlight.values());
            broken.inFlight.clear();
        }
        if (wasCurrent) {
            reportLink(SERVER_FAILED);
        }
        for (Task task : failed) {
            endTask(task, ectSocket, -1);
        }
        if (wasCurrent) {
            scheduleReconnect();
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /** One long-link connection, with its reader thread and the tasks awaiting an answer on it. */
    private static class LongLink {

        final Socket socket;
        final DataInputStream in;
        final DataOutputStream out;
        final Map<Integer, Task> inFlight = new HashMap<>();
        final BlockingQueue<byte[]> identifyAnswer = new ArrayBlockingQueue<>(1);
        volatile int identifySeq = -1;
        private volatile boolean closed;

        LongLink(Socket socket) throws IOException {
            this.socket = socket;
            this.in = new DataInputStream(socket.getInputStream());
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        synchronized void write(int cmdId, int seq, byte[] body) throws IOException {
            out.writeInt(HEADER_LENGTH);
            out.writeInt(clientVersion);
            out.writeInt(cmdId);
            out.writeInt(seq);
            out.writeInt(body.length);
            out.write(body);
            out.flush();
        }

        void startReading() {
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    readLoop();
                }
            }, "StnLogic-longlink");
            reader.setDaemon(true);
            reader.start();
        }

        private void readLoop() {
            try {
                while (!closed) {
                    int headerLength = in.readInt();
                    in.readInt(); // the server's version
                    int cmdId = in.readInt();
                    int seq = in.readInt();
                    int bodyLength = in.readInt();
                    if (headerLength < HEADER_LENGTH || bodyLength < 0) {
                        throw new IOException("bad frame header");
                    }
                    in.skipBytes(headerLength - HEADER_LENGTH);
                    byte[] body = new byte[bodyLength];
                    in.readFully(body);
                    onFrame(cmdId, seq, body);
                }
            } catch (IOException e) {
                // the connection is gone; fall through to clean up
            }
            close();
            onLinkBroken(this);
        }

        private void onFrame(int cmdId, int seq, byte[] body) {
            if (seq == 0) {
                ICallBack cb = callBack;
                if (cb != null) {
                    cb.onPush(cmdId, body);
                }
                return;
            }
            if (seq == identifySeq) {
                identifyAnswer.offer(body);
                return;
            }
            Task task;
            synchronized (lock) {
                task = inFlight.remove(seq);
            }
            if (task != null) {
                handleResponse(task, body, LONGLINK);
            }
        }

        void close() {
            closed = true;
            closeQuietly(socket);
        }
    }
}
