/*
 * Holds one tab's name and key and converts them to and from the protobuf wire format, writing
 * each only when it is non-null and non-empty.
 */
package app.share;

import java.io.IOException;

/**
 * A feed tab: name (1) and key (2). Fields equal to their defaults are not written.
 */
public final class TagItem extends ProtoMessage {

	public String name;
	public String key;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public TagItem() {
		reset();
	}

	public TagItem reset() {
		name = "";
		key = "";
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		// A field set to null is treated like an empty one and is not written, instead of
		// throwing.
		if (name != null && !name.equals("")) {
			output.writeString(1, name);
		}
		if (key != null && !key.equals("")) {
			output.writeString(2, key);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (name != null && !name.equals("")) {
			size += ProtoOutput.computeStringSize(1, name);
		}
		if (key != null && !key.equals("")) {
			size += ProtoOutput.computeStringSize(2, key);
		}
		return size;
	}

	public TagItem mergeFrom(final ProtoInput input) {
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
			// Tag 10 is field 1 and tag 18 is field 2, both length-delimited ((1<<3)|2 and
			// (2<<3)|2). Other tags are skipped, and parsing stops when the input gives 0.
			case 10: {
				name = input.readString();
				break;
			}
			case 18: {
				key = input.readString();
				break;
			}
			}
		}
	}
}
