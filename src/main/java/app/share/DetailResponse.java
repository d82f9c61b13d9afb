/*
 * Protobuf reply carrying one nested TopicPayload. A null item is neither written nor counted in
 * the size, and mergeFrom fills it from tag 10.
 */
package app.share;

import java.io.IOException;

/**
 * Reply with one topic (1). Fields equal to their defaults are not written.
 */
public final class DetailResponse extends ProtoMessage {

	public TopicPayload item;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public DetailResponse() {
		reset();
	}

	public DetailResponse reset() {
		item = null;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (item != null) {
			output.writeMessage(1, item);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (item != null) {
			size += ProtoOutput.computeMessageSize(1, item);
		}
		return size;
	}

	public DetailResponse mergeFrom(final ProtoInput input) {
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
			// Tag 10 is field 1, length-delimited (1 << 3 | 2). The payload is created only when
			// absent, so a second occurrence merges into the existing item rather than replacing
			// it.
			case 10: {
				if (item == null) {
					item = new TopicPayload();
				}
				input.readMessage(item);
				break;
			}
			}
		}
	}
}
