package app.share;

/**
 * Row of a music item in ForwardMediaAdapter. Music and video share view type 0, so this is the
 * same row as VideoItemProvider's; ForwardMediaAdapter registers it last, so it is the binder that
 * serves type 0.
 */
public class MusicItemProvider extends VideoItemProvider {

    public MusicItemProvider(boolean selectable) {
        super(selectable);
    }
}
