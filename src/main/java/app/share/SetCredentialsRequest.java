/*
 * Carries a credential type, a user name and a password as fields 1 to 3. writeTo and
 * computeSerializedSize apply the same checks in the same order, and mergeFrom reads the fields
 * back from a tag stream.
 */
package app.share;

import java.io.IOException;

/**
 * Sets credentials: type (1), user name (2), password (3). Fields equal to their defaults are not
 * written.
 */
public final class SetCredentialsRequest extends ProtoMessage {

	public int type;
	public String username;
	public String password;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	/**
	 * reset() makes both strings "" instead of null; writeTo and computeSerializedSize call equals
	 * on them and need non-null values.
	 */
	public SetCredentialsRequest() {
		reset();
	}

	public SetCredentialsRequest reset() {
		type = 0;
		username = "";
		password = "";
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (type != 0) {
			output.writeInt32(1, type);
		}
		if (!username.equals("")) {
			output.writeString(2, username);
		}
		if (!password.equals("")) {
			output.writeString(3, password);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (type != 0) {
			size += ProtoOutput.computeInt32Size(1, type);
		}
		if (!username.equals("")) {
			size += ProtoOutput.computeStringSize(2, username);
		}
		if (!password.equals("")) {
			size += ProtoOutput.computeStringSize(3, password);
		}
		return size;
	}

	public SetCredentialsRequest mergeFrom(final ProtoInput input) {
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
			// Tag 8 is field 1 as a varint. Tags 18 and 26 are fields 2 and 3, both
			// length-delimited (2 << 3 | 2 = 18, 3 << 3 | 2 = 26).
			case 8: {
				type = input.readInt32();
				break;
			}
			case 18: {
				username = input.readString();
				break;
			}
			case 26: {
				password = input.readString();
				break;
			}
			}
		}
	}
}
