/*
 * Defines share targets as ListItem2 subclasses. Each constructor sets the target's key, label,
 * icon and click handler, and decides availability from what the device offers. Each click reports
 * the key to content.callback before handing content.text to an outside app. content is filled by
 * ShareTargets.getTargets, and the handlers dereference it, so a target built without content must
 * not be clicked. Launches cast the Context to Activity and swallow ActivityNotFoundException, so
 * a missing app produces no visible error.
 */
package app.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.blizchat.R;

import java.util.List;

/**
 * The share targets offered by the share dialog
 */
public class ShareChannels {
    public static class SmsTarget extends ListItem2 {

        private View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                // The callback fires before the launch. With ShareDialogFragment's callback this
                // dismisses the dialog and passes "mms" to its listener.
                if (content.callback != null) {
                    content.callback.onShared(itemKey);
                }

                if (content.text.contains(content.downloadUrl)) {
                    content.text = "" + content.text;
                }

                // have the intent to create text message
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                // The smsto: URI carries no number, so the message opens with only this body
                // filled in.
                intent.putExtra("sms_body", content.text);
                intent.putExtra("exit_on_sent", true);
                // context must be an Activity, or the cast throws ClassCastException; only
                // ActivityNotFoundException is caught. Request code 1 is used for the result.
                try {
                    ((Activity) context).startActivityForResult(intent, 1);
                } catch (ActivityNotFoundException ex) {
                } // Ignore
            }
        };

        public SmsTarget(Context context) {
            super(context, "mms", R.string.common_content_sms_caps, R.drawable.invite_icon_mms);
            onClickListener = clickListener;
            // Offered when either SMS or MMS is available on the device.
            available = DeviceUtils.isSmsAvailable(context)
                    || DeviceUtils.isMmsAvailable(context);
        }
    }

    public static class EmailTarget extends ListItem2 {

        private View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (content.callback != null) {
                    content.callback.onShared(itemKey);
                }

                if (content.text.contains(content.downloadUrl)) {
                    content.text = "" + content.text;
                }

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822"); // set mime type
                PackageManager pm = context.getPackageManager();
                List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
                // The first match whose package name contains "mail" is pinned as the explicit
                // target. If none matches, the intent stays implicit and the system resolves it.
                for (ResolveInfo info : matches) {
                    String packageName = info.activityInfo.packageName;
                    // use the first mail app found
                    if (packageName.contains("mail")) {
                        emailIntent.setClassName(packageName, info.activityInfo.name);
                        break;
                    }
                }

                // The subject line is the app name, and the body is the shared text.
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
                emailIntent.putExtra(Intent.EXTRA_TEXT, content.text);
                try {
                    ((Activity) context).startActivity(emailIntent);
                } catch (ActivityNotFoundException ex) {
                } // Ignore
            }
        };

        public EmailTarget(Context context) {
            super(context, "email", R.string.common_content_email, R.drawable.invite_icon_email);
            onClickListener = clickListener;
            // Uses the same query and package-name test as the click handler, so the item appears
            // only when that handler would pin a mail app.
            available = hasEmailClient(context);
        }

        // This method is used to check if there is an email client installed
        // in the system
        private boolean hasEmailClient(Context context) {
            boolean hasClient = false;
            // find all activities that can send mail and check if the
            // package is a mail app.
            final Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822"); // set mime type

            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
            for (ResolveInfo info : matches) {
                String packageName = info.activityInfo.packageName;
                if (packageName.contains("mail")) {
                    hasClient = true;
                    break;
                }
            }
            return hasClient;
        }
    }

    public static class QzoneTarget extends ListItem2 {

        private View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (content.callback != null) {
                    content.callback.onShared(itemKey);
                }
                if (content.text.contains(content.downloadUrl)) {
                    content.text = "" + content.text;
                }
                // The package name and text go to ListItem2.shareToPackage, which performs the
                // launch.
                ListItem2.shareToPackage(context, "com.qzone", content.text);  // send directly to the app
            }
        };

        public QzoneTarget(Context context) {
            super(context, "qzone", R.string.common_content_qzone, R.drawable.invite_icon_qzone);
            onClickListener = clickListener;
            // Available only when the map from getInstalledApps has this package name as a key.
            available = getInstalledApps(context).containsKey("com.qzone");
        }
    }

    public static class QqTarget extends ListItem2 {

        private View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (content.callback != null) {
                    content.callback.onShared(itemKey);
                }
                if (content.text.contains(content.downloadUrl)) {
                    content.text = "" + content.text;
                }
                ListItem2.shareToPackage(context, "com.tencent.mobileqq", content.text);  // send directly to the app
            }
        };

        public QqTarget(Context context) {
            super(context, "qq", R.string.common_content_qq_caps, R.drawable.invite_icon_qq);
            onClickListener = clickListener;
            // Same installed-package test as QzoneTarget, for the QQ package.
            available = getInstalledApps(context).containsKey("com.tencent.mobileqq");
        }
    }
}
