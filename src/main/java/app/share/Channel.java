package app.share;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The message channel between this phone and the devices it shares with. Each peer is reached at
 * the address its Device was given (its ip and port), over one TCP connection that carries
 * messages both ways, one JSON object (Message.toJson) a line. A message goes to the device named
 * by its receiver id (DeviceManager.peerId), or to every known device when it names none. What a
 * peer sends comes from that peer id; it is decoded by its type (registerType, else the message
 * kinds below) and handed to the listeners that accept it.
 */
public class Channel {

    private static final String TAG = "Share.Channel";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int CONNECT_TIMEOUT_MS = 10000;

    /** Hears every message that arrives. */
    public interface MessageListener {
        void onMessage(Message message);
    }

    /** One registered listener with what it accepts. */
    private interface Receiver {
        Object listener();

        void deliver(Message message);
    }

    private final Context context;
    private final Map<String, Class<? extends Message>> types = new ConcurrentHashMap<>();
    private final List<Receiver> receivers = new CopyOnWriteArrayList<>();
    /** The open connection to each peer, by its peer id. */
    private final Map<String, Link> links = new ConcurrentHashMap<>();
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private volatile boolean closed;

    public Channel(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Messages of this type are decoded as the class, which needs a public no-argument constructor. */
    public void registerType(String type, Class<? extends Message> cls) {
        types.put(type, cls);
    }

    public void addListener(final MessageListener listener) {
        receivers.add(new Receiver() {
            @Override
            public Object listener() {
                return listener;
            }

            @Override
            public void deliver(Message message) {
                listener.onMessage(message);
            }
        });
    }

    public void removeListener(MessageListener listener) {
        removeReceiver(listener);
    }

    /** The listener hears the channel messages that the filter accepts. */
    public void registerMessageListener(final MessageCallbacks.MessageListener listener,
                                        final MessageCallbacks.MessageFilter filter) {
        receivers.add(new Receiver() {
            @Override
            public Object listener() {
                return listener;
            }

            @Override
            public void deliver(Message message) {
                if (message instanceof ChannelMessage
                        && (filter == null || filter.accept((ChannelMessage) message))) {
                    listener.onMessage((ChannelMessage) message);
                }
            }
        });
    }

    public void unregisterMessageListener(MessageCallbacks.MessageListener listener) {
        removeReceiver(listener);
    }

    /** The listener hears the share messages that the filter accepts. */
    public void addMessageListener(final MessageHub.Listener listener, final MessageHub.Filter filter) {
        receivers.add(new Receiver() {
            @Override
            public Object listener() {
                return listener;
            }

            @Override
            public void deliver(Message message) {
                if (message instanceof ShareMessage
                        && (filter == null || filter.acceptMessage((ShareMessage) message))) {
                    listener.onMessage((ShareMessage) message);
                }
            }
        });
    }

    public void removeMessageListener(MessageHub.Listener listener) {
        removeReceiver(listener);
    }

    public void sendMessage(ChannelMessage message) {
        send(message);
    }

    /** Sends in the background; a peer that cannot be reached is skipped and logged. */
    public void send(Message message) {
        if (closed) {
            return;
        }
        final JSONObject json;
        try {
            json = message.toJson();
            json.put("from", DeviceInfo.getDeviceId(context));
        } catch (JSONException e) {
            Logger.warn(TAG, "message not encoded: " + message.getType(), e);
            return;
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                deliverToPeers(json);
            }
        });
    }

    /** Drops every connection; nothing is sent or received afterwards. */
    public void close() {
        closed = true;
        sender.shutdownNow();
        for (Link link : links.values()) {
            link.close();
        }
        links.clear();
    }

    private void removeReceiver(Object listener) {
        for (Receiver receiver : receivers) {
            if (receiver.listener() == listener) {
                receivers.remove(receiver);
            }
        }
    }

    private void deliverToPeers(JSONObject json) {
        if (closed) {
            return;
        }
        String line = json.toString();
        String to = json.optString("to");
        List<Device> targets = new ArrayList<>();
        for (Device device : DeviceManager.getDevices()) {
            if (device != null && (TextUtils.isEmpty(to) || to.equals(DeviceManager.peerId(device)))) {
                targets.add(device);
            }
        }
        if (targets.isEmpty() && !TextUtils.isEmpty(to) && links.containsKey(to)) {
            // A peer that connected without being discovered here is still answered.
            writeTo(to, links.get(to), line);
            return;
        }
        for (Device device : targets) {
            Link link = links.get(DeviceManager.peerId(device));
            if (link == null) {
                link = connect(device);
            }
            if (link != null) {
                writeTo(link.peerId, link, line);
            }
        }
    }

    private void writeTo(String peerId, Link link, String line) {
        try {
            link.write(line);
        } catch (IOException e) {
            Logger.warn(TAG, "send to " + peerId + " failed", e);
            link.close();
            links.remove(peerId);
        }
    }

    private Link connect(Device device) {
        if (TextUtils.isEmpty(device.getIp()) || device.getPort() <= 0) {
            Logger.warn(TAG, "no address for device " + device.getId());
            return null;
        }
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(device.getIp(), device.getPort()), CONNECT_TIMEOUT_MS);
            Link link = new Link(DeviceManager.peerId(device), socket);
            links.put(link.peerId, link);
            link.startReading();
            return link;
        } catch (IOException e) {
            Logger.warn(TAG, "connect to " + device.getId() + " failed", e);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            onUnreachable(DeviceManager.peerId(device));
            return null;
        }
    }

    /** A known device could not be reached. */
    protected void onUnreachable(String peerId) {
    }

    private Message decode(String line, String from) throws JSONException {
        JSONObject json = new JSONObject(line).put("from", from);
        String type = json.optString("type");
        Message message = null;
        Class<? extends Message> cls = types.get(type);
        if (cls != null) {
            try {
                message = cls.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                Logger.warn(TAG, "cannot decode type " + type, e);
            }
        }
        if (message == null) {
            if ("channel_message".equals(type)) {
                message = new ChannelMessage("", "");
            } else if ("share_message".equals(type)) {
                message = new ShareMessage("", "");
            } else {
                message = new Message(type);
            }
        }
        message.fromJson(json);
        return message;
    }

    private void dispatch(Message message) {
        for (Receiver receiver : receivers) {
            try {
                receiver.deliver(message);
            } catch (Exception e) {
                Logger.warn(TAG, "listener failed on " + message.getType(), e);
            }
        }
    }

    /** One connection to a peer and the thread that reads what it sends. */
    private class Link {
        final String peerId;
        final Socket socket;
        final Writer out;

        Link(String peerId, Socket socket) throws IOException {
            this.peerId = peerId;
            this.socket = socket;
            OutputStream stream = socket.getOutputStream();
            this.out = new OutputStreamWriter(stream, UTF8);
        }

        synchronized void write(String line) throws IOException {
            out.write(line);
            out.write('\n');
            out.flush();
        }

        void startReading() {
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    readLoop();
                }
            }, "Share.Channel-" + peerId);
            reader.setDaemon(true);
            reader.start();
        }

        private void readLoop() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF8));
                String line;
                while (!closed && (line = in.readLine()) != null) {
                    if (line.isEmpty()) {
                        continue;
                    }
                    try {
                        dispatch(decode(line, peerId));
                    } catch (JSONException e) {
                        Logger.warn(TAG, "bad message from " + peerId, e);
                    }
                }
            } catch (IOException e) {
                Logger.debug(TAG, "connection to " + peerId + " ended: " + e.getMessage());
            }
            close();
            links.remove(peerId, this);
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
