/*
 * Holds the text, link, title and optional image handed to a share target. message, link and extra
 * are public so share methods can edit them in place. The constructor fills in a default link and
 * never leaves message or extra null. Builder creates objects through that constructor and
 * replaces the link only when one was given.
 */
package app.share;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * 分享内容
 */
public class ShareContent {
    public String message;
    public String link;        // 链接
    private String title;
    private String description;
    public String extra;
    private String tag;                 // 分享标签

    private Bitmap bitmap;          // 图片
    private Uri imageUri;


    public ShareContent(String message, String title, String description, String extra, String tag,
                         Bitmap bitmap, Uri imageUri) {
        this.message = message;
        this.title = title;
        this.description = description;
        this.extra = extra;
        this.tag = tag;
        this.bitmap = bitmap;
        this.imageUri = imageUri;

        // Normalising to an empty string lets share methods call message.contains and concatenate
        // extra without null checks.
        if (this.message == null) {
            this.message = "";
        }
        if (this.extra == null) {
            this.extra = "";
        }
        link = "http://" + RegionHelper.getShareDomain() + "/m.php";
    }

    public static class Builder {
        private String message;
        private String link;        // 链接
        private String title;
        private String tag;
        private String extra;           // 附加信息

        private Bitmap bitmap;          // 图片
        private Uri imageUri;

        public Builder setLink(String link) {
            this.link = link;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ShareContent build() {
            // build() always passes null for description, and Builder has no setters for tag,
            // bitmap or image URI, so content from build() returns null from getImageUri().
            ShareContent content = new ShareContent(message, title, null, extra, tag, bitmap, imageUri);
            if (link != null) {
                content.link = link;
            }
            return content;
        }
    }


    public String getTitle() {
        return title;
    }

    public Uri getImageUri() {
        return imageUri;
    }
}
