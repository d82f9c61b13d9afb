package peerphone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A stand-in for the other phone of a nearby share (a device, not rebuilt here). It listens on a
 * loopback address of this machine and answers what the app's share channel and downloader ask of
 * a peer: its message channel takes one JSON message a line (as app.share.Channel writes them);
 * a "list_request" is answered with an "offer" of the files in its shared folder and its
 * sub-folders (by path), and an "offer" from the app is fetched, file by file, from the app's
 * share server into its received folder, under the peer id the offer names it by ("to"). Its QR
 * code (getCode) is a LAN device's: its Wi-Fi name, address and port, no id. Its offers carry its
 * name. dropNextFetch makes it drop the next file it fetches half way, as a phone that walks away.
 * Its own share server answers GET /download?metadataid=PATH&token=TOKEN&peerid=ID with that shared
 * file, for a peer id it offered to (as the app's share server, a request without one is refused).
 *
 * Run alone: PeerPhone SHARED_DIR RECEIVED_DIR (prints its id, address and ports).
 */
public class PeerPhone {

    public final String id = "peer-" + UUID.randomUUID();
    private final String token = UUID.randomUUID().toString();
    /** The name its offers carry. */
    public String name = "Peer phone";
    /** The peer ids it offered its files to. */
    private final Set<String> offeredTo = ConcurrentHashMap.newKeySet();
    private volatile boolean dropNext;
    private final File shared;
    private final File received;
    private final ServerSocket channel;
    private final ServerSocket files;

    public PeerPhone(File shared, File received) throws IOException {
        this.shared = shared;
        this.received = received;
        InetAddress loopback = InetAddress.getLoopbackAddress();
        channel = new ServerSocket(0, 50, loopback);
        files = new ServerSocket(0, 50, loopback);
        accept(channel, true);
        accept(files, false);
    }

    public String getHost() {
        return channel.getInetAddress().getHostAddress();
    }

    /** The port of its message channel, the one a phone connects to. */
    public int getPort() {
        return channel.getLocalPort();
    }

    /** What its QR code holds, as the app's LAN code (ScanResult2) writes it. */
    public String getCode() {
        return "http://qr.example/?t=1&d=2&sid=peer-lan&ip=" + getHost() + "&pi=" + getPort();
    }

    /** The next file it fetches is dropped half way: the connection closes with half of it read. */
    public void dropNextFetch() {
        dropNext = true;
    }

    public void close() throws IOException {
        channel.close();
        files.close();
    }

    private void accept(final ServerSocket server, final boolean isChannel) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket socket = server.accept();
                        Thread worker = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (isChannel) {
                                        talk(socket);
                                    } else {
                                        serveFile(socket);
                                    }
                                } catch (Exception e) {
                                    System.out.println("peerphone: " + e);
                                } finally {
                                    try {
                                        socket.close();
                                    } catch (IOException ignored) {
                                    }
                                }
                            }
                        });
                        worker.setDaemon(true);
                        worker.start();
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** The message channel with one phone: answers its list requests and fetches its offers. */
    private void talk(Socket socket) throws IOException, JSONException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            JSONObject message = new JSONObject(line);
            String type = message.optString("type");
            if ("list_request".equals(type)) {
                JSONArray items = new JSONArray();
                list(shared, "", items);
                JSONObject offer = new JSONObject().put("port", files.getLocalPort()).put("token", token)
                        .put("name", name).put("items", items);
                offeredTo.add(message.optString("from"));
                JSONObject reply = new JSONObject().put("type", "channel_message").put("from", id)
                        .put("to", message.optString("from")).put("tag", "offer").put("content", offer.toString());
                out.write(reply.toString() + "\n");
                out.flush();
            } else if ("channel_message".equals(type) && "offer".equals(message.optString("tag"))) {
                fetch(socket.getInetAddress().getHostAddress(), new JSONObject(message.getString("content")),
                        message.optString("to"));
            }
        }
    }

    /** Offers each file under the folder, a sub-folder's files by their path in the shared folder. */
    private void list(File folder, String prefix, JSONArray items) throws JSONException {
        File[] list = folder.listFiles();
        for (File file : list == null ? new File[0] : list) {
            String name = prefix + file.getName();
            if (file.isDirectory()) {
                list(file, name + "/", items);
            } else {
                items.put(new JSONObject().put("id", name).put("name", name)
                        .put("file_size", file.length()).put("type", "file"));
            }
        }
    }

    /** Downloads each offered file from the phone's share server, keeping its name (and folders). */
    private void fetch(String host, JSONObject offer, String peerId) throws IOException, JSONException {
        JSONArray items = offer.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            URL url = new URL("http://" + host + ":" + offer.getInt("port") + "/download?metadatatype=file&filetype=raw"
                    + "&metadataid=" + URLEncoder.encode(item.getString("id"), "UTF-8")
                    + "&token=" + URLEncoder.encode(offer.optString("token"), "UTF-8") + "&peerid=" + URLEncoder.encode(peerId, "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            if (connection.getResponseCode() != 200) {
                System.out.println("peerphone: " + url + " answered " + connection.getResponseCode());
                continue;
            }
            File target = new File(received, item.getString("name"));
            target.getParentFile().mkdirs();
            if (dropNext) {
                dropNext = false;
                InputStream body = connection.getInputStream();
                byte[] buffer = new byte[32 * 1024];
                long left = connection.getContentLengthLong() / 2;
                for (int n = 0; left > 0 && n != -1; left -= n) {
                    n = body.read(buffer, 0, (int) Math.min(buffer.length, left));
                }
                connection.disconnect();
                System.out.println("peerphone: dropped " + target + " half way");
                continue;
            }
            try (InputStream body = connection.getInputStream(); OutputStream file = new FileOutputStream(target)) {
                copy(body, file);
            }
            System.out.println("peerphone: received " + target + " (" + target.length() + " bytes)");
        }
    }

    /** Its share server: one GET of a shared file a connection. */
    private void serveFile(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
        String path = in.readLine().split(" ")[1];
        String query = path.contains("?") ? path.substring(path.indexOf('?') + 1) : "";
        String name = null;
        String given = null;
        String peerId = null;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && kv[0].equals("metadataid")) {
                name = URLDecoder.decode(kv[1], "UTF-8");
            } else if (kv.length == 2 && kv[0].equals("token")) {
                given = URLDecoder.decode(kv[1], "UTF-8");
            } else if (kv.length == 2 && kv[0].equals("peerid")) {
                peerId = URLDecoder.decode(kv[1], "UTF-8");
            }
        }
        File file = name == null || name.contains("..") ? null : new File(shared, name);
        OutputStream out = socket.getOutputStream();
        if (peerId == null || !offeredTo.contains(peerId)) {
            System.out.println("peerphone: refused " + path + " (no peer it offered to)");
            out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            return;
        }
        if (file == null || !file.isFile() || !token.equals(given)) {
            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            return;
        }
        out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + file.length() + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        try (InputStream body = new FileInputStream(file)) {
            copy(body, out);
        }
        out.flush();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[32 * 1024];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
    }

    public static void main(String[] args) throws Exception {
        PeerPhone phone = new PeerPhone(new File(args[0]), new File(args[1]));
        System.out.println("peerphone " + phone.id + " at " + phone.getHost() + ":" + phone.getPort() + ", code " + phone.getCode());
        Thread.sleep(Long.MAX_VALUE);
    }
}
