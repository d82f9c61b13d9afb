/*
 * Blocks the calling thread until a chat message's attachments are ready to send, and returns
 * false on any reported upload failure or interruption. A message not of type 6 is handled as one
 * file: its digest and thumbnail info are filled in, then a local thumbnail is prepared and
 * uploaded, with a wait on a latch after each step. A type 6 message carries folder info. Its
 * items are filled in parallel, then one thread creates the folder and uploads its cover while two
 * threads start per-item thumbnail uploads. All of this is joined through CountDownLatches before
 * the results are checked.
 */
package app.share;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class MsgAttachmentPreparer {
    /**
     * Waits on several latches, so the caller's thread is blocked until every started step has
     * counted down.
     */
    public static boolean prepareMsgAttachments(final ChatMessage chatMessage) {
        if (Logger.debugEnabled) {
            Logger.debug("mts.MsgParamsAppender", "Start prepareMsgAtchFileDigestAndThumb");
        }
        if (chatMessage.getType() != 6) {
            // Single file: fill in digest and thumb info, then prepare and upload the thumb
            appendFileParams(chatMessage.getFileInfo());
            // A remote file, or one whose preview does not exist locally, needs no thumbnail and
            // counts as ready.
            if (!chatMessage.getFileInfo().isRemote() &&
                    FileUtils.exists(chatMessage.getFileInfo().getPreviewUrl())) {
                try {
                    final ConcurrentHashMap<Integer, Boolean> uploadResults = new ConcurrentHashMap<>();
                    CountDownLatch oneFilePrepare = new CountDownLatch(1);
                    // Step ids key uploadResults: 0 for the prepare step and 1 for the upload, and
                    // only the upload's result decides the return value.
                    ThumbUploadUtil.prepareAndUploadThumb(chatMessage.getFileInfo(),
                            0, uploadResults, oneFilePrepare);
                    oneFilePrepare.await();
                    CountDownLatch oneFileUpload = new CountDownLatch(1);
                    ThumbUploadUtil.uploadThumb(chatMessage.getFileInfo(), 1, uploadResults, oneFileUpload);
                    oneFileUpload.await();
                    if (!uploadResults.get(1)) {
                        Logger.warn("mts.MsgParamsAppender", "Single file thumb upload failed, return false.");
                        return false;
                    }
                } catch (InterruptedException e) {
                    Logger.warn("mts.MsgParamsAppender", "Single file latch await interrupted, return false");
                    return false;
                }
                if (Logger.debugEnabled) {
                    Logger.debug("mts.MsgParamsAppender", "This msg is a file, " +
                            "thumb upload succeed, return true.");
                }
                return true;
            } else {
                if (Logger.debugEnabled) {
                    Logger.debug("mts.MsgParamsAppender", "This msg has no thumb, " +
                            "skip and return prepare true.");
                }
                return true;
            }
        } else {
            try {
                Preconditions.isTrue(chatMessage.getType() == 6);
                final ArrayList<FileEntry> items = (ArrayList<FileEntry>) chatMessage.getFolderInfo().getItems();
                // Append file digest in multithreads
                final int itemCount = items.size();
                // One worker per six items, at most seven workers
                final int threadCount = (itemCount / 6 <= 6 ? itemCount / 6 : 6) + 1;
                // Counted down once per item, so the await below returns only after every item has
                // had its info filled; with no items the count is already zero.
                final CountDownLatch itemLatch = new CountDownLatch(itemCount);
                for (int taskId = 0; taskId < threadCount; taskId++) {
                    final int threadIndex = taskId;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Each worker covers threadIndex*itemCount/threadCount up to the next
                            // worker's start, so the slices meet without overlap: 20 items over 4
                            // workers give 0-5, 5-10, 10-15 and 15-20.
                            for (int i = threadIndex * itemCount / threadCount;
                                 i < (threadIndex + 1) * itemCount / threadCount; i++) {
                                appendFileParams(items.get(i));
                                itemLatch.countDown();
                                if (Logger.debugEnabled) {
                                    Logger.debug("mts.MsgParamsAppender", "appendSingleFileParamsIfAbsent " +
                                            "for file:" + items.get(i).toString());
                                }
                            }
                        }
                    }).start();
                }
                itemLatch.await();

                // Create folder and upload its cover in a background thread
                final AtomicBoolean isFolderReady = new AtomicBoolean(false);
                final AtomicBoolean isCoverReady = new AtomicBoolean(false);
                // Two counts: one from this thread once the folder call returns, the other left to
                // uploadFolderCover, which receives the latch.
                final CountDownLatch folderLatch = new CountDownLatch(2);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        isFolderReady.set(ensureFolderReady(chatMessage));
                        folderLatch.countDown();
                        // The cover upload starts after ensureFolderReady returns, whether or not
                        // it succeeded; both outcomes are checked only after the item uploads.
                        ThumbUploadUtil.uploadFolderCover(
                                chatMessage.getFolderInfo(), isCoverReady, folderLatch
                        );
                    }
                }).start();

                // Upload folder file in multithreads
                final int total = items.size();
                final ConcurrentHashMap<Integer, Boolean> uploadResults = new ConcurrentHashMap<>();
                // Counted down once per item, either directly for items that need no thumbnail or
                // by prepareAndUploadThumb, which is handed the latch.
                final CountDownLatch taskCountDown = new CountDownLatch(total);
                Thread uploadThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Items are split between two threads at total/2: with 5 items this thread
                        // takes 0 and 1, and the second takes 2, 3 and 4.
                        for (int i = 0; i < total / 2; i++) {
                            FileEntry item = items.get(i);
                            if (Logger.debugEnabled) {
                                Logger.debug("mts.MsgParamsAppender", "Starting prepare for item:" + i);
                            }
                            if (item.isRemote() || !FileUtils.exists(item.getPreviewUrl())) {
                                // Don't need thumb upload, mark as success
                                uploadResults.put(i, true);
                                taskCountDown.countDown();
                                if (Logger.debugEnabled) {
                                    Logger.debug("mts.MsgParamsAppender",
                                            "This item is thumb ready, or thumb does not exist, " +
                                                    "skip and mark as success.");
                                }
                            } else {
                                // Need thumb upload for sure. So start a normal prepare
                                ThumbUploadUtil.prepareAndUploadThumb(item, i, uploadResults, taskCountDown);
                                if (Logger.debugEnabled) {
                                    Logger.debug("mts.MsgParamsAppender", "Start a normal prepare for item:" + i);
                                }
                            }
                            if (Logger.debugEnabled) {
                                Logger.debug("mts.MsgParamsAppender",
                                        "For all item, prepare started, total task number: " + i);
                            }
                        }
                    }
                });
                uploadThread.start();

                Thread uploadThread2 = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = total / 2; i < total; i++) {
                            FileEntry item = items.get(i);
                            if (Logger.debugEnabled) {
                                Logger.debug("mts.MsgParamsAppender", "Starting prepare for item:" + i);
                            }
                            if (item.isRemote() || !FileUtils.exists(item.getPreviewUrl())) {
                                // Don't need thumb upload, mark as success
                                uploadResults.put(i, true);
                                taskCountDown.countDown();
                                if (Logger.debugEnabled) {
                                    Logger.debug("mts.MsgParamsAppender",
                                            "This item is thumb ready, or thumb does not exist, " +
                                                    "skip and mark as success.");
                                }
                            } else {
                                // Need thumb upload for sure. So start a normal prepare
                                ThumbUploadUtil.prepareAndUploadThumb(item, i,
                                        uploadResults, taskCountDown);
                                if (Logger.debugEnabled) {
                                    Logger.debug("mts.MsgParamsAppender", "Start a normal prepare for item:" + i);
                                }
                            }
                            if (Logger.debugEnabled) {
                                Logger.debug("mts.MsgParamsAppender",
                                        "For all item, prepare started, total task number: " + i);
                            }
                        }
                    }
                });
                uploadThread2.start();

                taskCountDown.await();
                if (Logger.debugEnabled) {
                    Logger.debug("mts.MsgParamsAppender", "All items prepare and upload done.");
                }
                // Any false result fails the message. This returns before waiting on folderLatch
                // and leaves the folder thread to finish on its own.
                for (Integer taskId : uploadResults.keySet()) {
                    if (!uploadResults.get(taskId)) {
                        Logger.warn("mts.MsgParamsAppender", "SubItem failed, with taskId:" + taskId);
                        return false;
                    }
                }
                // Folder creation and cover upload ran alongside the item uploads, and both must
                // report success.
                folderLatch.await();
                if (!isFolderReady.get()) {
                    if (Logger.debugEnabled) {
                        Logger.debug("mts.MsgParamsAppender",
                                "Folder creating or cover uploading failed. Return false");
                    }
                    return false;
                }
                if (!isCoverReady.get()) {
                    if (Logger.debugEnabled) {
                        Logger.debug("mts.MsgParamsAppender",
                                "Folder creating or cover uploading failed. Return false");
                    }
                    return false;
                }
            } catch (InterruptedException e) {
                Logger.warn("mts.MsgParamsAppender", "Folder latch await interrupted, return false");
                return false;
            }
        }
        if (Logger.debugEnabled) {
            Logger.debug("mts.MsgParamsAppender", "prepareMsgAtchFileDigestAndThumb ALL DONE. Return true");
        }
        return true;
    }

    /**
     * Fills file and thumbnail info only when the MD5 is empty or the cut size is not positive.
     * Entries already filled are left alone, so repeat calls do nothing.
     */
    private static void appendFileParams(FileEntry file) {
        if (StringUtils.isEmpty(file.getMd5()) || file.getCutSize() <= 0L) {
            ChatMsgFileUtils.fillFileInfo(file);
            ChatMsgFileUtils.fillThumbnailInfo(file);
        }
    }

    /**
     * Turns the asynchronous updateSetting call into a blocking boolean: onResult sets true,
     * onError leaves it false, and either one releases the latch. On interruption it returns the
     * value set so far, which is false unless onResult already ran.
     */
    private static boolean ensureFolderReady(ChatMessage chatMessage) {
        Preconditions.isTrue(chatMessage.getType() == 6);
        final AtomicBoolean toReturn = new AtomicBoolean(false);
        final CountDownLatch latch = new CountDownLatch(1);
        ApiFacade.updateSetting(chatMessage.getFolderInfo(), new Callback<FolderInfo>() {
            @Override
            public void onResult(FolderInfo result) {
                toReturn.set(true);
                latch.countDown();
            }

            @Override
            public void onError(int transferred, int total) {
                latch.countDown();
                if (Logger.debugEnabled) {
                    Logger.warn("mts.MsgParamsAppender",
                            "Folder initialization failed. And toReturn is :" + toReturn.get());
                }
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            if (Logger.debugEnabled) {
                Logger.warn("mts.MsgParamsAppender", "Folder initialization timeout. " +
                        "This msg might not be able to sent.");
            }
        }
        return toReturn.get();
    }
}
