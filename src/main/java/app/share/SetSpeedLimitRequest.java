/*
 * Encodes one 64-bit speed limit as protobuf varint field 1 and decodes it from tag 8, the only
 * tag this class keeps.
 */
package app.share;

import java.io.IOException;

/**
 * Sets the transfer speed limit: speedLimit (1). Fields equal to their defaults are
 * not written.
 */
public final class SetSpeedLimitRequest extends ProtoMessage {

	public long speedLimit;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public SetSpeedLimitRequest() {
		reset();
	}

	public SetSpeedLimitRequest reset() {
		speedLimit = 0L;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		// A limit of 0 writes nothing here, so the output then holds only what super.writeTo adds.
		if (speedLimit != 0L) {
			output.writeInt64(1, speedLimit);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (speedLimit != 0L) {
			size += ProtoOutput.computeInt64Size(1, speedLimit);
		}
		return size;
	}

	public SetSpeedLimitRequest mergeFrom(final ProtoInput input) {
		while (true) {
			final int tag = input.readTag();
			switch (tag) {
			case 0:
				return this;
			default:
				// Every other tag is passed to skipField, so unknown fields do not stop the read
				// unless skipField returns false.
				if (!ProtoWire.skipField(input, tag)) {
					return this;
				}
				break;
			case 8: {
				speedLimit = input.readInt64();
				break;
			}
			}
		}
	}
}
