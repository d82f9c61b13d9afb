/*
 * Glide model loader that turns a MediaItem2 of any type except music or photo into a Bitmap.
 * buildLoadData keys each load by item type and identifier and gives the work to a ContentFetcher.
 * The fetcher first asks the repository's ContentSource for a bitmap and falls back to a generated
 * thumbnail. Results go back only through the Glide data callback.
 */
package app.share;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

public class ContentModelLoader implements ModelLoader<MediaItem2, Bitmap> {
	public static class Factory implements ModelLoaderFactory<MediaItem2, Bitmap> {

		@Override
		public ModelLoader<MediaItem2, Bitmap> build(MultiModelLoaderFactory multiFactory) {
			return new ContentModelLoader();
		}

		@Override
		public void teardown() {

		}
	}

	public ContentModelLoader() {
	}

	@Override
	public boolean handles(MediaItem2 item) {
		// music and photo items are loaded elsewhere
		return (item.getType() != MediaType.MUSIC && item.getType() != MediaType.PHOTO);
	}

	@Override
	public LoadData<Bitmap> buildLoadData(MediaItem2 model, int width, int height, Options options) {
		// The ContentSource is read from the DataRepository singleton each time a load is built,
		// so each fetcher uses whichever source is current at that moment.
		ContentFetcher cFetcher = new ContentFetcher(DataRepository.getInstance().getContentSource(), model, width, height);
		return new LoadData<>(new ObjectKey(getModelKey(model)), cFetcher);
	}

	public String getModelKey(MediaItem2 item) {
		// The key is the type name, a bar, then the identifier: type X with identifier 42 gives
		// "X|42". Two items with the same type and identifier share one cache entry.
		return item.getType().toString() + "|" + item.getIdentifier();
	}

	public class ContentFetcher implements DataFetcher<Bitmap> {
		private ContentSource contentLoader;
		private MediaItem2 item;

		public ContentFetcher(ContentSource contentLoader, MediaItem2 item, int width, int height) {
			super();
			this.contentLoader = contentLoader;
			this.item = item;
		}

		@Override
		public void loadData(Priority priority, DataFetcher.DataCallback<? super Bitmap> callback) {
			Bitmap bmp = null;
			try {
				// Any exception from the content source is swallowed and treated like a null
				// result, so the thumbnail fallback still runs.
				bmp = contentLoader.loadBitmap(item);
			} catch (Exception e) {}

			if (bmp == null) {
				try {
					bmp = MediaThumbnailUtils.loadThumbnail(AppContext.get(), item);
				} catch (LoadException e) {
					// A LoadException from the thumbnail helper ends the load at once and reports
					// that exception.
					callback.onLoadFailed(e);
					return;
				}
			}

			if (bmp != null) {
				callback.onDataReady(bmp);

				return;
			}

			// Reached only when the source and the thumbnail helper both returned null without
			// throwing.
			callback.onLoadFailed(new Exception("ContentLoader failed"));
		}

		@Override
		public void cleanup() {

		}

		@Override
		public void cancel() {

		}

		@Override
		public Class<Bitmap> getDataClass() {
			return Bitmap.class;
		}

		@Override
		public DataSource getDataSource() {
			return DataSource.LOCAL;
		}
	}
}
