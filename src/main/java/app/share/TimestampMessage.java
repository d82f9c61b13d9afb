/*
 * Protobuf-style message with one int64 timestamp in field 1. It is omitted when zero, and fields
 * other than tag 8 are skipped while merging.
 */
package app.share;

import java.io.IOException;

public final class TimestampMessage extends ProtoMessage {

	public long timestamp;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public TimestampMessage() {
		reset();
	}

	public TimestampMessage reset() {
		timestamp = 0L;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		// Zero is the default and is not written, so a zero timestamp and a missing one read back
		// the same.
		if (timestamp != 0L) {
			output.writeInt64(1, timestamp);
		}

		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (timestamp != 0L) {
			size += ProtoOutput.computeInt64Size(1, timestamp);
		}
		return size;
	}

	public TimestampMessage mergeFrom(final ProtoInput input) {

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
			// Tag 8 is field 1 with varint wire type; a repeated occurrence overwrites the value.
			case 8: {
				timestamp = input.readInt64();
				break;
			}
			}
		}
	}
}
