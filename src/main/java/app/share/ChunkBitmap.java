/*
 * Tracks which chunks of a file have finished transferring, one byte per chunk, with SET_FLAG for
 * done and UNSET_FLAG for not. The chunk count comes from ChunkMath, and setCount is kept equal to
 * the number of set bytes by recounting after each change or load. The byte array can be saved to
 * and loaded from a file so that a transfer can resume. getDownloadedBytes turns the set chunks
 * back into a byte total, giving the last chunk its shorter length.
 */
package app.share;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * The transfer status bitmap structure
 */
public final class ChunkBitmap {
	public static byte SET_FLAG = 0X01;
	public static byte UNSET_FLAG = 0X00;
	long totalSize;
	long chunkSize;
	byte[] bitmap;
	int setCount;

	public ChunkBitmap(long totalSize, long chunkSize) {
		this.totalSize = totalSize;
		this.chunkSize = chunkSize;

		// One byte per chunk, all starting unset; e.g. totalSize 10 and chunkSize 4 give 3 bytes.
		bitmap = new byte[ChunkMath.chunkCount(totalSize, chunkSize)];
		setCount = 0;
	}

	public byte[] getBitmap() {
		return bitmap;
	}

	public int getBitmapLength() {
		return bitmap.length;
	}

	public int getSetCount() {
		return setCount;
	}

	public int getRemainingCount() {
		return bitmap.length - setCount;
	}

	public boolean isComplete() {
		// Using >= means a zero-chunk bitmap counts as complete from the start.
		return setCount >= bitmap.length;
	}

	public long getDownloadedBytes() {
		return sumChunkBytes(totalSize, chunkSize, bitmap);
	}

	public void setChunk(int index, boolean finished) {
		Preconditions.checkIndex(index, 0, bitmap.length);
		byte o = bitmap[index];
		bitmap[index] = finished ? SET_FLAG : UNSET_FLAG;
		// The whole array is recounted only when the flag actually changed, so setting a chunk
		// twice leaves setCount as it was.
		if (o != bitmap[index])
			setCount = countSetChunks(bitmap);
	}

	public boolean isChunkSet(int index) {
		Preconditions.checkIndex(index, 0, bitmap.length);
		return bitmap[index] == SET_FLAG;
	}

	public void deleteFile(String path) {
		// Delete the bitmap file
		File b = new File(path);
		b.delete();
	}

	public boolean saveTo(String path) {
		// A zero-length bitmap is not written and reports false.
		if (bitmap == null || bitmap.length <= 0)
			return false;
		return writeBytes(bitmap, path);
	}

	public boolean loadFrom(String path) {
		boolean succ = readBytes(path, bitmap);
		// On failure the array is left as it was, so the count is not recomputed.
		if (succ) {
			setCount = countSetChunks(bitmap);
		}
		return succ;
	}

	// Helper
	private static boolean writeBytes(byte[] status, String path) {
		try {
			File f = new File(path);
			// An existing file is removed first so the write starts from empty.
			if (f.exists()) {
				f.delete();
			}
			CacheFile.get(path);
			f.setWritable(true);
			FileOutputStream fos = new FileOutputStream(f);
			try {
				fos.write(status);
				fos.flush();
			} finally {
				fos.close();
			}
			return true;
		} catch (FileNotFoundException e) {
			Preconditions.fail("File not found, this is impossible.");
		} catch (IOException e) {
			Preconditions.fail("File write error.");
		}
		return false;
	}

	/**
	 * Read bytes from the target file
	 * If the source is shorter than the destination, the rest
	 * of the destination will be filled with 0X00
	 */
	private static boolean readBytes(String path, byte[] target) {
		byte[] ret = new byte[target.length];
		File tf = new File(path);
		Arrays.fill(ret, UNSET_FLAG);
		if (!tf.exists())
			return false;
		FileInputStream fis;
		try {
			fis = new FileInputStream(tf);
		} catch (FileNotFoundException e1) {
			return false;
		}
		ByteArrayOutputStream byteBuff = new ByteArrayOutputStream();
		byte[] buff = new byte[target.length];
		int len;
		try {
			// Reads the whole file, however long; only the first target.length bytes are copied
			// below, and a short file leaves the tail unset.
			while ((len = fis.read(buff)) != -1) {
				byteBuff.write(buff, 0, len);
			}
		} catch (IOException e) {
			return false;
		} finally {
			try {
				fis.close();
			} catch (IOException e) {
			}
		}
		final byte[] arr = byteBuff.toByteArray();
		int copied = Math.min(arr.length, target.length);
		System.arraycopy(arr, 0, target, 0, copied);
		Arrays.fill(target, copied, target.length, UNSET_FLAG);
		return true;
	}

	private static int countSetChunks(byte[] bitmap) {
		int r = 0;
		for (byte b : bitmap)
			if (b == SET_FLAG)
				r++;
		return r;
	}

	private static long sumChunkBytes(long filesize, long chunksize,
			byte[] bitmap) {
		int c = ChunkMath.chunkCount(filesize, chunksize);
		long r = 0;
		// Every chunk but the last counts as a full chunkSize; e.g. totalSize 10, chunkSize 4 and
		// bitmap set, unset, set give 4 + (10 - 8) = 6.
		for (int i = 0; i < c - 1; i++)
			if (bitmap[i] == SET_FLAG)
				r += chunksize;
		int last = c - 1;
		// last is -1 when there are no chunks, so the guard skips the lookup.
		if (last >= 0 && bitmap[last] == SET_FLAG)
			r += ChunkMath.chunkLength(filesize, chunksize, last);
		return r;

	}
}
