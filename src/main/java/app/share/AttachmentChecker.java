package app.share;

import android.text.TextUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Checker for attachment(s) of existing msg
 * attachments whose local file matches length and md5 are marked as finished
 */
public class AttachmentChecker extends ChainNode {

    /**
     * A single worker thread, so checks run one at a time in the order they arrive.
     */
    private Executor executor = Executors.newFixedThreadPool(1);

    @Override
    public void process(Message2 msg) {

        ChatMessage message = (ChatMessage)msg;

        executor.execute(new AttachmentRunnable(message));
    }

    class AttachmentRunnable implements Runnable {

        private ChatMessage msg;
        public AttachmentRunnable(ChatMessage msg) {
            this.msg = msg;
        }
        @Override
        public void run() {
            // Types 2 to 5 check only the attachment at index 0. Type 6 checks every folder item.
            // Other types are passed on unchecked.
            switch (msg.getType()) {
                case 2:
                case 3:
                case 4:
                case 5: {
                    processAttachment(msg, 0);
                }
                    break;
                // folder
                case 6: {
                    processAttachments(msg, msg.getFolderInfo());
                    break;
                }
            }

            // The message is passed on whether or not any attachment matched.
            getNext().process(msg);
        }
    }

    private void processAttachment(ChatMessage parent, int index) {
        // Only a matching file marks its attachment finished. A mismatch leaves the task as it
        // was.
        boolean ok = checkAttachment(parent, parent.getFileAt(index));
        if (ok) {
            TransTaskManager.getInstance().onTaskFinished(parent, index);
        }
    }

    private void processAttachments(ChatMessage parent, FolderInfo folderInfo) {
        for (int i = 0; i < folderInfo.getItems().size(); i++) {
            processAttachment(parent, i);
        }
    }

    /**
     * check the existence of the local file of an attachment
     * @param parent ChatMessage
     * @param fileInfo FileEntry
     * @return true if the file exists and matches length and md5 of the attachment
     */
    private boolean checkAttachment(ChatMessage parent, FileEntry fileInfo) {
        CacheFile file = CacheFile.create(fileInfo.getPath());
        if (!file.exists()) {
            return false;
        }
        // The length is compared first, so the md5 is computed only for a file of the expected
        // size.
        if (file.length() != fileInfo.getLength()) {
            return false;
        }
        String md5 = DigestEncoder.md5(file);
        if (TextUtils.equals(md5, fileInfo.getMd5())) {
            return true;
        }
        return false;
    }

}
