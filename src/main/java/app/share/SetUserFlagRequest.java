/*
 * Encodes one 64-bit user id as protobuf varint field 1, left out when it is 0, and reads it back
 * from tag 8.
 */
package app.share;

import java.io.IOException;

/**
 * Flags a user: user id (1). Fields equal to their defaults are not written.
 */
public final class SetUserFlagRequest extends ProtoMessage {

	public long userId;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public SetUserFlagRequest() {
		reset();
	}

	public SetUserFlagRequest reset() {
		userId = 0L;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (userId != 0L) {
			output.writeInt64(1, userId);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		// This matches the check in writeTo. For example, a userId of 1 adds 2 bytes: one for the
		// tag and one for the value.
		if (userId != 0L) {
			size += ProtoOutput.computeInt64Size(1, userId);
		}
		return size;
	}

	public SetUserFlagRequest mergeFrom(final ProtoInput input) {
		while (true) {
			final int tag = input.readTag();
			switch (tag) {
			case 0:
				return this;
			default:
				// Any other tag is skipped, and a false from skipField ends the read.
				if (!ProtoWire.skipField(input, tag)) {
					return this;
				}
				break;
			case 8: {
				userId = input.readInt64();
				break;
			}
			}
		}
	}
}
