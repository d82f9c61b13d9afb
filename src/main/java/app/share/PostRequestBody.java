/*
 * One message with a single int64 field, number 1. writeTo and computeSerializedSize both leave
 * out a postId of 0, so the size they report matches the bytes written.
 */
package app.share;

import java.io.IOException;

/**
 * Publishes a prepared post (1). Fields equal to their defaults are not written.
 */
public final class PostRequestBody extends ProtoMessage {

	public long postId;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public PostRequestBody() {
		reset();
	}

	public PostRequestBody reset() {
		postId = 0L;
		// -1 marks the cached size as not yet computed.
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (postId != 0L) {
			output.writeInt64(1, postId);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (postId != 0L) {
			size += ProtoOutput.computeInt64Size(1, postId);
		}
		return size;
	}

	public PostRequestBody mergeFrom(final ProtoInput input) {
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
			// Tag 8 is field 1 shifted left three bits with varint wire type 0: (1 << 3) | 0 = 8.
			case 8: {
				postId = input.readInt64();
				break;
			}
			}
		}
	}
}
