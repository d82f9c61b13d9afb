package com.lenovo.anyshare.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.share.AppConfig;
import app.share.AppItem;
import app.share.BaseTransferFragment;
import app.share.BaseItem;
import app.share.Channel;
import app.share.ChannelMessage;
import app.share.ChannelService;
import app.share.ContentEntry;
import app.share.ControlDownloader;
import app.share.ControlListeners;
import app.share.Device;
import app.share.DeviceManager;
import app.share.DownloadException;
import app.share.DownloadItem;
import app.share.DownloadServlet;
import app.share.FileQueries;
import app.share.HttpRequest;
import app.share.HttpResponse2;
import app.share.Logger;
import app.share.MediaItem2;
import app.share.MediaType;
import app.share.MessageCallbacks;
import app.share.PeerConfigLoader;
import app.share.ReceiveCallback;
import app.share.SendCallback;
import app.share.ShareListener;
import app.share.TransferManager;

/**
 * Hosts the local share session and is its transfer engine: the message channel to the devices
 * this phone shares with, the downloader that receives what a peer offers, and the share server
 * (DownloadServlet) from which a peer fetches what this phone offers it. Bound in this process
 * through ServiceFactory, which gets the service from its LocalBinder.
 */
public class ShareService extends Service
        implements ChannelService, TransferManager, ShareListener, BaseTransferFragment.TransferSource {

    private final LocalBinder binder = new LocalBinder();
    private Channel channel;
    private ControlDownloader downloader;
    private DownloadServlet servlet;
    private ServerSocket server;
    /** What this phone offered, by peer and id (path); a peer may fetch only those offered to it. */
    private final Map<String, DownloadItem> offered = new ConcurrentHashMap<>();
    private final List<SendCallback> sendCallbacks = new CopyOnWriteArrayList<>();
    private final List<ReceiveCallback> receiveCallbacks = new CopyOnWriteArrayList<>();
    private final String token = UUID.randomUUID().toString();
    /** Hears that a known phone could not be reached. */
    private volatile Runnable peerGoneListener;

    /** Hands the service itself to clients in this process. */
    public class LocalBinder extends Binder {
        public ChannelService getService() {
            return ShareService.this;
        }
    }

    /** A peer's offer: what it lets this phone fetch from its share server, and where. */
    private final MessageCallbacks.MessageListener offerListener = new MessageCallbacks.MessageListener() {
        @Override
        public void onMessage(ChannelMessage message) {
            try {
                JSONObject offer = new JSONObject(message.getContent());
                AppConfig peer = new AppConfig();
                peer.id = message.getFromId();
                Device device = DeviceManager.find(peer.id);
                if (device != null) {
                    peer.host = device.getIp();
                }
                peer.port = offer.getInt("port");
                peer.token = offer.optString("token", null);
                peer.name = offer.optString("name", null);
                // The name the peer addresses this phone by, which its share server knows the offer by.
                peer.setProperty("peerid", message.getToId());
                PeerConfigLoader.addPeer(peer);
                List<DownloadItem> records = new ArrayList<>();
                JSONArray items = offer.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    MediaItem2 media = new MediaItem2(MediaType.FILE, items.getJSONObject(i));
                    records.add(new DownloadItem.ItemTask(UUID.randomUUID().toString(),
                            DownloadItem.Direction.RECEIVE, peer.id, media));
                }
                for (ReceiveCallback callback : receiveCallbacks) {
                    callback.onReceived(records);
                    // Queued for the downloader at once: their transfer has started.
                    for (DownloadItem record : records) {
                        callback.onStarted(record, false);
                    }
                }
                receive(records);
            } catch (JSONException e) {
                Logger.warn("ShareService", "bad offer from " + message.getFromId(), e);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        channel = new Channel(this) {
            @Override
            protected void onUnreachable(String peerId) {
                peerGone(peerId);
            }
        };
        channel.registerMessageListener(offerListener, new MessageCallbacks.MessageFilter() {
            @Override
            public boolean accept(ChannelMessage message) {
                return "offer".equals(message.getTag());
            }
        });
        downloader = new ControlDownloader(this, channel, null);
        downloader.addListener(new ControlListeners.DownloadListener() {
            @Override
            public void onProgress(DownloadItem item, long count, long total) {
                for (ReceiveCallback callback : receiveCallbacks) {
                    callback.onProgress(item, total, count);
                }
            }

            @Override
            public void onComplete(DownloadItem item, boolean success, DownloadException ex) {
                if (success) {
                    // Where the downloader saved it, which the transfer page reads off the record.
                    item.setFilePath(item.getMedia().getFilePath());
                }
                for (ReceiveCallback callback : receiveCallbacks) {
                    callback.onResult(item, success, ex, false);
                }
            }
        });
        servlet = new DownloadServlet(this, "/download");
        servlet.addListener(new DownloadServlet.DownloadListener() {
            @Override
            public boolean canAccess(String peerId, String url) {
                return record(peerId, url) != null;
            }

            @Override
            public void onStart(String peerId, String url, long total) {
                // Moving from here on, as ControlDownloader sets a received record.
                record(peerId, url).setState(DownloadItem.TaskState.PROCESSING);
                for (SendCallback callback : sendCallbacks) {
                    callback.onStarted(record(peerId, url), total);
                }
            }

            @Override
            public void onProgress(String peerId, String url, long total, long completed) {
                for (SendCallback callback : sendCallbacks) {
                    callback.onProgress(record(peerId, url), total, completed);
                }
            }

            @Override
            public void onFinish(String peerId, String url, long total, long completed) {
                // Finished as ControlDownloader finishes a received record; a send cut short is
                // retryable (code 2, as the downloader's closed connection).
                DownloadItem record = record(peerId, url);
                DownloadException ex = completed == total ? null
                        : new DownloadException(2, "connection closed at " + completed + " of " + total);
                record.setProcessedBytes(completed);
                finish(record, ex);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "ShareService.server").start();
        Logger.info("ShareService", "share service created");
    }

    /**
     * A known phone that cannot be reached has left: what was offered to it and not fetched yet
     * fails (retryable, code 2, as a closed connection), and the listener hears of it.
     */
    private void peerGone(String peerId) {
        onDeleteUser(peerId, false);
        for (DownloadItem record : offered.values()) {
            if (peerId.equals(record.getDeviceId()) && record.getState() == DownloadItem.TaskState.WAITING) {
                finish(record, new DownloadException(2, "peer " + peerId + " unreachable"));
            }
        }
        Runnable listener = peerGoneListener;
        if (listener != null) {
            listener.run();
        }
    }

    /** Ends a sent record: done without an error, else failed with it; the send callbacks hear of it. */
    private void finish(DownloadItem record, DownloadException ex) {
        record.setState(ex == null ? DownloadItem.TaskState.COMPLETED : DownloadItem.TaskState.ERROR);
        record.setError(ex);
        for (SendCallback callback : sendCallbacks) {
            callback.onResult(record, ex == null, ex);
        }
    }

    public void setPeerGoneListener(Runnable listener) {
        peerGoneListener = listener;
    }

    /** The record offered to the peer that its request names. */
    private DownloadItem record(String peerId, String url) {
        return offered.get(offerKey(peerId, Uri.parse(url).getQueryParameter("metadataid")));
    }

    /** What an offered record is kept by: the peer it was offered to and its id (path). */
    private static String offerKey(String peerId, String path) {
        return peerId + " " + path;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        downloader.stop();
        if (channel != null) {
            channel.close();
            channel = null;
        }
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException ignored) {
        }
        Logger.info("ShareService", "share service destroyed");
    }

    @Override
    public Channel getChannel() {
        return channel;
    }

    /** Asks the known devices for what they offer (ControlDownloader's list request). */
    public void startReceiving() {
        downloader.stop();
        downloader.start();
    }

    /** Offers the picked files and folders (each folder as the files under it) to the peer. */
    public void send(String peerId, List<ContentEntry> picked) {
        List<DownloadItem> records = new ArrayList<>();
        for (ContentEntry entry : picked) {
            if (entry instanceof MediaItem2) {
                records.add(new DownloadItem.ItemTask(UUID.randomUUID().toString(),
                        DownloadItem.Direction.SEND, peerId, (MediaItem2) entry));
            } else if (entry instanceof BaseItem) {
                File folder = new File(((BaseItem) entry).getPath());
                addFiles(peerId, folder, folder.getName(), records);
            }
        }
        sendTo(peerId, records);
    }

    private void addFiles(String peerId, File file, String name, List<DownloadItem> records) {
        File[] children = file.listFiles();
        if (children == null) {
            MediaItem2 media = FileQueries.loadFileInfo(this, file.getAbsolutePath());
            media.setName(name);
            records.add(new DownloadItem.ItemTask(UUID.randomUUID().toString(),
                    DownloadItem.Direction.SEND, peerId, media));
            return;
        }
        for (File child : children) {
            addFiles(peerId, child, name + "/" + child.getName(), records);
        }
    }

    @Override
    public void receive(List<DownloadItem> records) {
        downloader.enqueue(records);
    }

    @Override
    public void sendTo(String peerId, List<DownloadItem> records) {
        try {
            JSONArray items = new JSONArray();
            for (DownloadItem record : records) {
                MediaItem2 media = record.getMedia();
                offered.put(offerKey(peerId, media.getFilePath()), record);
                items.put(media.toJson().put("id", media.getFilePath()).put("name", media.getName()));
            }
            JSONObject offer = new JSONObject().put("port", server.getLocalPort()).put("token", token)
                    .put("name", PeerConfigLoader.getLocal().name).put("items", items);
            ChannelMessage message = new ChannelMessage("offer", offer.toString());
            message.setToId(peerId);
            if (!PeerConfigLoader.isConnected(peerId)) {
                // The peer sent to is known from now on, as one that offered is: its failed sends can be retried.
                AppConfig peer = new AppConfig();
                peer.id = peerId;
                Device device = DeviceManager.find(peerId);
                if (device != null) {
                    peer.name = device.getName();
                }
                PeerConfigLoader.addPeer(peer);
            }
            // The rows are there before the channel can tell of an unreachable peer.
            for (SendCallback callback : sendCallbacks) {
                callback.onSent(records);
            }
            channel.send(message);
        } catch (JSONException e) {
            Logger.warn("ShareService", "offer not encoded", e);
        }
    }

    @Override
    public void dispatch(DownloadItem.Direction direction, List<DownloadItem> records, int offset, long maxSize) {
        long size = 0;
        for (DownloadItem record : records.subList(offset, records.size())) {
            size += record.getSize();
            if (size > maxSize) {
                return;
            }
            if (direction == DownloadItem.Direction.RECEIVE) {
                receive(Collections.singletonList(record));
            } else {
                sendTo(record.getDeviceId(), Collections.singletonList(record));
            }
        }
    }

    /** The share server: each request a peer makes is answered by the DownloadServlet. */
    private void serve() {
        try {
            server = new ServerSocket(0);
            while (true) {
                final Socket socket = server.accept();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        answer(socket);
                    }
                }, "ShareService.request").start();
            }
        } catch (IOException e) {
            Logger.info("ShareService", "share server ended: " + e.getMessage());
        }
    }

    private void answer(Socket socket) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
            String[] requestLine = in.readLine().split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
            HttpRequest request = new HttpRequest(new URL("http", "localhost", requestLine[1]), headers, null);
            // A peer is one that carries the token sent with this phone's offers; any other request is a browser's.
            request.peerId = token.equals(request.getParams().get("token")) ? request.getParams().get("peerid") : null;
            HttpResponse2 response = new HttpResponse2(socket.getOutputStream());
            servlet.doGet(request, response);
            response.finish();
        } catch (Exception e) {
            Logger.warn("ShareService", "share request failed", e);
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public Channel getMessenger() {
        return channel;
    }

    @Override
    public CommandSender getCommandSender() {
        return new CommandSender() {
            @Override
            public void sendCommand(String userId, String command, String argument) {
                ChannelMessage message = new ChannelMessage(command, argument);
                message.setToId(userId);
                channel.send(message);
            }
        };
    }

    @Override
    public void onDeleteUser(String userId, boolean byPeer) {
        PeerConfigLoader.removePeer(userId);
    }

    @Override
    public void addSendCallback(SendCallback callback) {
        sendCallbacks.add(callback);
    }

    @Override
    public void removeSendCallback(SendCallback callback) {
        sendCallbacks.remove(callback);
    }

    @Override
    public void addReceiveCallback(ReceiveCallback callback) {
        receiveCallbacks.add(callback);
    }

    @Override
    public void removeReceiveCallback(ReceiveCallback callback) {
        receiveCallbacks.remove(callback);
    }

    @Override
    public void resend(DownloadItem.Direction direction, String deviceId, List<DownloadItem> records) {
        if (direction == DownloadItem.Direction.SEND) {
            sendTo(deviceId, records);
        } else {
            receive(records);
        }
    }

    @Override
    public void cancel(DownloadItem record) {
        if (record.isSend()) {
            offered.values().remove(record);
        } else {
            downloader.cancel(record);
        }
    }

    /** Apps are not offered between phones here, so this phone holds none of a device's. */
    @Override
    public List<AppItem> getAppItems(String deviceId) {
        return new ArrayList<>();
    }

    /** A peer's content is not browsed here: the peers offer what they send. */
    @Override
    public void load(String deviceId, MediaType type, String path, Callback callback) {
        callback.onDataLoaded(null, null, false, new UnsupportedOperationException("no browsing of " + deviceId));
    }
}
