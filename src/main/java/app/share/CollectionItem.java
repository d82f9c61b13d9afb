/*
 * Model for one item in a collection, holding either its own file entry or a post whose message
 * carries the file, plus the id of the collection it belongs to.
 */
package app.share;

public class CollectionItem extends MediaItemBase {

	public CollectionItem(long itemId, FileEntry fileInfo, Post post,
			String name, long timeStamp, int type, String sender,
			long senderId, int contentType, long collectionId) {
		super();

		this.timeStamp = timeStamp;
		this.type = type;
		this.sender = sender;

		this.itemId = itemId;
		this.post = post;
		this.fileInfo = fileInfo;
		this.name = name;
		this.senderId = senderId;

		this.contentType = contentType;
		this.collectionId = collectionId;
	}

	@JsonKey(value = "id")
	public long itemId;

	@JsonKey(value = "post")
	public Post post;

	@JsonKey(value = "content_type")
	public int contentType;

	@JsonKey(value = "collectionId")
	public long collectionId;

	@JsonKey(value = "file_info")
	public FileEntry fileInfo;

	/**
	 * Prefers the item's own file entry, otherwise takes the first file of the post's message, and
	 * returns null when neither is set.
	 */
	public FileEntry getFile() {
		if (fileInfo != null) {
			return fileInfo;
		}

		if (post != null) {
			return post.getMessage().getFileAt(0);
		}
		
		return null;
	}

	public Post getPost() {
		return post;
	}

}
