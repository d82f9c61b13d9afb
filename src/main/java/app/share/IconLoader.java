package app.share;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.ImageView;

import com.blizchat.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Avatars of share peers and icons of devices. A peer shows its icon (a url or a file path) when it
 * has one, else its built-in avatar (iconRes), else the default user icon.
 */
public final class IconLoader {

    private IconLoader() {
    }

    public static int getDefaultAvatar() {
        return R.drawable.default_user_icon;
    }

    public static void load(Context context, AppConfig config, ImageView view) {
        loadPeerAvatar(context, config, view);
    }

    public static void loadPeerAvatar(Context context, AppConfig peer, ImageView view) {
        if (peer != null && !TextUtils.isEmpty(peer.icon)) {
            Glide.with(context)
                    .load(peer.icon)
                    .apply(RequestOptions.circleCropTransform().placeholder(getDefaultAvatar()))
                    .into(view);
        } else {
            view.setImageDrawable(loadIcon(context, peer == null ? 0 : peer.iconRes));
        }
    }

    /**
     * The avatar of this phone's own share profile.
     */
    public static void loadLocalAvatar(Context context, ImageView view) {
        loadPeerAvatar(context, PeerConfigLoader.getLocal(), view);
    }

    /**
     * The built-in avatar iconRes, or the default one for 0.
     */
    public static Drawable loadIcon(Context context, int iconRes) {
        return ContextCompat.getDrawable(context, iconRes != 0 ? iconRes : getDefaultAvatar());
    }

    /**
     * A device shows the avatar of the peer known under its id, or the default one.
     */
    public static void loadIcon(Context context, Device device, ImageView view) {
        loadPeerAvatar(context, device == null ? null : PeerConfigLoader.getConfig(device.getId()), view);
    }
}
