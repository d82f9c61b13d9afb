/*
 * Carries a single stream id as field 1. A zero id is the default, so it is neither written nor
 * counted in the size.
 */
package app.share;

import java.io.IOException;

/**
 * Closes a stream: streamId (1). Fields equal to their defaults are
 * not written.
 */
public final class CloseStreamRequest extends ProtoMessage {

	public long streamId;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public CloseStreamRequest() {
		reset();
	}

	public CloseStreamRequest reset() {
		streamId = 0L;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (streamId != 0L) {
			output.writeInt64(1, streamId);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (streamId != 0L) {
			size += ProtoOutput.computeInt64Size(1, streamId);
		}
		return size;
	}

	/**
	 * Tag 8 is field 1 as a varint (1 << 3 | 0). Other tags go to skipField, and reading stops at
	 * tag 0 or when skipping fails. If no tag 8 arrives, streamId keeps whatever it held before
	 * the call.
	 */
	public CloseStreamRequest mergeFrom(final ProtoInput input) {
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
				streamId = input.readInt64();
				break;
			}
			}
		}
	}
}
