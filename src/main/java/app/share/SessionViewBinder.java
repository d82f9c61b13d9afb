/*
 * Fills a name label and an avatar image for a chat participant, resolving who they are from a
 * user id and a peer id. The name and the avatar follow the same lookup order: a cached contact
 * profile first, then the peer configuration when the id is not the signed-in account, otherwise
 * the local device configuration. The public entry points differ only in how they obtain the id
 * pair and whether the avatar opens the user's settings page on click.
 */
package app.share;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;

import java.util.regex.Pattern;
import com.bumptech.glide.RequestManager;

public class SessionViewBinder {
    /**
     * Uses the task's timestamp as the user id and its label as the peer id; any null argument
     * makes this a no-op.
     */
    public static void bindTaskAvatar(RequestManager requestManager, TransferTask transferTask, TextView textView, ImageView imageView) {
        if (requestManager == null || transferTask == null || textView == null || imageView == null) {
            return;
        }
        bindSessionView(requestManager, transferTask.getTimestamp(), transferTask.getLabel(), textView, imageView);
    }

    public static void bindContactAvatar(RequestManager requestManager, AppConfig appConfig, TextView textView, ImageView imageView) {
        if (requestManager == null || appConfig == null || textView == null || imageView == null) {
            return;
        }
        // The uid stays 0 unless the uuid property is a positive decimal with no leading zero; a
        // value too large for a long, such as twenty digits, makes Long.valueOf throw, which is
        // caught and also leaves 0.
        long uid = 0;
        String uuid = appConfig.getProperty("uuid");
        try {
            if (isNumericId(uuid)) {
                uid = Long.valueOf(uuid).longValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        bindSessionView(requestManager, uid, appConfig.id, textView, imageView);
    }

    /**
     * The avatar is always made clickable here; bindSessionViewWithClick lets the caller choose.
     */
    public static void bindSessionView(RequestManager requestManager, long uid, String peerId, TextView textView, ImageView imageView) {
        bindSessionName(uid, peerId, textView);
        bindSessionAvatar(uid, peerId, requestManager, imageView, true);
    }

    public static void bindSessionViewWithClick(RequestManager requestManager, long uid, String peerId, TextView textView, ImageView imageView, boolean clickable) {
        bindSessionName(uid, peerId, textView);
        bindSessionAvatar(uid, peerId, requestManager, imageView, clickable);
    }

    private static boolean isNumericId(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // Matches 42 but not 0, 042 or -5; empty input is rejected before the pattern runs.
        return Pattern.matches("^[1-9]\\d*$", str);
    }

    public static void bindSessionName(long uid, String peerId, TextView textView) {
        if (textView == null) {
            return;
        }
        UserProfile record = ChatContactCache.getInstance().getRecord(uid);
        if (record != null) {
            // A cached profile with an empty nickname shows a fixed fallback name instead of a
            // blank label.
            String name = TextUtils.isEmpty(record.getNickname()) ? "SHAREit Lite" : record.getNickname();
            textView.setText(name);
        } else if (uid != AccountManager.getInstance().getUid()) {
            AppConfig peer = PeerConfigLoader.getPeer(peerId);
            String name = peer != null ? peer.name : AppContext.get().getString(R.string.share_session_unknown_user);
            try {
                textView.setText(name);
            } catch (Exception ignored) {
            }
        } else {
            // The id belongs to the signed-in account, so the local device's configured name is
            // shown.
            AppConfig local = PeerConfigLoader.getLocal();
            String name = local != null ? local.name : AppContext.get().getString(R.string.share_session_unknown_user);
            try {
                textView.setText(name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void bindSessionAvatar(long uid, String peerId, RequestManager requestManager, final ImageView imageView, boolean clickable) {
        if (requestManager == null || imageView == null) {
            return;
        }
        Context context = imageView.getContext();
        final UserProfile record = ChatContactCache.getInstance().getRecord(uid);
        if (record != null) {
            ImageLoadHelper.loadUserAvatar(requestManager, record, imageView, IconLoader.getDefaultAvatar());
        } else if (uid != AccountManager.getInstance().getUid()) {
            AppConfig peer = PeerConfigLoader.getPeer(peerId);
            try {
                // If loading the peer avatar throws, the local avatar is shown in its place.
                IconLoader.loadPeerAvatar(context, peer, imageView);
            } catch (Exception e) {
                IconLoader.loadLocalAvatar(context, imageView);
            }
        } else {
            try {
                IconLoader.loadLocalAvatar(context, imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (clickable) {
            // The profile captured here decides whether a click does anything: with no cached
            // profile or a non-positive uuid the click is ignored. The record is fetched again at
            // click time, so the settings page receives the current cache entry.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (record == null || record.uuid <= 0) {
                        return;
                    }
                    PageRouterHolder.getRouter().openUserSettingsPage(imageView.getContext(), ChatContactCache.getInstance().getRecord(record.uuid), "chat");
                }
            });
        }
    }
}
