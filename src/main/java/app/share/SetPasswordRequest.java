/*
 * Carries one password string as protobuf field 1 and reads it back from tag 10, which is field 1
 * with wire type 2 (length-delimited).
 */
package app.share;

import java.io.IOException;

/**
 * Sets the password (1). Fields equal to their defaults are not written.
 */
public final class SetPasswordRequest extends ProtoMessage {

	public String password;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public SetPasswordRequest() {
		reset();
	}

	public SetPasswordRequest reset() {
		password = "";
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		// password must not be null when it is written or sized, because equals is called on it.
		// reset puts the empty string there, which is left out.
		if (!password.equals("")) {
			output.writeString(1, password);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (!password.equals("")) {
			size += ProtoOutput.computeStringSize(1, password);
		}
		return size;
	}

	public SetPasswordRequest mergeFrom(final ProtoInput input) {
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
			case 10: {
				password = input.readString();
				break;
			}
			}
		}
	}
}
