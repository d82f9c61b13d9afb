/*
 * Carries a user name and a mode as fields 1 and 2 using protocol-buffer tags. writeTo emits them,
 * and computeSerializedSize counts the same bytes with the same checks. mergeFrom reads them back
 * until a 0 tag or a field skipField rejects.
 */
package app.share;

import java.io.IOException;

/**
 * Sets auto login: user name (1), mode (2). Fields equal to their defaults are not written.
 */
public final class SetAutoLoginRequest extends ProtoMessage {

	public String userName;
	public int mode;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	/**
	 * reset() gives userName "" rather than null, which writeTo and computeSerializedSize need
	 * because they call userName.equals.
	 */
	public SetAutoLoginRequest() {
		reset();
	}

	public SetAutoLoginRequest reset() {
		userName = "";
		mode = 0;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (!userName.equals("")) {
			output.writeString(1, userName);
		}
		if (mode != 0) {
			output.writeInt32(2, mode);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (!userName.equals("")) {
			size += ProtoOutput.computeStringSize(1, userName);
		}
		if (mode != 0) {
			size += ProtoOutput.computeInt32Size(2, mode);
		}
		return size;
	}

	public SetAutoLoginRequest mergeFrom(final ProtoInput input) {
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
			// Tag 10 is field 1 with wire type 2 (1 << 3 | 2), and tag 16 below is field 2 as a
			// varint (2 << 3 | 0).
			case 10: {
				userName = input.readString();
				break;
			}
			case 16: {
				mode = input.readInt32();
				break;
			}
			}
		}
	}
}
