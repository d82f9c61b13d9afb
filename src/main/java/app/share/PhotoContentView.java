package app.share;

import android.content.Context;

/**
 * The content picker's photo page: the photos of the device in one list, a tap checks or unchecks one.
 */
public class PhotoContentView extends MediaListContentView {

    public PhotoContentView(Context context) {
        super(context, MediaType.PHOTO, "content_photo");
    }
}
