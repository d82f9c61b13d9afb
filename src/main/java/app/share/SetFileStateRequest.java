/*
 * Carries a file's md5 string, a 64-bit length and a state as fields 1 to 3. writeTo and
 * computeSerializedSize apply the same checks in the same order, and mergeFrom reads the fields
 * back.
 */
package app.share;

import java.io.IOException;

/**
 * Sets a file's state: md5 (1), length (2), state (3). Fields equal to their defaults are not
 * written.
 */
public final class SetFileStateRequest extends ProtoMessage {

	public String md5;
	public long length;
	public int state;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	/**
	 * reset() sets md5 to "" rather than null; writeTo and computeSerializedSize call md5.equals
	 * and need a non-null value.
	 */
	public SetFileStateRequest() {
		reset();
	}

	public SetFileStateRequest reset() {
		md5 = "";
		length = 0L;
		state = 0;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (!md5.equals("")) {
			output.writeString(1, md5);
		}
		if (length != 0L) {
			output.writeInt64(2, length);
		}
		if (state != 0) {
			output.writeInt32(3, state);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (!md5.equals("")) {
			size += ProtoOutput.computeStringSize(1, md5);
		}
		if (length != 0L) {
			size += ProtoOutput.computeInt64Size(2, length);
		}
		if (state != 0) {
			size += ProtoOutput.computeInt32Size(3, state);
		}
		return size;
	}

	public SetFileStateRequest mergeFrom(final ProtoInput input) {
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
			// Tags 10, 16 and 24 are fields 1, 2 and 3: 1 << 3 | 2 for the string, then 2 << 3 and
			// 3 << 3 for the varints.
			case 10: {
				md5 = input.readString();
				break;
			}
			case 16: {
				length = input.readInt64();
				break;
			}
			case 24: {
				state = input.readInt32();
				break;
			}
			}
		}
	}
}
