/*
 * Static helpers that send share analytics events to Tracker. Each builds the event path from
 * name, key and category in that order and attaches string attributes in insertion order.
 */
package app.share;

import java.util.LinkedHashMap;

public class ShareTracker {

	/**
	 * Reports a view event; a null portal, type or id becomes an empty string, so all three
	 * attributes are always present.
	 */
	public static void logEvent(String name, String key, String category, String portal, String type, String id) {
		LinkedHashMap<String, String> map = new LinkedHashMap<>();
		map.put("portal", portal == null ? "" : portal);
		map.put("type", type == null ? "" : type);
		map.put("who", id == null ? "" : id);
		Tracker.showVe(PathBuilder.createFrom(name).append(key).append(category).build(), null,
				map);
	}

	/**
	 * Same attributes and path as logEvent, but sent as a click event.
	 */
	public static void logEventDeferred(String name, String key, String category, String portal, String type,
			String id) {
		LinkedHashMap<String, String> map = new LinkedHashMap<>();
		map.put("portal", portal == null ? "" : portal);
		map.put("type", type == null ? "" : type);
		map.put("who", id == null ? "" : id);
		Tracker.clickVe(PathBuilder.createFrom(name).append(key).append(category).build(),
				null, map);
	}

	/**
	 * A click event that carries only the type attribute.
	 */
	public static void logTypedEvent(String name, String key, String category, String type) {
		LinkedHashMap<String, String> map = new LinkedHashMap<>();
		map.put("type", type == null ? "" : type);
		Tracker.clickVe(PathBuilder.createFrom(name).append(key).append(category).build(),
				null, map);
	}
}
