/*
 * Carries one query string in field 1. writeTo and computeSerializedSize share the null and empty
 * check, and mergeFrom reads the string back.
 */
package app.share;

import java.io.IOException;

/**
 * Looks up by a query string in field 1. An empty query is not written and reads back as empty.
 */
public final class SetFilterRequest extends ProtoMessage {

	public String query;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public SetFilterRequest() {
		reset();
	}

	public SetFilterRequest reset() {
		query = "";
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		// A null query is left out like an empty one instead of failing in equals.
		if (query != null && !query.equals("")) {
			output.writeString(1, query);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (query != null && !query.equals("")) {
			size += ProtoOutput.computeStringSize(1, query);
		}
		return size;
	}

	/**
	 * Reading into a used instance keeps the old query unless tag 10 (field 1, length-delimited)
	 * appears; call reset() first for a clean read.
	 */
	public SetFilterRequest mergeFrom(final ProtoInput input) {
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
				query = input.readString();
				break;
			}
			}
		}
	}
}
