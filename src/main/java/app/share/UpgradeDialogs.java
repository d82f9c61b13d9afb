package app.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.blizchat.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Asks the user whether peers running an older version of this app should get this one. Type 1
 * is asked for peers that can't play protected videos, type 2 for peers too old for what is sent.
 * The answer goes to the listener: onUpgradeResult with the peers to upgrade, or onUpgradeFailed
 * (from the user) when declined.
 */
public final class UpgradeDialogs {

    private UpgradeDialogs() {
    }

    public static void showUpgradeDialog(Activity activity, final int type, final List<AppConfig> peers,
                                         final ProgressFragment.ProgressListener listener) {
        if (activity == null || activity.isFinishing() || peers == null || peers.isEmpty()) {
            return;
        }
        final String requestId = UUID.randomUUID().toString();
        StringBuilder names = new StringBuilder();
        for (AppConfig peer : peers) {
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(peer.name);
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.upgrade_check_new_version_msg)
                .setMessage(names.toString())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onUpgradeResult(requestId, new ArrayList<AppConfig>(peers), String.valueOf(type));
                        }
                    }
                })
                .setNegativeButton(R.string.upgrade_prompt_next_time, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onUpgradeFailed(requestId, new ArrayList<AppConfig>(peers), true);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onUpgradeFailed(requestId, new ArrayList<AppConfig>(peers), true);
                        }
                    }
                })
                .show();
    }

    /**
     * The line shown in the transfer list for an item a peer is too old to take.
     */
    public static String buildUpgradeMessage(Activity activity, int type, AppConfig peer, MediaItem2 item) {
        String name = item != null ? item.getName() : "";
        return activity.getString(R.string.upgrade_check_new_version_msg) + ": " + peer.name + " - " + name;
    }
}
