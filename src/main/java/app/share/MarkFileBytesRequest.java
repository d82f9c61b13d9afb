/*
 * Serializes and parses a request naming a file by md5 and length plus a list of part indices,
 * written as one int32 field 3 entry per index. Parsing appends to whatever indices already holds
 * instead of replacing it.
 */
package app.share;

import java.io.IOException;

/**
 * Marks received parts of a file: md5 (1), length (2), part indices (3, repeated). Fields equal to
 * their defaults are not written.
 */
public final class MarkFileBytesRequest extends ProtoMessage {

	public String md5;
	public long length;
	public int[] indices;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public MarkFileBytesRequest() {
		reset();
	}

	public MarkFileBytesRequest reset() {
		md5 = "";
		length = 0L;
		indices = new int[0];
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (!md5.equals("")) {
			output.writeString(1, md5);
		}
		if (length != 0L) {
			output.writeInt64(2, length);
		}
		if (indices != null && indices.length > 0) {
			for (int i = 0; i < indices.length; i++) {
				output.writeInt32(3, indices[i]);
			}
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (!md5.equals("")) {
			size += ProtoOutput.computeStringSize(1, md5);
		}
		if (length != 0L) {
			size += ProtoOutput.computeInt64Size(2, length);
		}
		if (indices != null && indices.length > 0) {
			for (int i = 0; i < indices.length; i++) {
				size += ProtoOutput.computeInt32Size(3, indices[i]);
			}
		}
		return size;
	}

	public MarkFileBytesRequest mergeFrom(final ProtoInput input) {
		while (true) {
			final int tag = input.readTag();
			switch (tag) {
			case 0:
				return this;
			default:
				if (!ProtoWire.skipField(input, tag)) {
					return this;
				}
				break;
			case 10: {
				md5 = input.readString();
				break;
			}
			// 16 is field 2 as a varint (2<<3|0); 24 is field 3 as a varint.
			case 16: {
				length = input.readInt64();
				break;
			}
			case 24: {
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 24);
				int i = (indices == null) ? 0 : indices.length;
				final int[] newArray = new int[i + arrayLength];
				if (i != 0) {
					System.arraycopy(indices, 0, newArray, 0, i);
				}
				// Every entry but the last is followed by a readTag that consumes the next field 3
				// tag the count already covered; the last value is read alone so the outer loop
				// reads the tag after it. With 2 indices held and 3 counted, newArray has 5 slots:
				// slots 2 and 3 are filled here and slot 4 below.
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = input.readInt32();
					input.readTag();
				}
				newArray[i] = input.readInt32();
				indices = newArray;
				break;
			}
			}
		}
	}
}
