/*
 * Serves stored media to peers over HTTP. serve hands each request to serveFile, which checks
 * access and then resolves the item to one source: a file, a content-provider descriptor, a cached
 * app stream or an in-memory bitmap. It then sets the content headers and passes the stream to
 * sendContent. sendContent applies an optional Range header, and copyStream copies that slice to
 * the response while reporting start, progress and finish to registered DownloadListener instances
 * and to a per-request TransferTracker. The static allowAllRequests flag switches the access
 * model: when set, peer checks are skipped and a checksum parameter is required instead.
 */
package app.share;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 提供下载servlet，根据metadatatype, metadataid, fileType, peerid返回对应的媒体文件
 */
public class DownloadServlet extends BaseServlet {

    /**
     * Global switch shared by every instance: when true, checkPermission and checkDownloadPermit
     * are bypassed and serveFile instead requires the "cs" parameter to match the checksum of
     * metadataid.
     */
    public static boolean allowAllRequests = false;

    /**
     * Callbacks for access and transfer progress; a canAccess result of true grants access in
     * checkDownloadPermit before the repository is consulted.
     */
    public interface DownloadListener {

        boolean canAccess(String peerId, String url);

        void onStart(String peerId, String url, long total);

        /**
         * completed is an absolute byte position in the resource; while streaming it excludes
         * bytes still pending in a socket send buffer when the output stream reports them.
         */
        void onProgress(String peerId, String url, long total, long completed);

        void onFinish(String peerId, String url, long total, long completed);
    }

    /**
     * Copy-on-write so listeners can be added or removed while a transfer is iterating over them
     * in the notify methods.
     */
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();

    public DownloadServlet(Context context, String tag) {
        super(context, tag);
    }

    public void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * Each request gets its own TransferTracker, so timing and byte counts are not shared between
     * concurrent downloads.
     */
    @Override
    protected void serve(HttpRequest request, HttpResponse2 response) throws IOException {
        serveFile(request, response, new TransferTracker());
    }

    /**
     * Passes immediately for app downloads or when allowAllRequests is set. Otherwise it passes
     * only when metadatatype resolves to APP and metadataid equals this application's package
     * name; any other id or type is refused.
     */
    @Override
    protected boolean checkPermission(HttpRequest request, boolean bAppDownload) {
        if (!bAppDownload && !allowAllRequests) {
            Map<String, String> params = request.getParams();
            String mediaType = params.get("metadatatype");
            String targetId = params.get("metadataid");
            if (!TextUtils.isEmpty(mediaType) && !TextUtils.isEmpty(targetId)) {
                MediaType type = MediaType.fromString(mediaType);
                if (type != MediaType.APP) {
                    return false;
                }
                // 只允许下载自己的App
                Context ctx = AppContext.get();
                if (!targetId.equals(ctx.getPackageName())) {
                    return false;
                }
            } else {
                // A missing parameter is treated as a plain denial here, not as a bad-request
                // error.
                Logger.warn("DownloadServlet", "Can not permit access download, path:" + request.getPath());
                return false;
            }
        }

        return true;
    }

    /**
     * Grants access if any listener's canAccess returns true for the peer and the full URL; a
     * listener that throws is skipped rather than counted as a denial. Otherwise access depends on
     * the repository resolving a non-empty key for the metadataid and its media type.
     */
    private boolean checkDownloadPermit(HttpRequest request, String target) {
        for (DownloadListener listener : listeners) {
            try {
                if (listener.canAccess(request.peerId, target)) {
                    return true;
                }
            } catch (Exception ignored) {
            }
        }

        // 检查数据库中的Permission
        Map<String, String> params = request.getParams();
        String mediaType = params.get("metadatatype");
        String targetId = params.get("metadataid");
        if (!TextUtils.isEmpty(mediaType) && !TextUtils.isEmpty(targetId)) {
            MediaType type = MediaType.fromString(mediaType);
            return !TextUtils.isEmpty(ShareZoneDatabase.getRepository().resolveKey(targetId, type));
        } else {
            Logger.warn("DownloadServlet", "checkDownloadPermit failed! path:" + request.getPath());
        }
        return false;
    }

    // 响应请求，分别获取文件类型、资源类型、资源id信息，根据不同信息，获取相应文件送给用户
    private void serveFile(HttpRequest request, HttpResponse2 resp, TransferTracker tracker) throws IOException {
        // Recorded before any validation, so rejected requests are also seen by the tracker.
        tracker.onRequest();

        URL url = request.getUrl();
        if (url == null) {
            resp.sendError(400, "Url is empty!");
            return;
        }

        // The permit check runs before the parameters are validated, which is why
        // checkDownloadPermit returns false itself when they are missing.
        if (!allowAllRequests && !checkDownloadPermit(request, url.toString())) {
            resp.sendError(403, "This is a illegal peer request, url:" + url);
            return;
        }

        Map<String, String> params = request.getParams();
        if (params == null || params.size() == 0) {
            Logger.warn("DownloadServlet", "bad request: " + request.getPath());
            resp.sendError(400, "Params Null");
            return;
        }

        String metadataType = params.get("metadatatype");
        String mediaId = params.get("metadataid");
        // containsKey is used, so a key present with an empty value still passes this check.
        if (!params.containsKey("metadatatype") || !params.containsKey("metadataid")) {
            Logger.warn("DownloadServlet", "bad request: " + request.getPath());
            resp.sendError(400, "Params invalid");
            return;
        }

        // In open mode the checksum takes the place of the peer check: cs must equal the MD5 of
        // metadataid.
        if (allowAllRequests && !checkChecksum(params)) {
            Logger.warn("DownloadServlet", "illegal request: " + request.getPath());
            resp.sendError(400, "This is a illegal web request, url:" + url);
            return;
        }

        String filetype = params.get("filetype");
        // An absent filetype means the raw item rather than a thumbnail.
        if (filetype == null) {
            filetype = "raw";
        }

        FileType fileType = FileType.fromString(filetype);
        MediaType mediaType = MediaType.fromString(metadataType);

        String action = params.get("action");

        // If metadataid is an existing path, the item is served as FILE whatever metadatatype
        // says. Because this happens first, a path-like id never gets the versionedid swap below.
        mediaType = new File(mediaId).exists() ? MediaType.FILE : mediaType;
        // For apps, versionedid replaces metadataid as the key passed to FileLocator.
        if (mediaType == MediaType.APP && params.containsKey("versionedid")) {
            mediaId = params.get("versionedid");
        }

        File file = null;
        ByteArrayOutputStream bitmapOs = null;
        AssetFileDescriptor afd = null;
        String appId = "unknown";
        // When set, the cached item supplies the stream and the length later, and it takes
        // precedence over the plain file.
        DownloadTracker.Cache.CachedFile cachedItem = null;
        if (fileType != FileType.THUMBNAIL) {
            String size = null;
            AppConfig appConfig;
            // Only a peer with a loaded AppConfig can get a cached app stream. The first part of
            // the split id is both the cache key and the appId used for the ServletSend report.
            if (mediaType == MediaType.APP && (appConfig = PeerConfigLoader.getConfig(request.peerId)) != null) {
                Pair<String, String> pair = ContentEntry.splitId(mediaId);
                cachedItem = DownloadTracker.getInstance().getCachedFile(appConfig.getId(), MediaType.APP, pair.first);
                appId = pair.first;
            }

            // The same size argument to FileLocator.getFile carries split_name for apps and
            // version for every other type.
            if (mediaType == MediaType.APP) {
                size = params.get("split_name");
            } else {
                size = params.get("version");
            }

            file = FileLocator.getFile(context, mediaType, fileType, mediaId, size);
            // FILE items always also try the content resolver, with metadataid parsed as a URI;
            // other types try it only when no file was found. A failure leaves afd null, and the
            // 404 check below decides.
            if (mediaType == MediaType.FILE || file == null || !file.exists()) {
                try {
                    // AppContext is preferred over the servlet's own context for the resolver when
                    // it is available.
                    Context ctx = context;
                    if (AppContext.get() != null) {
                        ctx = AppContext.get();
                    }
                    ContentResolver cr = ctx.getContentResolver();
                    Uri uri = Uri.parse(mediaId);
                    afd = cr.openAssetFileDescriptor(uri, "r");
                } catch (Exception e) {
                    Logger.error("DownloadServlet", "openAssetFileDescriptor failed!", e);
                    afd = null;
                }
            }
        } else if (mediaType == MediaType.PHOTO && fileType == FileType.THUMBNAIL) {
            // 取缩略图
            int width = 0;
            int height = 0;
            int kind = MediaStore.Images.Thumbnails.MINI_KIND;
            String imageId = null;
            // The presence of "kind" selects the media-store lookup below; without it the id goes
            // through FileLocator. If parsing fails, the defaults stay: MINI_KIND when kind itself
            // is unparsable, and width and height 0 when only they fail.
            boolean parsed = params.containsKey("kind");
            try {
                kind = parsed ? Integer.parseInt(params.get("kind")) : MediaStore.Images.Thumbnails.MINI_KIND;
                if (kind == MediaStore.Images.Thumbnails.FULL_SCREEN_KIND) {
                    width = Integer.parseInt(params.get("width"));
                    height = Integer.parseInt(params.get("height"));
                }
            } catch (Exception e) {
                // Ignore
            }

            if (parsed) {
                imageId = mediaId;

                // 1. 从多媒体数据库中取Thumbnail
                ContentResolver cr = context.getContentResolver();
                // In this branch metadataid must be a numeric media-store id; otherwise parseInt
                // throws and the exception leaves serveFile.
                String path = MediaStoreHelper.getThumbnailPath(
                        cr, Integer.parseInt(imageId), kind,
                        width, height);

                if (!TextUtils.isEmpty(path)) {
                    File thumbFile = new File(path);
                    // A recorded thumbnail path whose file is gone counts as not found, so the
                    // next fallback runs.
                    if (!thumbFile.exists()) {
                        thumbFile = null;
                    }
                    file = thumbFile;
                }

                // 2. 从多媒体数据库中取原图
                if (file == null) {
                    bitmapOs = MediaStoreHelper.loadThumbnail(
                            cr, Integer.parseInt(imageId), kind,
                            width, height);
                    // 从原图读出失败，检查是否有原图
                    if (bitmapOs == null)
                    {
                        // The last fallback is the raw photo itself, served whole with the raw
                        // file's extension.
                        file = FileLocator.getFile(context, mediaType, FileType.RAW, mediaId, null);
                    }
                }
            } else {
                // 1. 取用户缩略图
                file = FileLocator.getFile(context, mediaType, fileType, mediaId, null);

                // 2. 取原图做缩略图
                if (file == null || !file.exists()) {
                    bitmapOs = FileLocator.loadThumbnail(context, mediaType, mediaId);

                    // 3. 取占位图
                    if ((bitmapOs == null) && "true".equals(params.get("force"))) {
                        // Placeholder icons are returned only when force=true; otherwise a missing
                        // thumbnail ends in a 404.
                        bitmapOs = getPlaceholderImage(context, mediaType, mediaId);
                    }
                }
            }
        } else {
            // 用户缩略图
            String size = params.get("version");
            // Thumbnails of other media types follow the same order: the stored thumbnail for the
            // version, then one generated from the item, then a placeholder when forced.
            file = FileLocator.getFile(context, mediaType, fileType, mediaId, size);
            if (file == null || !file.exists()) {
                bitmapOs = FileLocator.loadThumbnail(context, mediaType, mediaId);

                if ((bitmapOs == null) && "true".equals(params.get("force"))) {
                    bitmapOs = getPlaceholderImage(context, mediaType, mediaId);
                }
            }
        }

        // Step 2: Fill header
        if (bitmapOs == null
                && (file == null || !file.exists())
                && afd == null
                && cachedItem == null) {
            // A 404 is sent only when every source is empty: no bitmap, no existing file, no
            // descriptor and no cached item.
            Logger.warn("DownloadServlet", "not found: file = " +
                    ((file != null) ? file.getAbsolutePath() : "") + ", url = " + request.getPath());
            resp.sendError(404, "File not found, [file type:" + fileType + "; item type:" + mediaType + "]");
            return;
        }

        if (Logger.isDebug()) {
            if (file != null) {
                Logger.debug("DownloadServlet", "file = " + file.getAbsolutePath());
            } else {
                Logger.debug("DownloadServlet", "thumbnail file is not exist, load bitmap directly!");
            }
        }

        // Fill Content Type
        String extension = "png";
        // With no file the png default applies, which matches the bitmap sources.
        if (file != null) {
            extension = FileUtils.getExtension(file.getName());
        }

        // Try get MimeType from the file extension
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // HTML gets an explicit UTF-8 charset; an extension with no known MIME type leaves
        // Content-Type unset.
        if ("html".equalsIgnoreCase(extension) || "htm".equalsIgnoreCase(extension)) {
            type = "text/html; charset=UTF-8";
        }
        if (type != null) {
            resp.setContentType(type);
        }

        InputStream is = null;
        long fileSize = 0;
        boolean needSetDisposition = false;

        // Source precedence is bitmap bytes, then the descriptor, then a DRM, cached or plain
        // file. fileSize becomes the length used for Range handling and Content-Length.
        if (bitmapOs != null) {
            byte[] bitmapData = bitmapOs.toByteArray();
            fileSize = bitmapData.length;
            is = new ByteArrayInputStream(bitmapData);
        } else if (afd != null) {
            is = afd.createInputStream();
            // 设置download size为 afd length
            fileSize = afd.getLength();
        } else {
            // get drm info
            AppConfig appConfig = PeerConfigLoader.getConfig(request.peerId);
            // DRM decoding applies to non-thumbnail videos when DRM is enabled and the peer has no
            // config, lacks the peer_drm feature, or asks to play. Otherwise the stored bytes are
            // sent unchanged, and if the DRM stream cannot be opened the plain file is served
            // instead.
            if (DrmUtils.isEnabled() && mediaType == MediaType.VIDEO && fileType != FileType.THUMBNAIL
                    && (appConfig == null || !appConfig.hasFeature("peer_drm") || TextUtils.equals(action, "play"))
                    && DrmUtils.isDrmFile(file.getAbsolutePath())) {
                try {
                    DrmInputStream dis = new DrmInputStream(file);
                    fileSize = dis.getLength();
                    is = dis;
                    Logger.info("DownloadServlet", "filelength: " + fileSize + " fileHeader:" + dis.getHeader());
                } catch (Exception ex) {
                    is = new FileInputStream(file);
                    fileSize = file.length();
                }
            } else {
                is = cachedItem != null ? cachedItem.stream : new FileInputStream(file);
                fileSize = cachedItem != null ? cachedItem.length : file.length();
            }
            // Content-Disposition is decided only in this branch, so bitmap and descriptor
            // responses carry no attachment filename.
            needSetDisposition = (fileType != FileType.THUMBNAIL) && file != null;
        }

        // 缩略图下载为空间缩略图显示，不需要返回 Content-Disposition 头
        if (needSetDisposition) {
            resp.setHeader("Content-Disposition", "attachment;filename=" + file.getName());
        }
        
        // If sending throws, the cached stream is closed and a ServletSend event with result false
        // is reported before rethrowing. On success the same event is reported with result true.
        try {
			// Use the InputStream
			sendContent(request, resp, is, fileSize, tracker);
		} catch (Throwable e) {
			if (cachedItem != null) {
				StringUtils.closeQuietly(cachedItem.stream);
				// The event is reported only when an app record for appId is found.
				AppItem appItem = RecordFinder.findApp(AppContext.get(), appId);
				if (appItem != null) {
					Map<String, Object> extra = new LinkedHashMap<String, Object>();
					extra.put("result", false);
					DownloadTracker.getInstance().reportEvent(
							cachedItem.id,
							appItem,
							TransferStats.Event.Stage.ServletSend, extra);
				}
			}
			throw e;
		}
		if (cachedItem != null) {
			StringUtils.closeQuietly(cachedItem.stream);
			AppItem appItem = RecordFinder.findApp(AppContext.get(), appId);
			if (appItem != null) {
				Map<String, Object> extra = new LinkedHashMap<String, Object>();
				extra.put("result", true);
				DownloadTracker.getInstance().reportEvent(
						cachedItem.id,
						appItem,
						TransferStats.Event.Stage.ServletSend, extra);
			}
		}
    }

    /**
     * A missing or empty cs fails. Otherwise cs must equal Md5Utils.md5 of metadataid exactly, so
     * its case must match the helper's output.
     */
    private boolean checkChecksum(Map<String, String> params) {
    	String savedCs = params.get("cs");
    	if (TextUtils.isEmpty(savedCs)) {
    		return false;
    	}
    	
    	String computedCs = Md5Utils.md5(params.get("metadataid"));
    	
    	return savedCs.equals(computedCs);
	}

	/**
	 * Without a range, offset is 0 and end is fileLength - 1. If RangeParser returns (100, 199)
	 * for a 1000-byte file, the status becomes 206, Content-Length becomes 100 and Content-Range
	 * becomes "bytes 100-199/1000".
	 */
	private void sendContent(final HttpRequest request, final HttpResponse2 response,
            final InputStream is, final long fileLength, TransferTracker tracker) {
        long offset = 0;
        long end = fileLength - 1;

        // Both header spellings are tried before parsing.
        String header = request.getHeader("Range");
        if (TextUtils.isEmpty(header)) {
            header = request.getHeader("range");
        }
        Pair<Long, Long> range = RangeParser.parse(header, fileLength);

        if (range != null) {
            offset = range.first;
            end = range.second;
        }

        response.setHeader("Accept-Ranges", "bytes");
        response.setContentLength(end - offset + 1);

        if (range != null) {
            response.statusCode = HttpURLConnection.HTTP_PARTIAL;
            // Set the header...
            String contentRange =
                    StringFormatter.format("bytes %d-%d/%d", offset, end, fileLength);
            response.setHeader("Content-Range", contentRange);
        }

        copyStream(request, response, is, fileLength, offset, end, tracker);
    }

    private void copyStream(final HttpRequest request, final HttpResponse2 response,
                            final InputStream is, final long fileLength,
                            final long offset, final long end,
                            final TransferTracker tracker) {
        final URL url = request.getUrl();
        Preconditions.checkNotNull(url);
        final String urlString = url.toString();

        OutputStream os = response.getOutputStream();

        // Only a SocketOutputStream exposes pending bytes, which lets progress count what has left
        // the send buffer rather than what was merely written.
        boolean isHttpp = os instanceof SocketOutputStream;

        long completed = offset;
        tracker.onSendStart();
        try {
			// Copy the stream
			notifyStart(request.peerId, urlString, fileLength);
			tracker.onStreamStart();
			// The input is skipped to offset and the counters start there, so completed is a
			// position in the resource, not a count for this response.
			is.skip(offset);

			long buffered = offset;
			completed = offset;
			byte[] buffer = new byte[65536];
			// end is inclusive, and data is read in 64 KiB chunks.
			while (buffered <= end) {
				int bytes = is.read(buffer);
				tracker.onRead();
				if (bytes == -1) {
					break;
				}
				if (bytes == 0) {
					continue;
				}
				// The last chunk is trimmed to stop at end. With offset 0 and end 99999, the first
				// pass writes 65536 bytes and the second writes 100000 - 65536 = 34464, ending the
				// loop.
				bytes = (int) Math.min(bytes, end - buffered + 1);
				os.write(buffer, 0, bytes);
				buffered += bytes;
				completed = buffered;
				tracker.onWrite();
				long bufferSize = isHttpp ? ((SocketOutputStream) os)
						.getPendingBytes() : 0;
				
				// For example, 65536 bytes written with 20000 still pending reports 45536 to
				// listeners.
				long finalCompleted = completed - bufferSize;
				notifyProgress(request.peerId, urlString,
						fileLength, finalCompleted);

				tracker.onProgress(bytes);
			}

			// 等待socket发送缓冲区清空
			if (isHttpp) {
				// After the last write, pending bytes are polled every 50 ms and progress is
				// reported each time. The 4-second timer restarts whenever the pending count
				// changes, so polling stops only once the count stays at one value for more than 4
				// seconds.
				SocketOutputStream httppOs = (SocketOutputStream) os;
				long bufferSize;
				long startTime = 0;
				long lastPending = -1;
				while ((bufferSize = httppOs.getPendingBytes()) > 0) {
					if (bufferSize != lastPending) {
						startTime = System.currentTimeMillis();
						lastPending = bufferSize;
					}

					if (startTime > 0
							&& System.currentTimeMillis() - startTime > 4000) {
						Logger.info("DownloadServlet",
								"Timeout, socket send buffer not empty!");
						break;
					}

					long finalCompleted = completed - bufferSize;
					notifyProgress(request.peerId, urlString,
							fileLength, finalCompleted);

					tracker.onProgress(finalCompleted);

					Thread.sleep(50);
				}
			}
		} catch (Exception e) {
			// Errors are logged and not rethrown; listeners still get a finish callback with the
			// position reached so far.
			Logger.error("DownloadServlet", "failed: url = " + urlString
					+ ", completed = " + completed + "/" + fileLength,
					e);
		} finally {
			StringUtils.closeQuietly(is);
			final long finalCompleted = completed;
			// Finish notifications wait until the response completes. onTransferred receives the
			// bytes covered by this response, completed minus offset.
			response.setOnComplete(new Runnable() {

				@Override
				public void run() {
					notifyProgress(request.peerId, urlString,
							fileLength, finalCompleted);
					notifyFinish(request.peerId, urlString, fileLength,
							finalCompleted);
					tracker.onFinish();
					tracker.onTransferred(finalCompleted - offset);
				}
			});
		}
    }

    /**
     * For FILE items, the MIME type guessed from the id picks a more specific icon type, and an
     * unmatched type keeps FILE. The icon must be a BitmapDrawable for the cast, and it is encoded
     * as PNG at quality 100 into a new buffer.
     */
    private static ByteArrayOutputStream getPlaceholderImage(Context context, MediaType type, String id) {
        // 解析FILE类型的后缀确定如何显示
        if (MediaType.FILE.equals(type)) {
            String extension = FileUtils.getMimeType(id);
            if (extension != null) {
                // Get the MimeType to detected
                if (extension.startsWith("image/")) {
                    type = MediaType.PHOTO;
                } else if (extension.startsWith("video/")) {
                    type = MediaType.VIDEO;
                } else if (extension.startsWith("application/")) {
                    type = MediaType.APP;
                } else if (extension.startsWith("text/x-vcard")) {
                    type = MediaType.CONTACT;
                } else if (extension.startsWith("audio/")) {
                    type = MediaType.MUSIC;
                }
            }
        }

        int resId = IconMapper.getIconRes(type);
        Resources res = context.getResources();
        Drawable drawable = res.getDrawable(resId);
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        if (bitmap == null) {
            return null;
        } else {
            ByteArrayOutputStream bitmapOs = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bitmapOs);
            return bitmapOs;
        }
    }

    /**
     * Each listener is called in turn; an exception from one is logged and does not stop the rest,
     * which is the same in the progress and finish methods below.
     */
    private void notifyStart(String peerId, String url, long size) {
        for (DownloadListener listener : listeners) {
            try {
                listener.onStart(peerId, url, size);
            } catch (Exception e) {
                Logger.warn("DownloadServlet", e.toString());
            }
        }
    }

    private void notifyProgress(String peerId, String url, long size, long completed) {
        for (DownloadListener listener : listeners) {
            try {
                listener.onProgress(peerId, url, size, completed);
            } catch (Exception e) {
                Logger.warn("DownloadServlet", e.toString());
            }
        }
    }

    private void notifyFinish(String peerId, String url, long size, long completed) {
        for (DownloadListener listener : listeners) {
            try {
                listener.onFinish(peerId, url, size, completed);
            } catch (Exception e) {
                Logger.error("DownloadServlet", e.toString(), e);
            }
        }
    }
}
