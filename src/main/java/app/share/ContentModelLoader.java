package app.share;

import android.graphics.Bitmap;

import app.share.aca;
import app.share.acb;
import app.share.ace;
import app.share.agx;
import app.share.xt;
import app.share.yg;
import app.share.yq;
import app.share.yx;

public class ContentModelLoader implements aca<MediaItem2, Bitmap> {
	public static class Factory implements acb<MediaItem2, Bitmap> {

		@Override
		public aca<MediaItem2, Bitmap> a(ace multiFactory) {
			return new ContentModelLoader();
		}

		@Override
		public void a() {

		}
	}

	public ContentModelLoader() {
	}

	/**
	 * Only items of neither MUSIC nor PHOTO type are handled by this loader.
	 */
	@Override
	public boolean a(MediaItem2 item) {
		// music and photo items are loaded elsewhere
		return (item.getType() != MediaType.MUSIC && item.getType() != MediaType.PHOTO);
	}

	@Override
	public aca.a<Bitmap> a(MediaItem2 model, int width, int height, yq options) {
		ContentFetcher cFetcher = new ContentFetcher(DataRepository.getInstance().getContentSource(), model, width, height);
		return new aca.a<>(new agx(getModelKey(model)), cFetcher);
	}

	/**
	 * Cache key as type name plus identifier, e.g. type VIDEO and identifier 42 give "VIDEO|42".
	 * Two items with the same pair share a cache entry.
	 */
	public String getModelKey(MediaItem2 item) {
		return item.getType().toString() + "|" + item.getIdentifier();
	}

	public class ContentFetcher implements yx<Bitmap> {
		private ContentSource contentLoader;
		private MediaItem2 item;

		public ContentFetcher(ContentSource contentLoader, MediaItem2 item, int width, int height) {
			super();
			this.contentLoader = contentLoader;
			this.item = item;
		}

		@Override
		public void a(xt priority, yx.a<? super Bitmap> callback) {
			Bitmap bmp = null;
			try {
				bmp = contentLoader.loadBitmap(item);
			} catch (Exception e) {}

			if (bmp == null) {
				try {
					bmp = MediaThumbnailUtils.loadThumbnail(AppContext.get(), item);
				} catch (ContentLoadException e) {
					callback.a(e);
				}
			}

			// Success is reported only with a bitmap. A null result from both sources is reported
			// as a failure.
			if (bmp != null) {
				callback.a(bmp);

				return;
			}

			callback.a(new Exception("ContentLoader failed"));
		}

		@Override
		public void b() {

		}

		@Override
		public void c() {

		}

		@Override
		public Class<Bitmap> a() {
			return Bitmap.class;
		}

		@Override
		public yg d() {
			// Results are reported as locally sourced.
			return yg.LOCAL;
		}
	}
}
