package app.share;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Users an account still has to follow (follows that could not be sent yet), kept per account in
 * the "follow_tasks" preferences as a comma-separated list of uuids.
 */
public final class FollowTaskStore {
    private FollowTaskStore() {
    }

    private static PrefStore store() {
        return new PrefStore(AppContext.get(), "follow_tasks");
    }

    public static synchronized List<Long> listFollowTasks(long uid) {
        List<Long> tasks = new ArrayList<Long>();
        String value = store().getString(String.valueOf(uid), "");
        if (TextUtils.isEmpty(value)) {
            return tasks;
        }
        for (String part : value.split(",")) {
            try {
                tasks.add(Long.parseLong(part.trim()));
            } catch (NumberFormatException ignored) {
                // A damaged entry is skipped.
            }
        }
        return tasks;
    }

    public static synchronized void removeFollowTask(long uid, long userId) {
        List<Long> tasks = listFollowTasks(uid);
        tasks.remove(Long.valueOf(userId));
        store().putString(String.valueOf(uid), TextUtils.join(",", tasks));
    }
}
