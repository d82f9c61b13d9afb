/*
 * Stand-in server (see Server): the files area. Files are kept by md5 and size, in chunks: 2400
 * registers a file and answers its chunk manifest (a state per chunk, 3 = held, and a POST URL for
 * each chunk still wanted), each chunk is POSTed to /chunk/, 2401 marks it received, 2402 answers
 * the GET URLs of the chunks a downloader lacks, and a downloader left waiting gets a 6300 notice
 * when the last chunk comes in. Also the collections of files (2500), share links (2600, 2602),
 * post cover uploads by PUT (2410), the watch list and movie ratings (3201-3205) and video
 * screenshots (30013).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.share.BindDeviceRequest;
import app.share.CommentsResponse;
import app.share.DigestRequestBody;
import app.share.DigestResponse;
import app.share.DownloadTask;
import app.share.FolderPayload;
import app.share.FolderResponse;
import app.share.LongValueMessage;
import app.share.MarkFileBytesRequest;
import app.share.MediaPayload;
import app.share.NamedNotice;
import app.share.ParsedResult;
import app.share.QueryOrderRequest;
import app.share.SendFileRequest;
import app.share.SetBitrateRequest;
import app.share.SetFileStateRequest;
import app.share.SetFilterRequest;
import app.share.SetLevelRequest;
import app.share.SetRangeRequest;
import app.share.ShareUrlResponse;
import app.share.ShortUrlResponse;
import app.share.StringValueMessage;
import app.share.SubmitOrderRequest;
import app.share.UploadAlbumRequest;
import app.share.UploadFileItem;
import app.share.UploadResponse;

public final class FilesArea {
    /** The app's chunk size (ChatMsgFileUtils), for a file asked for before its upload began. */
    static final long CUT_SIZE = 2 * 1024 * 1024;

    /** One file: its chunks as they come in, and the uids waiting for it to be whole. */
    public static final class StoredFile {
        public final String md5;
        public final long size;
        public long cutSize = CUT_SIZE;
        public String name = "";
        public String mimeType = "";
        byte[][] posted;
        boolean[] held;
        final Set<Long> waiting = new LinkedHashSet<>();

        StoredFile(String md5, long size) {
            this.md5 = md5;
            this.size = size;
            cut(CUT_SIZE);
        }

        void cut(long cutSize) {
            this.cutSize = cutSize;
            int count = (int) ((size + cutSize - 1) / cutSize);
            posted = new byte[count][];
            held = new boolean[count];
        }

        public synchronized boolean complete() {
            for (boolean chunk : held) {
                if (!chunk) {
                    return false;
                }
            }
            return true;
        }

        /** The whole file, or null while a chunk is missing. */
        public synchronized byte[] bytes() {
            if (!complete()) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (byte[] chunk : posted) {
                out.write(chunk, 0, chunk.length);
            }
            return out.toByteArray();
        }

        long chunkLength(int index) {
            return index == held.length - 1 ? size - cutSize * index : cutSize;
        }
    }

    private final Server server;
    public final Map<String, StoredFile> files = new ConcurrentHashMap<>();
    /** Collections (folders) by id: the files' keys. */
    public final Map<Long, UploadAlbumRequest> collections = new ConcurrentHashMap<>();
    private final Map<String, SubmitOrderRequest> orders = new ConcurrentHashMap<>();
    private final Map<String, byte[]> covers = new ConcurrentHashMap<>();
    private final Map<Long, Set<String>> watchLists = new ConcurrentHashMap<>();
    private final Map<String, Integer> ratings = new ConcurrentHashMap<>();

    FilesArea(final Server server) {
        this.server = server;
        server.http("/chunk/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serveChunk(exchange);
            }
        });
        server.http("/stream/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String[] parts = exchange.getRequestURI().getPath().split("/");
                StoredFile file = parts.length < 4 ? null : files.get(parts[2] + ":" + parts[3]);
                byte[] bytes = file == null ? null : file.bytes();
                Server.respond(exchange, bytes == null ? 404 : 200, bytes == null ? new byte[0] : bytes);
            }
        });
        server.http("/cover/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String key = exchange.getRequestURI().getPath().substring(7);
                if ("PUT".equals(exchange.getRequestMethod())) {
                    covers.put(key, Server.read(exchange.getRequestBody()));
                    Server.respond(exchange, 200, new byte[0]);
                    return;
                }
                byte[] bytes = covers.get(key);
                Server.respond(exchange, bytes == null ? 404 : 200, bytes == null ? new byte[0] : bytes);
            }
        });
        server.command(2400, new Server.Command() {
            @Override
            public Server.Reply handle(Server.Call call) throws Exception {
                SendFileRequest request = call.body(new SendFileRequest());
                if (request.md5 == null || request.md5.isEmpty() || request.length <= 0 || request.cutSize <= 0) {
                    return Server.Reply.status(400);
                }
                StoredFile file = file(request.md5, request.length);
                synchronized (file) {
                    if (file.cutSize != request.cutSize && !file.complete()) {
                        file.cut(request.cutSize);
                    }
                    file.name = request.fileName;
                    file.mimeType = request.mimeType;
                }
                return Server.Reply.ok(manifest(file));
            }
        });
        server.command(2401, new Server.Command() {
            @Override
            public Server.Reply handle(Server.Call call) throws Exception {
                SetFileStateRequest request = call.body(new SetFileStateRequest());
                StoredFile file = files.get(request.md5 + ":" + request.length);
                if (file == null) {
                    return Server.Reply.status(404);
                }
                List<Long> waiting;
                synchronized (file) {
                    int index = request.state;
                    if (index < 0 || index >= file.held.length || file.posted[index] == null
                            || file.posted[index].length != file.chunkLength(index)) {
                        return Server.Reply.status(404);
                    }
                    file.held[index] = true;
                    if (!file.complete()) {
                        return Server.Reply.status(200);
                    }
                    waiting = new ArrayList<>(file.waiting);
                    file.waiting.clear();
                }
                server.log("file " + file.md5 + " complete (" + file.size + " bytes)");
                NamedNotice notice = new NamedNotice();
                notice.name = file.md5;
                notice.id = file.size;
                for (long uid : waiting) {
                    server.push(uid, 6300, 1, server.nextId(), 0, notice);
                }
                return Server.Reply.status(200);
            }
        });
        server.command(2402, new Server.Command() {
            @Override
            public Server.Reply handle(Server.Call call) throws Exception {
                MarkFileBytesRequest request = call.body(new MarkFileBytesRequest());
                StoredFile file = files.get(request.md5 + ":" + request.length);
                if (file == null) {
                    // No one ever registered (2400) this file: there is nothing to wait for.
                    return Server.Reply.status(404);
                }
                boolean[] has = new boolean[file.held.length];
                for (int index : request.indices) {
                    if (index >= 0 && index < has.length) {
                        has[index] = true;
                    }
                }
                ParsedResult result = new ParsedResult();
                result.md5 = file.md5;
                result.size = file.size;
                result.chunks = new ArrayList<>();
                result.remoteUrls = new java.util.HashMap<>();
                synchronized (file) {
                    for (int i = 0; i < file.held.length; i++) {
                        result.chunks.add(file.held[i] ? 3 : 0);
                        if (file.held[i] && !has[i]) {
                            result.remoteUrls.put(i, chunkUrl(file, i));
                        }
                    }
                    if (result.remoteUrls.isEmpty() && !file.complete()) {
                        file.waiting.add(call.user.uid);
                    }
                }
                return Server.Reply.ok(result);
            }
        });
        server.command(2410, new Server.Command() {
            @Override
            public Server.Reply handle(Server.Call call) throws Exception {
                DigestRequestBody request = call.body(new DigestRequestBody());
                String url = server.baseUrl() + "/cover/" + server.nextId() + "-" + request.md5;
                DigestResponse response = new DigestResponse();
                response.digest = url;
                response.partDigest = url;
                return Server.Reply.ok(response);
            }
        });
        server.command(2500, new Server.Command() {
            @Override
            public Server.Reply handle(Server.Call call) throws Exception {
                UploadAlbumRequest request = call.body(new UploadAlbumRequest());
                long id = server.nextId();
                collections.put(id, request);
                FolderResponse response = new FolderResponse();
                response.collectionId = id;
                response.count = request.files == null ? 0 : request.files.length;
                response.type = request.mediaType;
                return Server.Reply.ok(response);
            }
        });
        server.command(2600, new Server.Command() {
            @Override
            public Server.Reply handle(Server.Call call) throws Exception {
                SubmitOrderRequest request = call.body(new SubmitOrderRequest());
                String path = "/s/" + Long.toString(server.nextId(), 36);
                orders.put(path.substring(3), request);
                ShareUrlResponse response = new ShareUrlResponse();
                response.url = path;
                return Server.Reply.ok(response);
            }
        });
        server.command(2602, new Server.Command() {
            @Override
            public Server.Reply handle(Server.Call call) throws Exception {
                String id = call.body(new QueryOrderRequest()).orderId;
                // The order is the link's last path segment; a link the app shares carries a query (?r=).
                SubmitOrderRequest order = id == null ? null : orders.get(id.replaceFirst("[?#].*", "").replaceFirst(".*/", ""));
                FeedArea.Post post = order == null ? null : server.feed.posts.get(order.postId);
                if (order == null || order.postId != 0 && post == null) {
                    return Server.Reply.status(404);
                }
                ShortUrlResponse response = new ShortUrlResponse();
                response.type = order.postId != 0 ? 3 : order.orderType;
                response.post = post == null ? null : server.feed.payload(call.user, post, 2);
                User owner = server.user(order.userId);
                response.user = owner == null ? null : owner.copy();
                response.file = order.fileInfo;
                response.fileType = order.sendType;
                UploadAlbumRequest album = collections.get(order.collectionId);
                if (album != null) {
                    response.folder = folder(order.collectionId, album);
                }
                return Server.Reply.ok(response);
            }
        });
        server.command(3201, new Server.Command() {
            @Override
            public Server.Reply handle(Server.Call call) throws Exception {
                Set<String> list = watchList(call.user.uid);
                list.remove(call.body(new SetFilterRequest()).query);
                return count(list);
            }
        });
        server.command(3202, new Server.Command() {
            @Override
            public Server.Reply handle(Server.Call call) throws Exception {
                Set<String> list = watchList(call.user.uid);
                list.add(call.body(new StringValueMessage()).value);
                return count(list);
            }
        });
        server.command(3203, new Server.Command() {
            @Override
            public Server.Reply handle(Server.Call call) throws Exception {
                SetBitrateRequest request = call.body(new SetBitrateRequest());
                List<MediaPayload> items = new ArrayList<>();
                for (String id : watchList(call.user.uid)) {
                    MediaPayload movie = new MediaPayload();
                    movie.id = parseId(id);
                    movie.title = id;
                    items.add(movie);
                }
                CommentsResponse response = new CommentsResponse();
                int from = (int) Math.min(items.size(), request.deviceId * 20);
                response.items = items.subList(from, Math.min(items.size(), from + 20)).toArray(new MediaPayload[0]);
                response.pageIndex = request.deviceId;
                return Server.Reply.ok(response);
            }
        });
        server.command(3204, new Server.Command() {
            @Override
            public Server.Reply handle(Server.Call call) {
                // No movie catalogue stands behind this server: a file has no movie card.
                return Server.Reply.status(404);
            }
        });
        server.command(3205, new Server.Command() {
            @Override
            public Server.Reply handle(Server.Call call) throws Exception {
                SetLevelRequest request = call.body(new SetLevelRequest());
                ratings.put(call.user.uid + ":" + request.name, request.level);
                return Server.Reply.status(200);
            }
        });
        server.command(30013, new Server.Command() {
            @Override
            public Server.Reply handle(Server.Call call) {
                // Frames cannot be cut from a video here: no file has screenshots.
                return Server.Reply.status(404);
            }
        });
    }

    /** The file kept under md5 and size, made (empty) on first mention. */
    public StoredFile file(String md5, long size) {
        String key = md5 + ":" + size;
        StoredFile file = files.get(key);
        if (file == null) {
            files.putIfAbsent(key, new StoredFile(md5, size));
            file = files.get(key);
        }
        return file;
    }

    /**
     * Fills a file message's entry from what this server keeps of the file: its thumbnail and
     * medium image (when one was uploaded) and its stream URL (for the chat area's file messages).
     */
    public void describe(DownloadTask entry) {
        if (entry == null || entry.md5 == null || entry.md5.isEmpty()) {
            return;
        }
        String key = entry.md5 + ":" + entry.length;
        String thumbnail = server.accounts.thumbnails.get(key);
        if (thumbnail != null) {
            entry.remoteUrl = thumbnail;
            entry.mediumUrl = thumbnail;
        }
        entry.streamUrl = server.baseUrl() + "/stream/" + entry.md5 + "/" + entry.length;
    }

    private UploadResponse manifest(StoredFile file) {
        UploadResponse response = new UploadResponse();
        response.md5 = file.md5;
        response.size = file.size;
        synchronized (file) {
            for (int i = 0; i < file.held.length; i++) {
                response.chunks.add(file.held[i] ? 3 : 0);
                if (!file.held[i]) {
                    response.remoteUrls.put(i, chunkUrl(file, i));
                }
            }
            response.status = file.complete() ? 3 : 0;
        }
        // The thumbnail once one was uploaded for the file (else the app uploads its own).
        String thumbnail = server.accounts.thumbnails.get(file.md5 + ":" + file.size);
        if (thumbnail != null) {
            response.thumbnailUrl = thumbnail;
            response.mediumUrl = thumbnail;
        }
        return response;
    }

    private String chunkUrl(StoredFile file, int index) {
        return server.baseUrl() + "/chunk/" + file.md5 + "/" + file.size + "/" + index;
    }

    private void serveChunk(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        StoredFile file = parts.length < 5 ? null : files.get(parts[2] + ":" + parts[3]);
        int index = file == null ? -1 : Integer.parseInt(parts[4]);
        if (file == null || index < 0 || index >= file.held.length) {
            Server.respond(exchange, 404, new byte[0]);
            return;
        }
        if ("POST".equals(exchange.getRequestMethod())) {
            byte[] bytes = Server.read(exchange.getRequestBody());
            synchronized (file) {
                if (bytes.length != file.chunkLength(index)) {
                    Server.respond(exchange, 400, new byte[0]);
                    return;
                }
                file.posted[index] = bytes;
            }
            server.log("chunk " + index + " of " + file.md5 + " posted (" + bytes.length + " bytes)");
            Server.respond(exchange, 200, new byte[0]);
            return;
        }
        byte[] bytes;
        synchronized (file) {
            bytes = file.held[index] ? file.posted[index] : null;
        }
        Server.respond(exchange, bytes == null ? 404 : 200, bytes == null ? new byte[0] : bytes);
    }

    /** A post's share link, as 2600 gives a shared post: one order a post, keyed by the post's id. */
    public String postLink(long postId) {
        String key = Long.toString(postId, 36);
        orders.computeIfAbsent(key, k -> {
            SubmitOrderRequest order = new SubmitOrderRequest();
            order.postId = postId;
            return order;
        });
        return "/s/" + key;
    }

    private FolderPayload folder(long id, UploadAlbumRequest album) {
        FolderPayload folder = new FolderPayload();
        folder.collectionId = id;
        folder.name = album.albumName;
        folder.type = album.mediaType;
        List<DownloadTask> items = new ArrayList<>();
        for (UploadFileItem item : album.files == null ? new UploadFileItem[0] : album.files) {
            DownloadTask entry = new DownloadTask();
            entry.md5 = item.md5;
            entry.length = item.length;
            entry.fileName = item.fileName;
            entry.title = item.fileName;
            describe(entry);
            items.add(entry);
        }
        folder.items = items.toArray(new DownloadTask[0]);
        return folder;
    }

    private Set<String> watchList(long uid) {
        Set<String> list = watchLists.get(uid);
        if (list == null) {
            watchLists.putIfAbsent(uid, java.util.Collections.synchronizedSet(new LinkedHashSet<String>()));
            list = watchLists.get(uid);
        }
        return list;
    }

    private static Server.Reply count(Set<String> list) {
        LongValueMessage value = new LongValueMessage();
        value.value = list.size();
        return Server.Reply.ok(value);
    }

    private static long parseId(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
