/*
 * Carries one 64-bit lock id in field 1. writeTo and computeSerializedSize test it the same way,
 * and mergeFrom reads it back.
 */
package app.share;

import java.io.IOException;

/**
 * Locks an item: lock id (1). Fields equal to their defaults are not written.
 */
public final class SetLockedRequest extends ProtoMessage {

	public long lockId;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public SetLockedRequest() {
		reset();
	}

	public SetLockedRequest reset() {
		lockId = 0L;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		// A lock id of 0 is never written, so a reader cannot tell it from an absent field; both
		// read as 0 on a fresh instance.
		if (lockId != 0L) {
			output.writeInt64(1, lockId);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (lockId != 0L) {
			size += ProtoOutput.computeInt64Size(1, lockId);
		}
		return size;
	}

	public SetLockedRequest mergeFrom(final ProtoInput input) {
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
			case 8: {
				lockId = input.readInt64();
				break;
			}
			}
		}
	}
}
