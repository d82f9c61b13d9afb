/*
 * Holds one watch-history entry as public fields and converts it to and from the tagged protobuf
 * wire format. reset runs from the constructor, so strings start as "" and files as an empty
 * array. writeTo and computeSerializedSize test the same conditions in field order, so the size
 * matches the bytes written. mergeFrom reads tags until it sees 0 or one it cannot skip; it
 * replaces scalars and strings, merges into an existing file and appends to files.
 */
package app.share;

import java.io.IOException;

/**
 * One entry of the watch history: id (1), sender (2), content type (3), name (4), extra info (5),
 * post (6), the file (7) for types 2 to 5; for type 6 the folder's file type (8), type code (9),
 * collection id (10), description (11) and files (12, repeated). Fields equal to their defaults
 * are not written.
 */
public final class HistoryItem extends ProtoMessage {

	public long id;
	public long senderId;
	public int type;
	public String name;
	public String extra;
	public long postId;
	public DownloadTask file;
	/**
	 * fileType is written as field 8 and folderType as field 9.
	 */
	public int fileType;
	public int folderType;
	public long collectionId;
	public String description;
	public DownloadTask[] files;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public HistoryItem() {
		reset();
	}

	public HistoryItem reset() {
		id = 0L;
		senderId = 0L;
		type = 0;
		name = "";
		extra = "";
		postId = 0L;
		file = null;
		fileType = 0;
		folderType = 0;
		collectionId = 0L;
		description = "";
		files = new DownloadTask[0];
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (id != 0L) {
			output.writeInt64(1, id);
		}
		if (senderId != 0L) {
			output.writeInt64(2, senderId);
		}
		if (type != 0) {
			output.writeInt32(3, type);
		}
		// Unlike the other messages here, the string fields are checked for null, so a null name,
		// extra or description is simply not written.
		if (name != null && !name.equals("")) {
			output.writeString(4, name);
		}
		if (extra != null && !extra.equals("")) {
			output.writeString(5, extra);
		}
		if (postId != 0L) {
			output.writeInt64(6, postId);
		}
		if (file != null) {
			output.writeMessage(7, file);
		}
		if (fileType != 0) {
			output.writeInt32(8, fileType);
		}
		if (folderType != 0) {
			output.writeInt32(9, folderType);
		}
		if (collectionId != 0L) {
			output.writeInt64(10, collectionId);
		}
		if (description != null && !description.equals("")) {
			output.writeString(11, description);
		}
		// Each non-null file becomes its own field 12 record, and null slots are skipped.
		if (files != null && files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				if (files[i] != null) {
					output.writeMessage(12, files[i]);
				}
			}
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		// Any condition changed in writeTo must change here too, or the size will not match the
		// bytes written.
		int size = super.computeSerializedSize();
		if (id != 0L) {
			size += ProtoOutput.computeInt64Size(1, id);
		}
		if (senderId != 0L) {
			size += ProtoOutput.computeInt64Size(2, senderId);
		}
		if (type != 0) {
			size += ProtoOutput.computeInt32Size(3, type);
		}
		if (name != null && !name.equals("")) {
			size += ProtoOutput.computeStringSize(4, name);
		}
		if (extra != null && !extra.equals("")) {
			size += ProtoOutput.computeStringSize(5, extra);
		}
		if (postId != 0L) {
			size += ProtoOutput.computeInt64Size(6, postId);
		}
		if (file != null) {
			size += ProtoOutput.computeMessageSize(7, file);
		}
		if (fileType != 0) {
			size += ProtoOutput.computeInt32Size(8, fileType);
		}
		if (folderType != 0) {
			size += ProtoOutput.computeInt32Size(9, folderType);
		}
		if (collectionId != 0L) {
			size += ProtoOutput.computeInt64Size(10, collectionId);
		}
		if (description != null && !description.equals("")) {
			size += ProtoOutput.computeStringSize(11, description);
		}
		if (files != null && files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				if (files[i] != null) {
					size += ProtoOutput.computeMessageSize(12, files[i]);
				}
			}
		}
		return size;
	}

	public HistoryItem mergeFrom(final ProtoInput input) {
		while (true) {
			final int tag = input.readTag();
			// Tags are the field number times 8 plus the wire type. 8, 16, 24, 48, 64, 72 and 80
			// are varint fields 1, 2, 3, 6, 8, 9 and 10; 34, 42, 58, 90 and 98 are
			// length-delimited fields 4, 5, 7, 11 and 12.
			switch (tag) {
			case 0:
				return this;
			default:
				if (!ProtoWire.skipField(input, tag)) {
					return this;
				}
				break;
			case 8: {
				id = input.readInt64();
				break;
			}
			case 16: {
				senderId = input.readInt64();
				break;
			}
			case 24: {
				type = input.readInt32();
				break;
			}
			case 34: {
				name = input.readString();
				break;
			}
			case 42: {
				extra = input.readString();
				break;
			}
			case 48: {
				postId = input.readInt64();
				break;
			}
			case 58: {
				// A repeated field 7 merges into the file already read instead of replacing it.
				if (file == null) {
					file = new DownloadTask();
				}
				input.readMessage(file);
				break;
			}
			case 64: {
				fileType = input.readInt32();
				break;
			}
			case 72: {
				folderType = input.readInt32();
				break;
			}
			case 80: {
				collectionId = input.readInt64();
				break;
			}
			case 90: {
				description = input.readString();
				break;
			}
			case 98: {
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 98);
				int i = (files == null) ? 0 : files.length;
				final DownloadTask[] newArray = new DownloadTask[i + arrayLength];
				if (i != 0) {
					System.arraycopy(files, 0, newArray, 0, i);
				}
				// Every entry but the last is followed by reading the next tag, expected to be
				// another 98 as counted; the last leaves its following tag to the outer loop. With
				// 1 file present and 2 counted, slot 1 is read in the loop and slot 2 after it.
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = new DownloadTask();
					input.readMessage(newArray[i]);
					input.readTag();
				}
				newArray[i] = new DownloadTask();
				input.readMessage(newArray[i]);
				files = newArray;
				break;
			}
			}
		}
	}
}
