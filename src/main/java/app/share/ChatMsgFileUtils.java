/*
 * Fills in upload metadata for file messages and builds local paths under session roots.
 * fillFileInfo, fillThumbnailInfo and fillCoverPath write an MD5, chunk size, length, thumbnail
 * and cover paths into the given entries. getLocalDirPath and setLocalPath choose a root directory
 * by session id and join a cleaned name onto it.
 */
package app.share;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;

public final class ChatMsgFileUtils {

    public static void fillFileInfo(final FileEntry fileInfo) {
        CacheFile file = CacheFile.of(fileInfo.getPath());
        String md5 = DigestEncoder.computeMd5(file);
        fileInfo.setMd5(md5);
        // The cut size is 2 * 1024 * 1024 = 2,097,152.
        fileInfo.setCutSize(2 * 1024 * 1024);
        // The length is set only when CacheFile.of returned a file.
        if (file != null) {
            fileInfo.setLength(file.getLength());
        }
    }

    /**
     * For photos, an existing thumbnail file also becomes the medium URL; for any type, the path
     * of the saved PNG thumbnail is stored as the title.
     */
    public static void fillThumbnailInfo(final FileEntry fileInfo) {
        MediaType type = fileInfo.getTransferTask().getMediaType();
        if (type == MediaType.PHOTO) {
            String thumbPath = FileInfoFactory.getThumbPath(fileInfo.getTransferTask());
            if (!TextUtils.isEmpty(thumbPath) && FileUtils.exists(thumbPath)) {
                fileInfo.setMediumUrl(thumbPath);
            }
        }
        String savedPath = FileInfoFactory.saveThumbnail(fileInfo.getTransferTask(), Bitmap.CompressFormat.PNG);
        fileInfo.setTitle(savedPath);
    }

    public static void fillCoverPath(final FolderInfo folderInfo) {
        MediaItem2 content = folderInfo.getUploader();
        if (content != null) {
            String coverPath;
            // Image content uses its folder thumbnail path as it is, while other content has a PNG
            // thumbnail saved first; the same path is set as both thumb URL and cache key.
            if (content instanceof ImageContent) {
                coverPath = FileInfoFactory.getFolderThumbnailPath(content);
            } else {
                coverPath = FileInfoFactory.saveFolderThumbnail(content, Bitmap.CompressFormat.PNG);
            }
            folderInfo.setThumbUrl(coverPath);
            folderInfo.setCacheKey(coverPath);
        }
    }

    /**
     * Ids 2, 3 and 4 select the matching session root, and any other id uses the default session.
     * The name is escaped and trimmed before it is joined to the root, and the joined path is
     * normalized.
     */
    public static String getLocalDirPath(int id, String name) {
        String destPath = SessionManager.getDefaultSession().getRootPath();
        switch (id) {
            case 2:
                destPath = SessionManager.getSessionTwo().getRootPath();
                break;
            case 3:
                destPath = SessionManager.getSessionThree().getRootPath();
                break;
            case 4:
                destPath = SessionManager.getSessionFour().getRootPath();
                break;
        }
        destPath = FileUtils.normalizeName(CacheFile.create(CacheFile.of(destPath), FileUtils.trimName(FileUtils.escapeName(name))).getPath());
        return destPath;
    }

    public static void setLocalPath(int id, FileEntry fileInfo, String localPath) {
        String destPath = SessionManager.getDefaultSession().getRootPath();
        switch (id) {
            case 2:
                destPath = SessionManager.getSessionTwo().getRootPath();
                break;
            case 3:
                destPath = SessionManager.getSessionThree().getRootPath();
                break;
            case 4:
                destPath = SessionManager.getSessionFour().getRootPath();
                break;
        }

        // A non-empty localPath becomes a subdirectory of the root, e.g. root "/r" and "docs" give
        // "/r/docs".
        if (!TextUtils.isEmpty(localPath)) {
            destPath = destPath.concat(File.separator).concat(localPath);
        }

        String fileName = FileUtils.getFileName(fileInfo.getPath());
        String baseName = FileUtils.normalizeName(fileName);
        // A base name that already ends in _w5e, optionally followed by a space and a number in
        // parentheses such as "photo_w5e (2)", is left as it is. Other names get _w5e before the
        // extension: if normalizeName gives "photo" for "photo.jpg", the result is
        // "photo_w5e.jpg".
        if (!baseName.matches(".+_w5e( \\([0-9]+\\))?")) {
            String suffixedName = baseName.concat("_w5e");
            String extension = FileUtils.getExtension(fileName);
            if (!TextUtils.isEmpty(extension)) {
                fileName = suffixedName.concat(".").concat(extension);
            } else {
                fileName = suffixedName;
            }
        }
        CacheFile dest = CacheFile.create(CacheFile.of(destPath), FileUtils.trimName(FileUtils.escapeName(fileName)));
        Logger.info("ChatMsgFileUtils", "local path = " + dest.getPath());
        fileInfo.setPath(dest.getPath());
    }
}
