/*
 * Keeps one ContentProvider per media type in a static map. registerProviders builds all of them
 * over the same source and replaces any earlier entries. It must run before getProvider, which
 * fails through Preconditions when a type has no provider.
 */
package app.share;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class ProviderRegistry {
	private static Map<MediaType, ContentProvider> providers = new HashMap<MediaType, ContentProvider>();

	public static void registerProviders(Context ctx,  ContentSource source) {
		providers.put(MediaType.APP, new AppContentProvider(ctx, source));
		providers.put(MediaType.MUSIC, new MediaProviders.MusicProvider(ctx, source));
		providers.put(MediaType.VIDEO, new MediaProviders.VideoProvider(ctx, source));
		providers.put(MediaType.PHOTO, new MediaProviders.PhotoProvider(ctx, source));
		providers.put(MediaType.FILE, new LocalFileProvider(ctx, source));
		providers.put(MediaType.DOCUMENT, new FileCollector.DocumentScanner(ctx, source));
		providers.put(MediaType.EBOOK, new FileCollector.EbookScanner(ctx, source));
		providers.put(MediaType.ZIP, new FileCollector.ZipScanner(ctx, source));
	}

	public static ContentProvider getProvider(MediaType type) {
		ContentProvider provider = providers.get(type);
		// Throws when registerProviders has not run yet or the type was never registered.
		Preconditions.checkNotNull(provider);

		return provider;
	}
}
