/*
 * Model for a folder listing: the folder's id, file count, total size, view count, owning post and
 * favorite ids, and the file entries it contains, on top of the shared media fields.
 */
package app.share;

import java.util.ArrayList;
import java.util.List;

public class FolderItem extends MediaItemBase {
	public FolderItem(List<FileEntry> files, long folderId, int fileCount,
			long totalSize, long viewCount, boolean isVirtual, long postId,
			long favoriteId, String name, long timeStamp, int type,
			String sender, long senderId, int contentType, String titleName) {
		super();
		this.name = name;
		this.timeStamp = timeStamp;
		this.type = type;
		this.sender = sender;

		this.folderId = folderId;
		this.fileCount = fileCount;
		this.totalSize = totalSize;
		this.viewCount = viewCount;
		this.isVirtual = isVirtual;
		this.favoriteId = favoriteId;
		this.postId = postId;
		// The entries are copied into this item's own list, so later changes to the caller's list
		// don't show here; a null list throws.
		this.files.addAll(files);
		this.senderId = senderId;
		this.contentType = contentType;
		this.titleName = titleName;
	}

	@JsonKey(value = "content_type")
	public int contentType;

	@JsonKey(value = "view_count")
	public long viewCount;

	@JsonKey(value = "favorite_id")
	public long favoriteId;

	@JsonKey(value = "title_name")
	public String titleName;

	@JsonKey(value = "post_id")
	public long postId;

	/**
	 * Not set by the constructor, so it stays null unless assigned after construction.
	 */
	@JsonKey(value = "cover_url")
	public String coverUrl;

	@JsonKey(value = "is_virtual")
	public boolean isVirtual;

	@JsonKey(value = "id")
	public long folderId;

	@JsonKey(value = "file_count")
	public int fileCount;

	@JsonKey(value = "file_info")
	public List<FileEntry> files = new ArrayList<FileEntry>();

	@JsonKey(value = "total_size")
	public long totalSize; // 文件夹所有文件的总大小

}
