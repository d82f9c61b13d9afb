/*
 * Keeps address book entries in memory, keyed by phone number, and writes every change through to
 * an AddressBookDao on the shared message database. The first getInstance creates the instance and
 * loads all stored rows into the map. release drops the store and clears the map, so the next
 * getInstance reloads from the database. Reads come from the map and are sorted by display name
 * through NameComparator.
 */
package app.share;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContactManager {

    private ContactManager() {
    }

    public static synchronized ContactManager getInstance() {
        if (instance == null) {
            instance = new ContactManager();
            instance.load();
        }
        return instance;
    }

    public static synchronized void release() {
        if (instance == null)
            return;
        instance.unload();
        instance = null;
    }

    /**
     * Null is ignored. The map entry for the phone number is replaced, and the store row is
     * updated if one exists for that phone, otherwise inserted, so repeated adds for one number
     * leave a single row.
     */
    public synchronized void add(AddressBookEntry task) {
        if (task == null) {
            return;
        }
        tasks.put(task.phoneNumber, task);
        if (store.existsByPhone(task.phoneNumber)) {
            store.update2(task);
        } else {
            store.insert2(task);
        }
    }

    /**
     * Acts only on an entry already in the map, so a number that was never added or loaded is
     * ignored. It sets status 3 and writes it back only if the store still holds a row for that
     * phone.
     */
    public synchronized void cancel(String phone) {
        if (phone == null) {
            return;
        }
        AddressBookEntry task = tasks.get(phone);
        if (task == null) {
            return;
        }
        task.status = 3;
        tasks.put(task.phoneNumber, task);
        if (store.existsByPhone(task.phoneNumber)) {
            store.update2(task);
        }
    }

    /**
     * Looks the entry up in the store by uuid rather than in the map, then sets status 4 and
     * refreshes both the map and the row; an unknown uuid does nothing.
     */
    public synchronized void markFinished(long uuid) {
        AddressBookEntry task = store.getByUuid(uuid);
        if (task == null) {
            return;
        }
        task.status = 4;
        tasks.put(task.phoneNumber, task);
        store.update2(task);
    }

    private void load() {
        store = new AddressBookDao(MessageDatabase.getInstance(AppContext.getInstance()));
        for (AddressBookEntry task : store.getAll()) {
            tasks.put(task.phoneNumber, task);
        }
    }

    private void unload() {
        store = null;
        tasks.clear();
    }

    /**
     * Returns a new list, so sorting or editing the result never changes the map.
     */
    public synchronized List<AddressBookEntry> getAll() {
        List<AddressBookEntry> result = new ArrayList<>(tasks.values());
        Collections.sort(result, comparator);
        return result;
    }

    /**
     * Sorts the caller's list in place with the same name order that getAll uses.
     */
    public void sort(List<AddressBookEntry> contacts) {
        Collections.sort(contacts, comparator);
    }

    public static class NameComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareNames((AddressBookEntry) lhs, (AddressBookEntry) rhs);
        }

        /**
         * Each side uses its primary name, or its fallback name when the primary is empty, or an
         * empty string when both are empty. For example, primary "" and fallback "B" compares as
         * "B". ContactIndexUtils.compareIndex decides the final order.
         */
        public int compareNames(AddressBookEntry a, AddressBookEntry b) {
            String left = TextUtils.isEmpty(a.getPrimaryName()) ?
                    (TextUtils.isEmpty(a.getFallbackName()) ? "" : a.getFallbackName())
                    : a.getPrimaryName();
            String right = TextUtils.isEmpty(b.getPrimaryName()) ?
                    (TextUtils.isEmpty(b.getFallbackName()) ? "" : b.getFallbackName())
                    : b.getPrimaryName();
            return ContactIndexUtils.compareIndex(left, right);
        }
    }

    private NameComparator comparator = new NameComparator();

    private AddressBookDao store;
    private final Map<String, AddressBookEntry> tasks = new ConcurrentHashMap<>();

    private static ContactManager instance;
}
