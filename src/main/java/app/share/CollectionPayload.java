/*
 * Encodes and decodes one collection record in the protocol buffer wire format through ProtoOutput
 * and ProtoInput. The constructor calls reset, so a new instance holds empty strings, an empty
 * files array and zeros. writeTo and computeSerializedSize apply the same default checks field by
 * field, so the size matches the bytes written. mergeFrom reads tags until the input ends,
 * overwriting scalars and appending to files.
 */
package app.share;

import java.io.IOException;

/**
 * A collection (folder) of the user's files as listed or favourited: id (1), name (2), file type
 * (3), files (4, repeated), file count (5), total size (6), view count (7), virtual flag (8), post
 * (9), favourite (10), time stamp (11), type (12), sender (13) and sender id (14). Fields equal to
 * their defaults are not written.
 */
public final class CollectionPayload extends ProtoMessage {

	public long id;
	public String name;
	public int fileType;
	/**
	 * Not null after reset. mergeFrom appends to it, so reading into a used instance keeps the
	 * earlier files unless reset is called first.
	 */
	public DownloadTask[] files;
	public int fileCount;
	public long totalSize;
	public long viewCount;
	public boolean isVirtual;
	public long postId;
	public long favoriteId;
	public long timeStamp;
	public int type;
	public String sender;
	public long senderId;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public CollectionPayload() {
		reset();
	}

	/**
	 * Returns this so calls can be chained; -1 in cachedSize marks the stored serialized size as
	 * not yet known.
	 */
	public CollectionPayload reset() {
		id = 0L;
		name = "";
		fileType = 0;
		files = new DownloadTask[0];
		fileCount = 0;
		totalSize = 0L;
		viewCount = 0L;
		isVirtual = false;
		postId = 0L;
		favoriteId = 0L;
		timeStamp = 0L;
		type = 0;
		sender = "";
		senderId = 0L;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (id != 0L) {
			output.writeInt64(1, id);
		}
		if (name != null && !name.equals("")) {
			output.writeString(2, name);
		}
		if (fileType != 0) {
			output.writeInt32(3, fileType);
		}
		// Null entries are skipped here and in computeSerializedSize alike, so a files array with
		// holes still serializes consistently.
		if (files != null && files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				if (files[i] != null) {
					output.writeMessage(4, files[i]);
				}
			}
		}
		if (fileCount != 0) {
			output.writeInt32(5, fileCount);
		}
		if (totalSize != 0L) {
			output.writeInt64(6, totalSize);
		}
		if (viewCount != 0L) {
			output.writeInt64(7, viewCount);
		}
		// Written only when true, since false is the default and is left out.
		if (isVirtual != false) {
			output.writeBool(8, isVirtual);
		}
		if (postId != 0L) {
			output.writeInt64(9, postId);
		}
		if (favoriteId != 0L) {
			output.writeInt64(10, favoriteId);
		}
		if (timeStamp != 0L) {
			output.writeInt64(11, timeStamp);
		}
		if (type != 0) {
			output.writeInt32(12, type);
		}
		if (sender != null && !sender.equals("")) {
			output.writeString(13, sender);
		}
		if (senderId != 0L) {
			output.writeInt64(14, senderId);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		// Every condition below mirrors writeTo; changing one without the other would make the
		// computed size disagree with the bytes written.
		int size = super.computeSerializedSize();
		if (id != 0L) {
			size += ProtoOutput.computeInt64Size(1, id);
		}
		if (name != null && !name.equals("")) {
			size += ProtoOutput.computeStringSize(2, name);
		}
		if (fileType != 0) {
			size += ProtoOutput.computeInt32Size(3, fileType);
		}
		if (files != null && files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				if (files[i] != null) {
					size += ProtoOutput.computeMessageSize(4, files[i]);
				}
			}
		}
		if (fileCount != 0) {
			size += ProtoOutput.computeInt32Size(5, fileCount);
		}
		if (totalSize != 0L) {
			size += ProtoOutput.computeInt64Size(6, totalSize);
		}
		if (viewCount != 0L) {
			size += ProtoOutput.computeInt64Size(7, viewCount);
		}
		if (isVirtual != false) {
			size += ProtoOutput.computeBoolSize(8, isVirtual);
		}
		if (postId != 0L) {
			size += ProtoOutput.computeInt64Size(9, postId);
		}
		if (favoriteId != 0L) {
			size += ProtoOutput.computeInt64Size(10, favoriteId);
		}
		if (timeStamp != 0L) {
			size += ProtoOutput.computeInt64Size(11, timeStamp);
		}
		if (type != 0) {
			size += ProtoOutput.computeInt32Size(12, type);
		}
		if (sender != null && !sender.equals("")) {
			size += ProtoOutput.computeStringSize(13, sender);
		}
		if (senderId != 0L) {
			size += ProtoOutput.computeInt64Size(14, senderId);
		}
		return size;
	}

	public CollectionPayload mergeFrom(final ProtoInput input) {
		while (true) {
			// Each tag is the field number shifted left by three plus the wire type: 8 is field 1
			// as a varint, 18 is field 2 length-delimited, and 106 is field 13 length-delimited.
			final int tag = input.readTag();
			switch (tag) {
			case 0:
				return this;
			default:
				// Unknown fields are skipped, and so is a known number sent with another wire
				// type, such as id as tag 10. When skipField reports false, reading stops and what
				// was read so far is kept.
				if (!ProtoWire.skipField(input, tag)) {
					return this;
				}
				break;
			case 8: {
				id = input.readInt64();
				break;
			}
			case 18: {
				name = input.readString();
				break;
			}
			case 24: {
				fileType = input.readInt32();
				break;
			}
			case 34: {
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 34);
				int i = (files == null) ? 0 : files.length;
				final DownloadTask[] newArray = new DownloadTask[i + arrayLength];
				if (i != 0) {
					System.arraycopy(files, 0, newArray, 0, i);
				}
				// With two files already held and three entries in a row, newArray has five slots.
				// The loop fills slots two and three, reading the next entry's tag after each;
				// slot four is read after the loop, so the tag after the last entry is left to the
				// outer loop.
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
			case 40: {
				fileCount = input.readInt32();
				break;
			}
			case 48: {
				totalSize = input.readInt64();
				break;
			}
			case 56: {
				viewCount = input.readInt64();
				break;
			}
			case 64: {
				isVirtual = input.readBool();
				break;
			}
			case 72: {
				postId = input.readInt64();
				break;
			}
			case 80: {
				favoriteId = input.readInt64();
				break;
			}
			case 88: {
				timeStamp = input.readInt64();
				break;
			}
			case 96: {
				type = input.readInt32();
				break;
			}
			case 106: {
				sender = input.readString();
				break;
			}
			case 112: {
				senderId = input.readInt64();
				break;
			}
			}
		}
	}
}
