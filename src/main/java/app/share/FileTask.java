package app.share;

/**
 * Transfers a whole file, so bytesTotal is the full file length.
 */
public class FileTask extends TransferTask2 {
	public boolean isDownload;
	public FileEntry file;
	public String remoteUrl;
	public long lastModified;

	public FileTask(boolean isDownload, FileEntry file, String remoteUrl, long lastModified) {
		super(file.getLength());
		this.isDownload = isDownload;
		this.file = file;
		this.remoteUrl = remoteUrl;
		this.lastModified = lastModified;
	}

	@Override
	public String toString(){
		return super.toString() + ", isDownload = " + isDownload + ", fileSize = " + file.getLength()
				+ ", localPath = " + file.getPath() + ", remoteUrl = " + remoteUrl;
	}
}
