/*
 * Holds one boolean flag and moves it to and from the protobuf wire format. reset sets it back to
 * false. writeTo and computeSerializedSize both leave out a false value, so the size matches the
 * bytes written. mergeFrom reads tags until the input ends.
 */
package app.share;

import java.io.IOException;

/**
 * Whether the item is a favourite (1). Fields equal to their defaults are not written.
 */
public final class FavoriteCheckResponse extends ProtoMessage {

	public boolean value;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public FavoriteCheckResponse() {
		reset();
	}

	public FavoriteCheckResponse reset() {
		value = false;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (value != false) {
			output.writeBool(1, value);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (value != false) {
			size += ProtoOutput.computeBoolSize(1, value);
		}
		return size;
	}

	public FavoriteCheckResponse mergeFrom(final ProtoInput input) {
		while (true) {
			final int tag = input.readTag();
			switch (tag) {
			case 0:
				return this;
			// An unknown field is skipped; when skipField returns false, parsing stops and the
			// value read so far is kept.
			default:
				if (!ProtoWire.skipField(input, tag)) {
					return this;
				}
				break;
			// Tag 8 is field 1 (1 << 3) with wire type 0, a varint.
			case 8: {
				value = input.readBool();
				break;
			}
			}
		}
	}
}
