/*
 * Serializes a sign-in request as protobuf fields 1 and 2 and parses it back; writeTo and
 * computeSerializedSize skip the same empty fields so the size matches the bytes written.
 */
package app.share;

import java.io.IOException;

/**
 * Signs in with a user name (1) and password (2). Fields equal to their defaults are not written.
 */
public final class LoginRequest extends ProtoMessage {

	public String username;
	public String password;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public LoginRequest() {
		reset();
	}

	public LoginRequest reset() {
		username = "";
		password = "";
		// -1 marks the cached size as not yet computed.
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (username != null && !username.equals("")) {
			output.writeString(1, username);
		}
		if (password != null && !password.equals("")) {
			output.writeString(2, password);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (username != null && !username.equals("")) {
			size += ProtoOutput.computeStringSize(1, username);
		}
		if (password != null && !password.equals("")) {
			size += ProtoOutput.computeStringSize(2, password);
		}
		return size;
	}

	public LoginRequest mergeFrom(final ProtoInput input) {
		while (true) {
			final int tag = input.readTag();
			// A tag is the field number shifted left 3 plus the wire type: 10 is field 1 and 18 is
			// field 2, both length-delimited. Tag 0 ends input; unknown tags are skipped, and a
			// skip failure stops parsing.
			switch (tag) {
			case 0:
				return this;
			default:
				if (!ProtoWire.skipField(input, tag)) {
					return this;
				}
				break;
			case 10: {
				username = input.readString();
				break;
			}
			case 18: {
				password = input.readString();
				break;
			}
			}
		}
	}
}
