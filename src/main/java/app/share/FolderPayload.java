/*
 * Holds a folder and its files as a message in protobuf wire format. writeTo and
 * computeSerializedSize check the same fields under the same conditions, so they must stay in
 * step; null entries of items are left out of both. mergeFrom overwrites the scalar fields it
 * reads and appends to items, so merging twice collects the files of both inputs.
 */
package app.share;

import java.io.IOException;

/**
 * The folder of a chat message or post: collection id (1), name (2), thumbnail url (3), type code
 * (4) and its files (5, repeated). Fields equal to their defaults are not written.
 */
public final class FolderPayload extends ProtoMessage {

	public long collectionId;
	public String name;
	public String thumbUrl;
	public int type;
	public DownloadTask[] items;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public FolderPayload() {
		reset();
	}

	public FolderPayload reset() {
		collectionId = 0L;
		name = "";
		thumbUrl = "";
		type = 0;
		items = new DownloadTask[0];
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (collectionId != 0L) {
			output.writeInt64(1, collectionId);
		}
		if (name != null && !name.equals("")) {
			output.writeString(2, name);
		}
		if (thumbUrl != null && !thumbUrl.equals("")) {
			output.writeString(3, thumbUrl);
		}
		if (type != 0) {
			output.writeInt32(4, type);
		}
		if (items != null && items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				if (items[i] != null) {
					output.writeMessage(5, items[i]);
				}
			}
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (collectionId != 0L) {
			size += ProtoOutput.computeInt64Size(1, collectionId);
		}
		if (name != null && !name.equals("")) {
			size += ProtoOutput.computeStringSize(2, name);
		}
		if (thumbUrl != null && !thumbUrl.equals("")) {
			size += ProtoOutput.computeStringSize(3, thumbUrl);
		}
		if (type != 0) {
			size += ProtoOutput.computeInt32Size(4, type);
		}
		if (items != null && items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				if (items[i] != null) {
					size += ProtoOutput.computeMessageSize(5, items[i]);
				}
			}
		}
		return size;
	}

	public FolderPayload mergeFrom(final ProtoInput input) {
		while (true) {
			final int tag = input.readTag();
			// Tags are the field number times 8 plus the wire type. 8 and 32 are the varint fields
			// 1 and 4, 18 and 26 are the strings 2 and 3, and 42 is field 5 as length-delimited
			// messages. Unknown tags are skipped; if skipping fails, the message is returned as
			// read so far.
			switch (tag) {
			case 0:
				return this;
			default:
				if (!ProtoWire.skipField(input, tag)) {
					return this;
				}
				break;
			case 8: {
				collectionId = input.readInt64();
				break;
			}
			case 18: {
				name = input.readString();
				break;
			}
			case 26: {
				thumbUrl = input.readString();
				break;
			}
			case 32: {
				type = input.readInt32();
				break;
			}
			case 42: {
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 42);
				int i = (items == null) ? 0 : items.length;
				final DownloadTask[] newArray = new DownloadTask[i + arrayLength];
				if (i != 0) {
					System.arraycopy(items, 0, newArray, 0, i);
				}
				// Example: with 2 items held and 3 entries in a row, the array holds 5 and the old
				// 2 are copied. Indices 2 and 3 are each read and followed by readTag, which
				// consumes the next entry's tag. Index 4 is read without it, so the outer loop
				// reads whatever tag follows.
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = new DownloadTask();
					input.readMessage(newArray[i]);
					input.readTag();
				}
				newArray[i] = new DownloadTask();
				input.readMessage(newArray[i]);
				items = newArray;
				break;
			}
			}
		}
	}
}
