/*
 * Holds process-wide media state in static fields and fans text messages out to registered
 * listeners. The static initializer registers one listener that forwards each message to Logger.
 * It also makes MetadataRetriever the default metadata class.
 */
package app.share;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class MediaManager {
	public static boolean enabled = true;
	public static boolean initialized;
	public static boolean active;
	public static String dataSourcePath;
	public static String lastError;
	public static String[] supportedTypes;
	public static String[] excludedTypes;
	public static CacheFile player;
	public static Callbacks2.ItemListener itemListener;
	public static Map<MediaType, Integer> counts = new HashMap<MediaType, Integer>();
	public static Set<String> names = new HashSet<String>();
	public final static Map<MediaType, List<Callbacks2.DoneListener>> pending = new HashMap<MediaType, List<Callbacks2.DoneListener>>();

	public final static Vector<Callbacks2.MessageListener> messageListeners = new Vector<Callbacks2.MessageListener>();

	public static Class<? extends MetadataSource> retrieverClass;

	static {
		messageListeners.addElement(new Callbacks2.MessageListener() {
			@Override
			public void onMessage(String message) {
				Logger.log("Media.DEF", message);
			}
		});
		retrieverClass = MetadataRetriever.class;
	}

	/**
	 * Calls the listeners in the order they were added. If one throws, the exception is logged and
	 * the loop goes on to the next, so a failing listener cannot block delivery to the rest.
	 */
	public static void notifyMessage(String message) {
		for (final Callbacks2.MessageListener l : messageListeners) {
			try {
				l.onMessage(message);
			} catch (Exception ex) {
				Logger.log("Media.DEF", ex);
			}
		}
	}
}
