/*
 * Supplies Glide with raw image bytes for local PHOTO and MUSIC items: a photo's file is opened as
 * a stream, and a music file's embedded picture is read into memory. buildLoadData pairs a cache
 * key of type and identifier with a StreamFetcher, whose loadData opens the stream and reports it
 * or the failure to the callback. cleanup then closes the stream the fetcher kept.
 */
package app.share;

import android.media.MediaMetadataRetriever;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

/**
 * Image data of local photo and music items as a stream, for Glide to decode: a photo's own file,
 * and the album art embedded in a music file. Other types go through ContentModelLoader.
 */
public class MediaStreamLoader implements ModelLoader<MediaItem2, InputStream> {
	public static class Factory implements ModelLoaderFactory<MediaItem2, InputStream> {

		@Override
		public ModelLoader<MediaItem2, InputStream> build(MultiModelLoaderFactory multiFactory) {
			return new MediaStreamLoader();
		}

		@Override
		public void teardown() {

		}
	}

	/**
	 * Only these two types are taken; Glide hands other items to other registered loaders.
	 */
	@Override
	public boolean handles(MediaItem2 item) {
		return item.getType() == MediaType.MUSIC || item.getType() == MediaType.PHOTO;
	}

	@Override
	public LoadData<InputStream> buildLoadData(MediaItem2 model, int width, int height, Options options) {
		// Same key form as ContentModelLoader, e.g. "PHOTO|42".
		return new LoadData<>(new ObjectKey(model.getType().toString() + "|" + model.getIdentifier()),
				new StreamFetcher(model));
	}

	/**
	 * Keeps the opened stream in a field so cleanup can close it after Glide has decoded it.
	 */
	static class StreamFetcher implements DataFetcher<InputStream> {
		private final MediaItem2 item;
		private InputStream stream;

		StreamFetcher(MediaItem2 item) {
			this.item = item;
		}

		@Override
		public void loadData(Priority priority, DataFetcher.DataCallback<? super InputStream> callback) {
			try {
				// Any non-photo item reaching here is music, as handles admits no other type.
				if (item.getType() == MediaType.PHOTO) {
					stream = new FileInputStream(item.getPath());
				} else {
					stream = new ByteArrayInputStream(readAlbumArt(item.getPath()));
				}
				callback.onDataReady(stream);
			} catch (Exception e) {
				callback.onLoadFailed(e);
			}
		}

		/**
		 * Throws IOException when the file has no embedded picture; the retriever is released in
		 * finally either way, and an error from release is swallowed so it cannot replace the
		 * result or the first exception.
		 */
		private static byte[] readAlbumArt(String path) throws IOException {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(path);
				byte[] data = retriever.getEmbeddedPicture();
				if (data == null) {
					throw new IOException("no album art in " + path);
				}
				return data;
			} finally {
				try {
					retriever.release();
				} catch (Exception e) {
					// ignore
				}
			}
		}

		@Override
		public void cleanup() {
			StringUtils.closeQuietly(stream);
		}

		/**
		 * Nothing to stop: loadData does all its work within its own call.
		 */
		@Override
		public void cancel() {

		}

		@Override
		public Class<InputStream> getDataClass() {
			return InputStream.class;
		}

		@Override
		public DataSource getDataSource() {
			return DataSource.LOCAL;
		}
	}
}
