/*
 * Carries a name and a level as fields 1 and 2. writeTo and computeSerializedSize check both the
 * same way, and mergeFrom fills them from a tag stream.
 */
package app.share;

import java.io.IOException;

/**
 * Sets a level: name (1), level (2). Fields equal to their defaults are not written.
 */
public final class SetLevelRequest extends ProtoMessage {

	public String name;
	public int level;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	/**
	 * reset() gives name "" rather than null, which the equals calls in writeTo and
	 * computeSerializedSize depend on.
	 */
	public SetLevelRequest() {
		reset();
	}

	public SetLevelRequest reset() {
		name = "";
		level = 0;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (!name.equals("")) {
			output.writeString(1, name);
		}
		if (level != 0) {
			output.writeInt32(2, level);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (!name.equals("")) {
			size += ProtoOutput.computeStringSize(1, name);
		}
		if (level != 0) {
			size += ProtoOutput.computeInt32Size(2, level);
		}
		return size;
	}

	public SetLevelRequest mergeFrom(final ProtoInput input) {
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
			// Tag 10 is field 1, length-delimited (1 << 3 | 2), and tag 16 is field 2 as a varint.
			case 10: {
				name = input.readString();
				break;
			}
			case 16: {
				level = input.readInt32();
				break;
			}
			}
		}
	}
}
