/*
 * Describes one chunk of a file transfer: its direction, the source file entry, the chunk's byte
 * range, the remote URL and the chunk index.
 */
package app.share;

public class ChunkTask extends TransferTask2 {
	public boolean isDownload;
	public FileEntry file; //chunk的原始文件
	public FileChunk range; //chunk的属性区间
	public String remoteUrl;
	public int chunkIndex;

	public ChunkTask(boolean isDownload, FileEntry file,
			FileChunk range, String remoteUrl, int chunkIndex) {
		// The byte total handed to TransferTask2 is computed by ChunkMath from the file length,
		// its cut size and the index, not read from range.
		super(ChunkMath.chunkLength(file.getLength(), file.getCutSize(), chunkIndex));
		this.isDownload = isDownload;
		this.file = file;
		this.range = range;
		this.remoteUrl = remoteUrl;
		this.chunkIndex = chunkIndex;
	}

	@Override
	public String toString(){
		return super.toString() + ", isDownload = " + isDownload + ", originalFileSize = " + file.getLength() + ", originalFilePath = " + file.getPath()
				+ ", chunkIndex = " + chunkIndex + ", chunkSize = " + range.length
				+ ", chunkOffset = " + range.offset + ", remoteUrl = " + remoteUrl;
	}
}
