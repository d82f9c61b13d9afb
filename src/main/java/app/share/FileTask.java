package app.share;

/**
 * Transfers a whole file, so bytesTotal is the full file length.
 */
public class FileTask extends TransferTask2 {
	public boolean isDownload;
	public FileEntry file;
	public String remoteUrl;
	public long lastModified;
	/** The folder of the partial file and its chunk record while a download runs. */
	public String tempDir = AppState.getTempDirectory().getPath();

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
