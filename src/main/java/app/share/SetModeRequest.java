/*
 * Carries one mode value in field 1. writeTo and computeSerializedSize use the same check, and
 * mergeFrom reads the value from a tag stream.
 */
package app.share;

import java.io.IOException;

/**
 * Sets the mode (1). Fields equal to their defaults are not written.
 */
public final class SetModeRequest extends ProtoMessage {

	public int mode;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public SetModeRequest() {
		reset();
	}

	public SetModeRequest reset() {
		mode = 0;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (mode != 0) {
			output.writeInt32(1, mode);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (mode != 0) {
			size += ProtoOutput.computeInt32Size(1, mode);
		}
		return size;
	}

	/**
	 * Reads until a 0 tag or a tag skipField rejects. Tag 8 is field 1 as a varint (1 << 3), and a
	 * repeated tag keeps the last value.
	 */
	public SetModeRequest mergeFrom(final ProtoInput input) {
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
				mode = input.readInt32();
				break;
			}
			}
		}
	}
}
