/*
 * A protocol-buffer message with three fields, each written only when it differs from its reset
 * value; computeSerializedSize adds the sizes of exactly the fields writeTo writes. mergeFrom
 * reads until tag 0 and overwrites fields as they appear, so fields absent from the input keep
 * their current values instead of being reset.
 */
package app.share;

import java.io.IOException;

/**
 * Updates an entry: id (1), name (2), type (3). Fields equal to their defaults are not written.
 */
public final class UpdateEntryRequest extends ProtoMessage {

	public long id;
	public String name;
	public int type;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public UpdateEntryRequest() {
		reset();
	}

	public UpdateEntryRequest reset() {
		id = 0L;
		name = "";
		type = 0;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (id != 0L) {
			output.writeInt64(1, id);
		}
		// name must not be null here, since equals is called on it; reset sets it to the empty
		// string.
		if (!name.equals("")) {
			output.writeString(2, name);
		}
		if (type != 0) {
			output.writeInt32(3, type);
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
		if (type != 0) {
			size += ProtoOutput.computeInt32Size(3, type);
		}
		return size;
	}

	public UpdateEntryRequest mergeFrom(final ProtoInput input) {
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
			// Each tag is the field number times 8 plus the wire type: 8 is id (varint), 18 is
			// name (length-delimited) and 24 is type (varint).
			case 8: {
				id = input.readInt64();
				break;
			}
			case 18: {
				name = input.readString();
				break;
			}
			case 24: {
				type = input.readInt32();
				break;
			}
			}
		}
	}
}
