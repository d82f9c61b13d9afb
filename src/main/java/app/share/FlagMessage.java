/*
 * Protobuf-style message with one bool in field 1. It is written only when true, and any other
 * field met while merging is skipped.
 */
package app.share;

import java.io.IOException;

public final class FlagMessage extends ProtoMessage {

	public boolean flag;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public FlagMessage() {
		reset();
	}

	public FlagMessage reset() {
		flag = false;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		// Must use the same test as computeSerializedSize so the computed size matches the bytes
		// written.
		if (flag != false) {
			output.writeBool(1, flag);
		}

		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (flag != false) {
			size += ProtoOutput.computeBoolSize(1, flag);
		}
		return size;
	}

	public FlagMessage mergeFrom(final ProtoInput input) {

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
			// Tag 8 is field 1 (1 << 3) with varint wire type 0.
			case 8: {
				flag = input.readBool();
				break;
			}
			}
		}
	}
}
