package app.share;

import android.content.Context;

/**
 * The content picker's video page: the videos of the device in one list, a tap checks or unchecks one.
 */
public class VideoContentView extends MediaListContentView {

    public VideoContentView(Context context) {
        super(context, MediaType.VIDEO, "content_video");
    }
}
