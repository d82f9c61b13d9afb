package app.share;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The records of files shared phone to phone in this run of the app, newest last. The transfer
 * list (TransferItemManager) adds each record it shows; chat, search and the pick stats read them.
 */
public class OfflineFileManager {

    private static OfflineFileManager instance;

    private final List<DownloadItem> records = new ArrayList<DownloadItem>();

    private OfflineFileManager() {
    }

    public static synchronized OfflineFileManager getInstance() {
        if (instance == null) {
            instance = new OfflineFileManager();
        }
        return instance;
    }

    /**
     * A record already held (same id and device) is not added twice.
     */
    public synchronized void addRecord(DownloadItem record) {
        if (record == null) {
            return;
        }
        for (DownloadItem r : records) {
            if (TextUtils.equals(r.getId(), record.getId()) && TextUtils.equals(r.getDeviceId(), record.getDeviceId())) {
                return;
            }
        }
        records.add(record);
    }

    /**
     * The records shared in a session with a device, from start on; count -1 takes all that
     * follow. An empty device or session matches every record. completedOnly keeps only the
     * records that came through.
     */
    public synchronized List<DownloadItem> listFiles(String sessionId, String deviceId, int start, int count, boolean completedOnly) {
        List<DownloadItem> matched = new ArrayList<DownloadItem>();
        for (DownloadItem r : records) {
            if (!TextUtils.isEmpty(deviceId) && !deviceId.equals(r.getDeviceId())) {
                continue;
            }
            if (!TextUtils.isEmpty(sessionId) && !sessionId.equals(r.getSessionId())) {
                continue;
            }
            if (completedOnly && r.getState() != DownloadItem.TaskState.COMPLETED) {
                continue;
            }
            matched.add(r);
        }
        int from = Math.max(0, Math.min(start, matched.size()));
        int to = count < 0 ? matched.size() : Math.min(matched.size(), from + count);
        return new ArrayList<DownloadItem>(matched.subList(from, to));
    }

    /**
     * The media of the completed records whose name holds the keyword, case ignored.
     */
    public synchronized List<MediaItem2> searchFiles(String keyword) {
        List<MediaItem2> result = new ArrayList<MediaItem2>();
        if (TextUtils.isEmpty(keyword)) {
            return result;
        }
        String key = keyword.toLowerCase();
        for (DownloadItem r : records) {
            MediaItem2 media = r.getMedia();
            if (media == null || r.getState() != DownloadItem.TaskState.COMPLETED) {
                continue;
            }
            String name = r.getName();
            if (name != null && name.toLowerCase().contains(key)) {
                result.add(media);
            }
        }
        return result;
    }

    /**
     * Removes the records of a file, found by its id, its name or its remote path; deleteFile also
     * deletes the file received.
     */
    public synchronized void removeRecord(String fileName, String fileId, String remoteUrl, boolean deleteFile) {
        Iterator<DownloadItem> it = records.iterator();
        while (it.hasNext()) {
            DownloadItem r = it.next();
            boolean match = (!TextUtils.isEmpty(fileId) && fileId.equals(r.getId()))
                    || (!TextUtils.isEmpty(remoteUrl) && remoteUrl.equals(r.getRemotePath()))
                    || (TextUtils.isEmpty(fileId) && TextUtils.isEmpty(remoteUrl)
                        && !TextUtils.isEmpty(fileName) && fileName.equals(r.getFileName()));
            if (!match) {
                continue;
            }
            it.remove();
            if (deleteFile && !r.isSend() && !TextUtils.isEmpty(r.getFilePath())) {
                File file = new File(r.getFilePath());
                if (file.exists() && !file.delete()) {
                    Logger.warn("OfflineFileManager", "delete failed: " + file);
                }
            }
        }
    }

    public synchronized int countByDirection(DownloadItem.Direction direction) {
        int count = 0;
        for (DownloadItem r : records) {
            if (r.getDirection() == direction) {
                count++;
            }
        }
        return count;
    }
}
