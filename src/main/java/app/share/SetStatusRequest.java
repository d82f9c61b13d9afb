/*
 * Encodes one int status as protobuf varint field 1, left out when it is 0, and reads it back from
 * tag 8 (1 << 3 | 0).
 */
package app.share;

import java.io.IOException;

/**
 * Sets the status (1). Fields equal to their defaults are not written.
 */
public final class SetStatusRequest extends ProtoMessage {

	public int status;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public SetStatusRequest() {
		reset();
	}

	public SetStatusRequest reset() {
		status = 0;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (status != 0) {
			output.writeInt32(1, status);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		// This check must stay in step with the one in writeTo, so the reported size matches the
		// bytes written.
		if (status != 0) {
			size += ProtoOutput.computeInt32Size(1, status);
		}
		return size;
	}

	public SetStatusRequest mergeFrom(final ProtoInput input) {
		while (true) {
			final int tag = input.readTag();
			switch (tag) {
			case 0:
				return this;
			default:
				if (!ProtoWire.skipField(input, tag)) {
					// A false from skipField ends the read early, with status as it was read so
					// far.
					return this;
				}
				break;
			case 8: {
				status = input.readInt32();
				break;
			}
			}
		}
	}
}
