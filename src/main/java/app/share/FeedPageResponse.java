package app.share;

import java.io.IOException;

/**
 * Reply with a single int32 count in field 1 (the number of new feed posts). Zero is not written
 * and reads back as zero.
 */
public final class FeedPageResponse extends ProtoMessage {

	public int value;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public FeedPageResponse() {
		reset();
	}

	public FeedPageResponse reset() {
		value = 0;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (value != 0) {
			output.writeInt32(1, value);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (value != 0) {
			size += ProtoOutput.computeInt32Size(1, value);
		}
		return size;
	}

	public FeedPageResponse mergeFrom(final ProtoInput input) {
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
			// Tag 8 is field 1 as a varint; a repeated field keeps the last value.
			case 8:
				value = input.readInt32();
				break;
			}
		}
	}
}
