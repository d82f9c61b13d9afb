/*
 * Protobuf-style message with one string in field 1. It is left out when empty, and fields other
 * than tag 10 are skipped while merging.
 */
package app.share;

import java.io.IOException;

public final class StringValueMessage extends ProtoMessage {

	public String value;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public StringValueMessage() {
		reset();
	}

	public StringValueMessage reset() {
		value = "";
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {

		// value must not be null here; reset sets it to empty, and a null assigned from outside
		// would throw in both writeTo and computeSerializedSize.
		if (!value.equals("")) {
			output.writeString(1, value);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (!value.equals("")) {
			size += ProtoOutput.computeStringSize(1, value);
		}
		return size;
	}

	public StringValueMessage mergeFrom(final ProtoInput input) {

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
			// Tag 10 is field 1, length-delimited; a later occurrence replaces the earlier value.
			case 10: {
				value = input.readString();
				break;
			}

			}
		}
	}
}
