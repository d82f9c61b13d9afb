package app.share;

import android.graphics.Bitmap;
import android.os.Bundle;

public class ShareContent2 {
    /** The ShareCallback fired when a target is clicked */
    public ShareCallback callback = null;


    /** The text to share */
    public String text;

    /** The title of the content */
    public String title;

    /** The description of the content */
    public String description;

    /** The url of the content */
    public String url;

    /** The image of the content */
    public String imageUrl;

    /** The thumbnail of the content */
    public Bitmap thumbnail;

    public String downloadUrl;

    /**
     * Initializes a new ShareContent2 from the given arguments
     *
     * @param bundle The Bundle holding the content
     * @param callback The ShareCallback to fire when a target is clicked
     */
    public ShareContent2(Bundle bundle, ShareCallback callback) {
        // bundle must be non-null. text and url fall back to "" so click handlers can call
        // text.contains without a null check; the other fields may stay null.
        super();
        text = bundle.getString("msg");
        title = bundle.getString("title");
        description = bundle.getString("description");
        url = bundle.getString("webpage");
        imageUrl = bundle.getString("image");
        thumbnail = bundle.getParcelable("thumbnail");
        if (text == null) {
            text = "";
        }

        if (url == null) {
            url = "";
        }

        // Fixed regardless of the bundle.
        downloadUrl = "https://app-download.example/download";

        this.callback = callback;
    }



    /**
     * targetName is the ListItem2 name, such as "mms".
     */
    public interface ShareCallback{
        void onShared(String targetName);
    }
}
