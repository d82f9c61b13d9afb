package app.share;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in account's registered contacts found through its address book, until they are
 * dealt with: add puts (or updates) a user, cancel drops one by uuid or phone number, and
 * markFinished sets status 4 on one, the same status ContactManager gives a finished entry. The
 * registry is per account: release drops it on an account switch.
 */
public final class TaskRegistry {

    private static TaskRegistry instance;
    private final Map<String, UserWithStatus> users = new LinkedHashMap<>();

    private TaskRegistry() {
    }

    public static synchronized TaskRegistry getInstance() {
        if (instance == null) {
            instance = new TaskRegistry();
        }
        return instance;
    }

    public static synchronized void release() {
        instance = null;
    }

    private static String key(UserWithStatus user) {
        return TextUtils.isEmpty(user.mobile) ? "uuid:" + user.uuid : user.mobile;
    }

    public synchronized void add(UserWithStatus user) {
        if (user != null) {
            users.put(key(user), user);
        }
    }

    public synchronized void cancel(long uuid) {
        Iterator<UserWithStatus> it = users.values().iterator();
        while (it.hasNext()) {
            if (it.next().uuid == uuid) {
                it.remove();
            }
        }
    }

    public synchronized void cancel(String mobile) {
        if (mobile == null) {
            return;
        }
        Iterator<UserWithStatus> it = users.values().iterator();
        while (it.hasNext()) {
            if (TextUtils.equals(it.next().mobile, mobile)) {
                it.remove();
            }
        }
    }

    public synchronized void markFinished(long uuid) {
        for (UserWithStatus user : users.values()) {
            if (user.uuid == uuid) {
                user.status = 4;
            }
        }
    }

    /** A copy, so callers may change the list. */
    public synchronized List<UserWithStatus> getAll() {
        return new ArrayList<>(users.values());
    }
}
