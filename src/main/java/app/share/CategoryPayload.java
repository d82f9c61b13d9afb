/*
 * Reads and writes a category as tagged fields. An empty or null name and a zero time stamp are
 * left out of both writeTo and computeSerializedSize, and reset restores exactly those defaults.
 */
package app.share;

import java.io.IOException;

/**
 * A topic category: name (1) and time stamp (2). Fields equal to their defaults are not written.
 */
public final class CategoryPayload extends ProtoMessage {

	public String name;
	public long timeStamp;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public CategoryPayload() {
		reset();
	}

	public CategoryPayload reset() {
		name = "";
		timeStamp = 0L;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (name != null && !name.equals("")) {
			output.writeString(1, name);
		}
		if (timeStamp != 0L) {
			output.writeInt64(2, timeStamp);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (name != null && !name.equals("")) {
			size += ProtoOutput.computeStringSize(1, name);
		}
		if (timeStamp != 0L) {
			size += ProtoOutput.computeInt64Size(2, timeStamp);
		}
		return size;
	}

	/**
	 * Tag 10 is field 1 as a length-delimited string (1 << 3 | 2), and tag 16 is field 2 as a
	 * varint (2 << 3 | 0). Other tags go to skipField. Reading stops at tag 0 or when skipping
	 * fails, and fields are not cleared first.
	 */
	public CategoryPayload mergeFrom(final ProtoInput input) {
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
				name = input.readString();
				break;
			}
			case 16: {
				timeStamp = input.readInt64();
				break;
			}
			}
		}
	}
}
