/*
 * Wraps a single share id as protobuf field 1. writeTo and computeSerializedSize apply the same
 * empty-string test, so the size counted matches what is written, and mergeFrom reads tags until
 * tag 0 ends the input.
 */
package app.share;

import java.io.IOException;

/**
 * Shares one item: share id (1). Fields equal to their defaults are not written.
 */
public final class ShareItemRequest extends ProtoMessage {

	public String shareId;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public ShareItemRequest() {
		reset();
	}

	public ShareItemRequest reset() {
		shareId = "";
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (!shareId.equals("")) {
			output.writeString(1, shareId);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (!shareId.equals("")) {
			size += ProtoOutput.computeStringSize(1, shareId);
		}
		return size;
	}

	public ShareItemRequest mergeFrom(final ProtoInput input) {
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
			// Tag 10 is field 1 with the length-delimited wire type, (1 << 3) | 2. If the id
			// arrives twice, the later value wins.
			case 10: {
				shareId = input.readString();
				break;
			}
			}
		}
	}
}
