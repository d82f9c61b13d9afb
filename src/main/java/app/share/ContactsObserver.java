/*
 * Watches the device contacts provider and, on each change, reloads the contacts in a background
 * task and saves only the ones not already held. register() has to run before any change is
 * reported. It checks the contacts permission, then creates one observer and attaches it to the
 * contacts URI; a flag makes repeated calls attach only once. unregister() detaches that observer
 * and clears the flag, so a later register() can attach again.
 */
package app.share;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

public class ContactsObserver {
    private Activity activity;
    private boolean registered;
    private ContentResolver resolver;
    private ContactChangeObserver observer;

    public ContactsObserver(Activity activity) {
        this.activity = activity;
    }

    public class ContactChangeObserver extends ContentObserver {
        public ContactChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            Logger.debug("ContactsObserverHelper", "------------- onChange -------------");
            TaskRunner.NamedTask task = new TaskRunner.NamedTask("contacts") {

                private List<UserWithStatus> existing;
                private ArrayList<UserWithStatus> loaded;

                @Override
                public void execute() {
                    existing = TaskRegistry.getInstance().getAll();
                    loaded = ContactLoader.loadContacts(activity.getContentResolver(), AccountManager
                            .getInstance().getAccount().countryCode);
                    // removeAll compares with UserWithStatus.equals, so only loaded contacts that
                    // have no equal entry in existing are passed on to save.
                    loaded.removeAll(existing);
                    ContactSaver.save(loaded);
                }
            };

            TaskRunner.execute(task);
        }
    }

    public void register() {
        if (PermissionManager.getInstance().hasPermission(activity, PermissionManager.CONTACTS_PERMISSIONS)) {
            // 使用registered变量确保重复执行register时，只注册一次
            if (!registered) {
                registered = true;
                // new Handler() binds to the looper of the thread that calls register, so onChange
                // is delivered on that thread.
                observer = new ContactChangeObserver(new Handler());
                resolver = activity.getContentResolver();
                Uri contactUri = ContactsContract.Contacts.CONTENT_URI;
                // Passing true also reports changes to URIs below the contacts URI, not only to
                // the URI itself.
                resolver.registerContentObserver(contactUri, true, observer);
                Logger.debug("ContactsObserverHelper", "------------- registerObserver -------------");
            }
        }
    }

    /**
     * Does nothing unless register() has attached an observer, because resolver and observer are
     * only assigned there.
     */
    public void unregister() {
        if (resolver != null && observer != null) {
            resolver.unregisterContentObserver(observer);
            registered = false;
        }
    }
}
