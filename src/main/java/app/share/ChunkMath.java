/*
 * Chunk count and chunk lengths for a file split into fixed-size chunks.
 */
package app.share;

public final class ChunkMath {
	public static final int chunkCount(long fileSize, long chunkSize) {
		return (int) ((fileSize % chunkSize == 0) ? fileSize / chunkSize
				: fileSize / chunkSize + 1);
	}

	public static final long chunkLength(long filesize, long chunkSize,
			int chunkIndex) {
		int last = ChunkMath.chunkCount(filesize, chunkSize) - 1;
		// Only the last chunk can be shorter: 10 bytes in chunks of 4 give 3 chunks, and index 2
		// is 10 - 4*2 = 2 bytes.
		return (chunkIndex == last) ? filesize - chunkSize * last : chunkSize;
	}

}
