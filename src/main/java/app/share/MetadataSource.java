/*
 * A media metadata reader that is pointed at a file path, returns text fields and size-limited
 * images, and is then released.
 */
package app.share;

import android.graphics.Bitmap;

import java.io.IOException;

public interface MetadataSource {
	public void setDataSource(String path);

	public String extractMetadata(int key);

	public Bitmap getThumbnail(int maxWidth, int maxHeight);

	public Bitmap getFrameAtTime(long time, int maxWidth, int maxHeight);

	public void release() throws IOException;
}
