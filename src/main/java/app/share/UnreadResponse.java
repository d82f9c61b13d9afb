/*
 * A protocol-buffer reply holding one int32 count. Because 0 is the default, a reply with count 0
 * encodes to no bytes of its own and decodes back to 0.
 */
package app.share;

import java.io.IOException;

/**
 * Reply with a count (1). Fields equal to their defaults are not written.
 */
public final class UnreadResponse extends ProtoMessage {

	public int count;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public UnreadResponse() {
		reset();
	}

	public UnreadResponse reset() {
		count = 0;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (count != 0) {
			output.writeInt32(1, count);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (count != 0) {
			size += ProtoOutput.computeInt32Size(1, count);
		}
		return size;
	}

	public UnreadResponse mergeFrom(final ProtoInput input) {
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
			// Tag 8 is field 1 with varint wire type; if field 1 repeats in the input, the last
			// value read wins.
			case 8: {
				count = input.readInt32();
				break;
			}
			}
		}
	}
}
