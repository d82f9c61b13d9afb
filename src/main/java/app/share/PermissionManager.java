/*
 * Handles runtime permission requests through one shared instance. request answers at once when
 * every permission is already held or when there is no activity; otherwise it queues a Pending and
 * asks the system. handleResult later matches the system's answer against the queue and calls back
 * each request the answer covers. Requests the answer doesn't cover stay queued. A separate static
 * Handler is told of grants that the activities report through onGranted.
 */
package app.share;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Runtime permission requests. A request whose permissions are all held is answered at once;
 * otherwise the system dialog is shown and the activity hands the result to
 * {@link #handleResult(String[], int[])}, which answers the waiting callbacks.
 */
public class PermissionManager {

    /** Told whenever the user has granted a permission. */
    public interface Handler {
        void onPermissionGranted();
    }

    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] CONTACTS_PERMISSIONS = {Manifest.permission.READ_CONTACTS};
    public static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};
    public static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Every request goes out with this code; handleResult takes no code, so the activity that
     * forwards the results is the one that matches them to this manager.
     */
    private static final int REQUEST_CODE = 0x5e;

    private static final PermissionManager INSTANCE = new PermissionManager();
    private static Handler handler;

    /**
     * Requests waiting for a system answer, oldest first; every access holds this list's own lock.
     */
    private final List<Pending> pending = new ArrayList<Pending>();

    private static final class Pending {
        final String[] permissions;
        final PermissionCallback callback;

        Pending(String[] permissions, PermissionCallback callback) {
            this.permissions = permissions;
            this.callback = callback;
        }
    }

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    public static void setHandler(Handler h) {
        handler = h;
    }

    /** Called by the activities when the user granted a permission. */
    public static void onGranted() {
        // Read once, so a concurrent setHandler(null) can't clear it between the check and the
        // call.
        Handler h = handler;
        if (h != null) {
            h.onPermissionGranted();
        }
    }

    public boolean hasPermission(Context context, String... permissions) {
        if (context == null) {
            return false;
        }
        // An empty list passes, so a request with no permissions is granted at once.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void request(Fragment fragment, String[] permissions, PermissionCallback callback) {
        request(fragment.getActivity(), permissions, callback);
    }

    public void request(Activity activity, String[] permissions, PermissionCallback callback) {
        // Without an activity no dialog can be shown: the request is denied with the first
        // permission, or with null for an empty list.
        if (activity == null) {
            if (callback != null) {
                callback.onDenied(permissions.length > 0 ? permissions[0] : null);
            }
            return;
        }
        if (hasPermission(activity, permissions)) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }
        // Queued before asking, since the answer comes later through handleResult.
        synchronized (pending) {
            pending.add(new Pending(permissions, callback));
        }
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }

    /** True when at least one of the asked permissions was granted. */
    public boolean isGranted(String[] permissions, int[] grantResults) {
        if (permissions == null || grantResults == null) {
            return false;
        }
        // Stops at the shorter array, so entries without a partner are ignored.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Answers every waiting request whose permissions this result covers: granted when all of them
     * were granted, else denied with the first refused one.
     */
    public void handleResult(String[] permissions, int[] grantResults) {
        if (permissions == null || grantResults == null) {
            return;
        }
        // The system returns empty arrays when the request was interrupted; the oldest waiting
        // request is taken as the one cut off and is denied.
        if (permissions.length == 0) {
            Pending first = null;
            synchronized (pending) {
                if (!pending.isEmpty()) {
                    first = pending.remove(0);
                }
            }
            if (first != null && first.callback != null) {
                first.callback.onDenied(first.permissions.length > 0 ? first.permissions[0] : null);
            }
            return;
        }
        List<String> asked = Arrays.asList(permissions);
        List<Pending> answered = new ArrayList<Pending>();
        synchronized (pending) {
            Iterator<Pending> it = pending.iterator();
            while (it.hasNext()) {
                Pending p = it.next();
                // A request is covered when every permission it asked for is in this result; one
                // result can answer several requests that asked for the same permissions.
                if (asked.containsAll(Arrays.asList(p.permissions))) {
                    answered.add(p);
                    it.remove();
                }
            }
        }
        // Callbacks run after the queue walk and outside the lock, so a callback that calls
        // request again changes pending without disturbing that walk.
        for (Pending p : answered) {
            if (p.callback == null) {
                continue;
            }
            String refused = null;
            for (String permission : p.permissions) {
                // Example: asked [READ, WRITE] with results [granted, refused]: READ passes, WRITE
                // at index 1 is refused, so onDenied(WRITE). indexOf finds the first match and is
                // never -1 here, since containsAll held.
                int index = asked.indexOf(permission);
                if (index >= grantResults.length || grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                    refused = permission;
                    break;
                }
            }
            if (refused == null) {
                p.callback.onGranted();
            } else {
                p.callback.onDenied(refused);
            }
        }
    }
}
