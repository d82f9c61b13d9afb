/*
 * Opens the device's SMS composer addressed to a phone number with the message body prefilled.
 */
package app.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

public class SmsSender {

    public static void sendSms(Activity activity, String phone, String body) {
        // A number that fails the global-number check opens nothing and gives no feedback.
        if (!PhoneNumberUtils.isGlobalPhoneNumber(phone)) {
            return;
        }

        Uri smsToUri = Uri.parse("smsto:" + phone);
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        sendIntent.putExtra("sms_body", body);

        activity.startActivity(sendIntent);
    }
}
