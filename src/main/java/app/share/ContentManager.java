/*
 * Keeps one lazily built, process-wide map of content sources keyed by id, and getInstance fills
 * it with the local source on first use. release clears the map, unregisters the app content
 * provider and empties the content cache, so the next getInstance builds a fresh instance.
 */
package app.share;

import java.util.HashMap;
import java.util.LinkedHashMap;

public final class ContentManager {

	private static ContentManager instance;
	private HashMap<String, ContentSource> sources;

	private ContentManager() {
		this.sources = new LinkedHashMap<String, ContentSource>();
	}

	public static synchronized ContentManager getInstance() {
		if (instance == null) {
			instance = new ContentManager();
			instance.initializeSources();
		}
		return instance;
	}

	public static synchronized void release() {
		if (instance != null) {
			instance.clearSources();
			instance = null;
		}
	}
	
	private void initializeSources() {
		// Guards against registering the provider and local source twice.
		if(sources.size() > 0){
			Logger.info("ContentManager", "initializeSourceMap(): Already initialize source map");
			return;
		}
		
		AppContentProvider.register(AppContext.get());
		LocalContentStore store = new LocalContentStore(AppContext.get());
		LocalSource localSource  = new LocalSource(store);
		store.attachSource(localSource);
		sources.put("local", localSource);
	}
	
	private void clearSources(){
		sources.clear();
		AppContentProvider.unregister(AppContext.get());
		ContentCacheManager.clear();
	}

	
	public ContentSource getLocalSource() {
		return sources.get("local");
	}


	public void removeSource(ContentSource source) {
		// Matches by identity and returns right after removing, so the loop never advances the
		// iterator after the map changes.
		for (String key : sources.keySet()) {
			if (sources.get(key) == source) {
				sources.remove(key);
				return;
			}
		}
	}

	public ContentSource getSource(String id) {
		return sources.get(id);
	}
}
