/*
 * Wraps the platform MediaMetadataRetriever behind MetadataSource and shrinks any returned artwork
 * or video frame to fit a size limit. The platform object is created only on API level 10 or
 * higher. Below that level, every method returns null or does nothing.
 */
package app.share;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import java.io.IOException;

@TargetApi(10)
public class MetadataRetriever implements MetadataSource {
	private MediaMetadataRetriever retriever;

	public MetadataRetriever() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			this.retriever = new MediaMetadataRetriever();
		}
	}

	@Override
	public void setDataSource(String path) {
		if (retriever == null) {
			return;
		}

		retriever.setDataSource(path);
	}

	@Override
	public String extractMetadata (int key) {
		if (retriever == null) {
			return null;
		}

		return retriever.extractMetadata(key);
	}

	@Override
	public Bitmap getThumbnail(int maxWidth, int maxHeight) {
		if (retriever == null) {
			return null;
		}

		// Embedded artwork arrives as encoded image bytes, which are decoded before scaling. If
		// there is no embedded picture, the result is null.
		final byte[] raw = retriever.getEmbeddedPicture();
		if (raw == null) {
			return null;
		} else {
			return scaleBitmap(BitmapFactory.decodeByteArray(raw, 0, raw.length), maxWidth, maxHeight);
		}
	}
	
	@Override
	public Bitmap getFrameAtTime(long time, int maxWidth, int maxHeight) {
		if (retriever == null) {
			return null;
		}

		return scaleBitmap(retriever.getFrameAtTime(time), maxWidth, maxHeight);
	}

	@Override
	public void release() throws IOException {
		if (retriever == null) {
			return;
		}

		retriever.release();
	}

	private Bitmap scaleBitmap(Bitmap src, int maxWidth, int maxHeight) {
		if (src == null) {
			return null;
		}

		final int w = src.getWidth();
		final int h = src.getHeight();
		// Bitmaps already inside both limits are returned unchanged, so small images are never
		// enlarged.
		if (w <= maxWidth && h <= maxHeight) {
			return src;
		}

		// Using the smaller ratio keeps the aspect ratio and fits both limits. For example,
		// 1000x500 into 200x200 gives min(0.2, 0.4) = 0.2, which yields 200x100.
		final float scale = Math.min(1.0f * maxWidth / w, 1.0f * maxHeight / h);
		return Bitmap.createScaledBitmap(src, Math.round(scale * w), Math.round(scale * h), true);
	}
}
