/*
 * Carries an id and a name as a protobuf message. mergeFrom fills the fields from tags 8 and 18,
 * and writeTo and computeSerializedSize both leave out fields still at their defaults, so the two
 * must keep the same checks.
 */
package app.share;

import java.io.IOException;

/**
 * A name given to an id: id (1), name (2). Fields equal to their defaults are not written.
 */
public final class NamedNotice extends ProtoMessage {

	public long id;
	public String name;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public NamedNotice() {
		reset();
	}

	public NamedNotice reset() {
		id = 0L;
		// The empty string is the default that writeTo and computeSerializedSize treat as unset.
		name = "";
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (id != 0L) {
			output.writeInt64(1, id);
		}
		if (!name.equals("")) {
			output.writeString(2, name);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (id != 0L) {
			size += ProtoOutput.computeInt64Size(1, id);
		}
		if (!name.equals("")) {
			size += ProtoOutput.computeStringSize(2, name);
		}
		return size;
	}

	public NamedNotice mergeFrom(final ProtoInput input) {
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
			// Tag 8 is field 1 as a varint (1 << 3 | 0).
			case 8: {
				id = input.readInt64();
				break;
			}
			// Tag 18 is field 2, length-delimited (2 << 3 | 2).
			case 18: {
				name = input.readString();
				break;
			}
			}
		}
	}
}
