/*
 * Keeps tasks that wait on the same content, keyed by md5 and size, in a map stored in AppContext,
 * and starts them all when that content is announced.
 */
package app.share;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PendingChunkedTasks {

	public static void notifyPending(String md5, long size) {
		// The key is the md5 text followed by the size in decimal, e.g. "ab" and 12 give "ab12".
		String key = md5 + size;
		Map<String, List<AbstractTask>> keys = (Map<String, List<AbstractTask>>)
				AppContext.get("fts.PendingChunkedTransTasks");
		if (keys == null) return;

		List<AbstractTask> v = keys.get(key);
		// The entry is removed before starting, so each added task is started once per notify; a
		// later notify for the same key finds nothing.
		keys.remove(key);
		if (v != null) {
			for (AbstractTask t : v)
				t.doStart();
		}
	}

	public static void addPending(String md5, long size, AbstractTask task) {
		String key = md5 + size;
		Map<String, List<AbstractTask>> keys = (Map<String, List<AbstractTask>>)
				AppContext.get("fts.PendingChunkedTransTasks");
		if (keys == null) {
			keys = new LinkedHashMap<>();
			AppContext.put("fts.PendingChunkedTransTasks", keys);
		}

		List<AbstractTask> v = keys.get(key);
		if (v == null) {
			v = new LinkedList<>();
			keys.put(key, v);
		}
		v.add(task);
	}

}
