/*
 * Holds the reply for a new folder as a message in protobuf wire format. Only nonzero fields are
 * written, and computeSerializedSize counts exactly those. mergeFrom sets the fields it meets and
 * leaves the rest as they were.
 */
package app.share;

import java.io.IOException;

/**
 * Reply to a new folder: its id (1), item count (2) and media type code (3). Fields equal to their
 * defaults are not written.
 */
public final class FolderResponse extends ProtoMessage {

	public long collectionId;
	public int count;
	public int type;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public FolderResponse() {
		reset();
	}

	public FolderResponse reset() {
		collectionId = 0L;
		count = 0;
		type = 0;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (collectionId != 0L) {
			output.writeInt64(1, collectionId);
		}
		if (count != 0) {
			output.writeInt32(2, count);
		}
		if (type != 0) {
			output.writeInt32(3, type);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (collectionId != 0L) {
			size += ProtoOutput.computeInt64Size(1, collectionId);
		}
		if (count != 0) {
			size += ProtoOutput.computeInt32Size(2, count);
		}
		if (type != 0) {
			size += ProtoOutput.computeInt32Size(3, type);
		}
		return size;
	}

	public FolderResponse mergeFrom(final ProtoInput input) {
		while (true) {
			final int tag = input.readTag();
			// Tags 8, 16 and 24 are fields 1 to 3 with varint wire type (field number times 8).
			// Tag 0 ends reading, and other tags are skipped.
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
			case 16: {
				count = input.readInt32();
				break;
			}
			case 24: {
				type = input.readInt32();
				break;
			}
			}
		}
	}
}
