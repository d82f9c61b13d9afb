/*
 * Protobuf-style message with one string in field 1. It is written only when non-empty, and
 * unknown fields are skipped while merging.
 */
package app.share;

import java.io.IOException;

public final class NameMessage extends ProtoMessage {

	public String name;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public NameMessage() {
		reset();
	}

	public NameMessage reset() {
		name = "";
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		// Uses the same empty-string test as computeSerializedSize so the two agree; name is set
		// to empty by reset and is never null there.
		if (!name.equals("")) {
			output.writeString(1, name);
		}

		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (!name.equals("")) {
			size += ProtoOutput.computeStringSize(1, name);
		}
		return size;
	}

	public NameMessage mergeFrom(final ProtoInput input) {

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
			// Tag 10 is field 1 with length-delimited wire type 2.
			case 10: {
				name = input.readString();
				break;
			}
			}
		}
	}
}
