/*
 * A byte range of a ChunkFile, its start offset and length, handled by one chunk worker.
 */
package app.share;

public final class FileChunk {
	public ChunkFile file;
	public long offset;
	public long length;

	public FileChunk(ChunkFile file, long offset, long length) {
		this.file = file;
		this.offset = offset;
		this.length = length;
	}
}
