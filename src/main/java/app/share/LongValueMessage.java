/*
 * Protobuf-style message with one int64 in field 1. It is written only when non-zero, and unknown
 * fields are skipped while merging.
 */
package app.share;

import java.io.IOException;

public final class LongValueMessage extends ProtoMessage {

	public long value;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public LongValueMessage() {
		reset();
	}

	public LongValueMessage reset() {
		value = 0L;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		// Zero is the default, so it is left out here and in computeSerializedSize alike, keeping
		// the size and the output in step.
		if (value != 0L) {
			output.writeInt64(1, value);
		}

		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (value != 0L) {
			size += ProtoOutput.computeInt64Size(1, value);
		}
		return size;
	}

	public LongValueMessage mergeFrom(final ProtoInput input) {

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
			// Tag 8 is field 1 with varint wire type; a repeated occurrence overwrites the earlier
			// value.
			case 8:

				value = input.readInt64();
				break;
			}
		}
	}
}
