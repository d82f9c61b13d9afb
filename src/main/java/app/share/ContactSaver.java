package app.share;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores contacts read from the address book: address book entries go to the
 * {@link ContactManager} table; all are sent to the server (ApiFacade.uploadAddressBook), which
 * files the users it answers in the {@link TaskRegistry} and whose statuses the entries take.
 */
public final class ContactSaver {
    private ContactSaver() {
    }

    public static void save(List<?> contacts) {
        if (contacts == null) {
            return;
        }
        final ArrayList<UserWithStatus> items = new ArrayList<>();
        for (Object contact : contacts) {
            if (contact instanceof AddressBookEntry) {
                ContactManager.getInstance().add((AddressBookEntry) contact);
            }
            if (contact instanceof UserWithStatus) {
                items.add((UserWithStatus) contact);
            }
        }
        ApiFacade.uploadAddressBook(items, new Callback<List<UserWithStatus>>() {
            @Override
            public void onResult(List<UserWithStatus> results) {
                // The server answers one item per contact sent, in the same order.
                for (int i = 0; i < results.size() && i < items.size(); i++) {
                    if (items.get(i) instanceof AddressBookEntry) {
                        AddressBookEntry entry = (AddressBookEntry) items.get(i);
                        entry.status = results.get(i).status;
                        entry.uuid = results.get(i).uuid;
                        entry.setNickname(results.get(i).getNickname());
                        ContactManager.getInstance().add(entry);
                    }
                }
            }

            @Override
            public void onError(int code, int message) {
            }
        });
    }
}
