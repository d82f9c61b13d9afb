package app.share;

import java.util.List;

/**
 * Stores contacts read from the address book: address book entries go to the
 * {@link ContactManager} table, users to invite to the {@link TaskRegistry}.
 */
public final class ContactSaver {
    private ContactSaver() {
    }

    public static void save(List<?> contacts) {
        if (contacts == null) {
            return;
        }
        for (Object contact : contacts) {
            if (contact instanceof AddressBookEntry) {
                ContactManager.getInstance().add((AddressBookEntry) contact);
            } else if (contact instanceof UserWithStatus) {
                TaskRegistry.getInstance().add((UserWithStatus) contact);
            }
        }
    }
}
