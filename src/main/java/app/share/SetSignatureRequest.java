/*
 * Carries one signature string as protobuf field 1. writeTo and computeSerializedSize both skip it
 * when it is empty, so their byte counts agree.
 */
package app.share;

import java.io.IOException;

/**
 * Sets the signature (1). Fields equal to their defaults are not written.
 */
public final class SetSignatureRequest extends ProtoMessage {

	public String signature;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public SetSignatureRequest() {
		reset();
	}

	public SetSignatureRequest reset() {
		signature = "";
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		// signature must not be null here, because equals is called on it. reset puts the empty
		// string there.
		if (!signature.equals("")) {
			output.writeString(1, signature);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (!signature.equals("")) {
			size += ProtoOutput.computeStringSize(1, signature);
		}
		return size;
	}

	public SetSignatureRequest mergeFrom(final ProtoInput input) {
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
			// Tag 10 is field 1 with wire type 2. A later copy of the field replaces an earlier
			// one.
			case 10: {
				signature = input.readString();
				break;
			}
			}
		}
	}
}
