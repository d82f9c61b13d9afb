/*
 * Protobuf reply holding one nested MessagePayload as field 1. A null post means the field is
 * absent, so it is neither sized nor written. mergeFrom reads the nested message through
 * ProtoInput.readMessage, which bounds it by its length prefix.
 */
package app.share;

import java.io.IOException;

/**
 * Reply with a recommended post (1). Fields equal to their defaults are not written.
 */
public final class RecommendResponse extends ProtoMessage {

	public MessagePayload post;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public RecommendResponse() {
		reset();
	}

	public RecommendResponse reset() {
		post = null;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (post != null) {
			// writeMessage writes the payload's size prefix first, then its fields.
			output.writeMessage(1, post);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (post != null) {
			size += ProtoOutput.computeMessageSize(1, post);
		}
		return size;
	}

	public RecommendResponse mergeFrom(final ProtoInput input) {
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
			// Tag 10 is field 1, length-delimited. A second occurrence is read into the existing
			// payload and does not replace it.
			case 10: {
				if (post == null) {
					post = new MessagePayload();
				}
				input.readMessage(post);
				break;
			}
			}
		}
	}
}
