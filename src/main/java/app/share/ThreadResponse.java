package app.share;

import java.io.IOException;

/**
 * Reply with a count (1). Fields equal to their defaults are not written.
 */
public final class ThreadResponse extends ProtoMessage {

	public long value;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public ThreadResponse() {
		reset();
	}

	public ThreadResponse reset() {
		value = 0L;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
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

	public ThreadResponse mergeFrom(final ProtoInput input) {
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
				value = input.readInt64();
				break;
			}
			}
		}
	}
}
