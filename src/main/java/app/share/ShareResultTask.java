/*
 * Downloads the image named by a ShareTask in the background, then opens a send intent aimed at
 * WhatsApp carrying that image and the task's text. execute stores the saved image's Uri in
 * imageUri, and onComplete builds the intent from whatever is stored there. A download that threw
 * leaves imageUri null, so the share falls back to plain text.
 */
package app.share;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

class ShareResultTask extends TaskRunner.TaskCallback {

    final ShareTask shareTask;
    Uri imageUri;

    ShareResultTask(ShareTask shareTask) {
        this.shareTask = shareTask;
    }

    @Override
    public void execute() throws IOException, InterruptedException, ExecutionException {
        imageUri = WhatsAppShare.saveImageUri(shareTask.context, shareTask.imageUrl);
    }

    @Override
    public void onComplete(Exception error) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setPackage("com.whatsapp");
        // When both are present, the text and the suffix are joined by a CRLF line break.
        String body = TextUtils.isEmpty(shareTask.text) ? shareTask.suffix
                : TextUtils.isEmpty(shareTask.suffix) ? shareTask.text
                : shareTask.text + "\r\n" + shareTask.suffix;
        // Example: with no image and both text and suffix empty, body is empty and EXTRA_TEXT
        // becomes imageUrl, so the link itself is shared.
        if (imageUri == null) {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(body) ? shareTask.imageUrl : body);
        } else {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            intent.putExtra(Intent.EXTRA_TEXT, body);
            // The receiving app needs this read grant to open a content Uri handed out by
            // FileUriProvider.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        shareTask.context.startActivity(intent);
    }
}
