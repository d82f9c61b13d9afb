package app.share;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/**
 * Sends this app's own apk to a nearby phone over Bluetooth, to invite a friend. When Bluetooth is
 * off the user is asked to switch it on first; the answer comes back to the caller's
 * onActivityResult under the request code, which then calls share (or start) again.
 */
public final class BluetoothHelper {

    private static final String APK_TYPE = "application/vnd.android.package-archive";
    private static final String BLUETOOTH_PACKAGE = "com.android.bluetooth";

    private BluetoothHelper() {
    }

    /**
     * Sends the apk now, Bluetooth being on.
     */
    public static void share(Activity activity) {
        File apk = new File(activity.getApplicationInfo().sourceDir);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(APK_TYPE);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(apk));
        if (isInstalled(activity, BLUETOOTH_PACKAGE)) {
            intent.setPackage(BLUETOOTH_PACKAGE);
        }
        activity.startActivity(intent);
    }

    /**
     * Sends the apk, first asking to switch Bluetooth on (answer under requestCode) when it is
     * off.
     *
     * @throws IllegalStateException when the phone has no Bluetooth
     */
    public static void share(Activity activity, int requestCode) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            throw new IllegalStateException("no bluetooth on this device");
        }
        if (!adapter.isEnabled()) {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode);
            return;
        }
        share(activity);
    }

    public static void start(Activity activity) {
        share(activity);
    }

    public static void start(Activity activity, int requestCode) {
        share(activity, requestCode);
    }

    private static boolean isInstalled(Activity activity, String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
