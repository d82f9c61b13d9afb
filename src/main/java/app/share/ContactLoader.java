package app.share;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the phone numbers of the device's address book, one entry per distinct number, each with
 * the contact's name and the account's country code.
 */
public final class ContactLoader {
    private static final String[] PROJECTION = {
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER};

    private ContactLoader() {
    }

    /** The contacts as address book entries (not yet matched: status 0). */
    public static ArrayList<AddressBookEntry> load(ContentResolver resolver, String countryCode) {
        ArrayList<AddressBookEntry> result = new ArrayList<AddressBookEntry>();
        for (Map.Entry<String, String> contact : readNumbers(resolver).entrySet()) {
            AddressBookEntry entry = new AddressBookEntry();
            entry.phoneNumber = contact.getKey();
            entry.mobile = contact.getKey();
            entry.setRemark(contact.getValue());
            entry.countryCode = countryCode;
            result.add(entry);
        }
        return result;
    }

    /** The contacts as users to invite. */
    public static ArrayList<UserWithStatus> loadContacts(ContentResolver resolver, String countryCode) {
        ArrayList<UserWithStatus> result = new ArrayList<UserWithStatus>();
        for (Map.Entry<String, String> contact : readNumbers(resolver).entrySet()) {
            UserWithStatus user = new UserWithStatus();
            user.mobile = contact.getKey();
            user.setNickname(contact.getValue());
            user.countryCode = countryCode;
            result.add(user);
        }
        return result;
    }

    /** Number (spaces, dashes and brackets removed) to contact name, in address book order. */
    private static Map<String, String> readNumbers(ContentResolver resolver) {
        Map<String, String> numbers = new LinkedHashMap<String, String>();
        Cursor cursor = null;
        try {
            cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION,
                    null, null, null);
            if (cursor == null) {
                return numbers;
            }
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String number = normalize(cursor.getString(1));
                if (!TextUtils.isEmpty(number) && !numbers.containsKey(number)) {
                    numbers.put(number, name);
                }
            }
        } catch (RuntimeException e) {
            // A missing contacts permission or provider leaves the list as read so far.
            Logger.w("ContactLoader", "read contacts failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return numbers;
    }

    private static String normalize(String number) {
        if (number == null) {
            return null;
        }
        return number.replaceAll("[\\s\\-()]", "");
    }
}
