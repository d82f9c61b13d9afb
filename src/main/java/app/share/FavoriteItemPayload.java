/*
 * Carries one favourite as a ten-field protobuf message, two of whose fields are nested messages.
 * reset gives every field its default. writeTo and computeSerializedSize run the same default
 * checks in the same field order, so the computed size equals the bytes written. mergeFrom reads
 * tags until the input ends, stores each known field and skips unknown ones. A repeated scalar or
 * string keeps its last value, while the nested messages read into the object already present.
 */
package app.share;

import java.io.IOException;

/**
 * One favourite: id (1), file (2), file type (3), file name (4), title (5), description (6),
 * creation and update times (7, 8), favourite id (9) and the post it came from (10). Fields equal
 * to their defaults are not written.
 */
public final class FavoriteItemPayload extends ProtoMessage {

	public long id;
	public DownloadTask file;
	public int fileType;
	public String fileName;
	public String title;
	public String description;
	public long createTime;
	public long updateTime;
	public long favoriteId;
	public MessagePayload post;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public FavoriteItemPayload() {
		reset();
	}

	public FavoriteItemPayload reset() {
		id = 0L;
		file = null;
		fileType = 0;
		fileName = "";
		title = "";
		description = "";
		createTime = 0L;
		updateTime = 0L;
		favoriteId = 0L;
		post = null;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (id != 0L) {
			output.writeInt64(1, id);
		}
		if (file != null) {
			output.writeMessage(2, file);
		}
		if (fileType != 0) {
			output.writeInt32(3, fileType);
		}
		// A null name and an empty name are both left out, and both read back as the "" that reset
		// sets.
		if (fileName != null && !fileName.equals("")) {
			output.writeString(4, fileName);
		}
		if (title != null && !title.equals("")) {
			output.writeString(5, title);
		}
		if (description != null && !description.equals("")) {
			output.writeString(6, description);
		}
		if (createTime != 0L) {
			output.writeInt64(7, createTime);
		}
		if (updateTime != 0L) {
			output.writeInt64(8, updateTime);
		}
		if (favoriteId != 0L) {
			output.writeInt64(9, favoriteId);
		}
		if (post != null) {
			output.writeMessage(10, post);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (id != 0L) {
			size += ProtoOutput.computeInt64Size(1, id);
		}
		if (file != null) {
			size += ProtoOutput.computeMessageSize(2, file);
		}
		if (fileType != 0) {
			size += ProtoOutput.computeInt32Size(3, fileType);
		}
		if (fileName != null && !fileName.equals("")) {
			size += ProtoOutput.computeStringSize(4, fileName);
		}
		if (title != null && !title.equals("")) {
			size += ProtoOutput.computeStringSize(5, title);
		}
		if (description != null && !description.equals("")) {
			size += ProtoOutput.computeStringSize(6, description);
		}
		if (createTime != 0L) {
			size += ProtoOutput.computeInt64Size(7, createTime);
		}
		if (updateTime != 0L) {
			size += ProtoOutput.computeInt64Size(8, updateTime);
		}
		if (favoriteId != 0L) {
			size += ProtoOutput.computeInt64Size(9, favoriteId);
		}
		if (post != null) {
			size += ProtoOutput.computeMessageSize(10, post);
		}
		return size;
	}

	public FavoriteItemPayload mergeFrom(final ProtoInput input) {
		while (true) {
			final int tag = input.readTag();
			switch (tag) {
			case 0:
				return this;
			default:
				// An unknown tag is skipped; when skipField returns false, parsing stops and the
				// fields read so far are kept.
				if (!ProtoWire.skipField(input, tag)) {
					return this;
				}
				break;
			// Each case is the field number shifted left by three plus the wire type: 8 is field 1
			// as a varint, 18 is field 2 length-delimited (2 << 3 | 2), and 82 is field 10
			// length-delimited.
			case 8: {
				id = input.readInt64();
				break;
			}
			case 18: {
				// The nested file is created only the first time it is seen; a later field 2 reads
				// into the same object instead of replacing it.
				if (file == null) {
					file = new DownloadTask();
				}
				input.readMessage(file);
				break;
			}
			case 24: {
				fileType = input.readInt32();
				break;
			}
			case 34: {
				fileName = input.readString();
				break;
			}
			case 42: {
				title = input.readString();
				break;
			}
			case 50: {
				description = input.readString();
				break;
			}
			case 56: {
				createTime = input.readInt64();
				break;
			}
			case 64: {
				updateTime = input.readInt64();
				break;
			}
			case 72: {
				favoriteId = input.readInt64();
				break;
			}
			case 82: {
				if (post == null) {
					post = new MessagePayload();
				}
				input.readMessage(post);
				break;
			}
			}
		}
	}
}
