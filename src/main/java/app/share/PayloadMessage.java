/*
 * Protobuf-style message wrapping one nested Sender message in field 1. The field is omitted when
 * payload is null.
 */
package app.share;

import java.io.IOException;

public final class PayloadMessage extends ProtoMessage {

	public Sender payload;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public PayloadMessage() {
		reset();
	}

	public PayloadMessage reset() {
		payload = null;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (payload != null) {
			output.writeMessage(1, payload);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (payload != null) {
			size += ProtoOutput.computeMessageSize(1, payload);
		}
		return size;
	}

	public PayloadMessage mergeFrom(final ProtoInput input) {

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
			// Tag 10 is field 1, length-delimited. An existing payload is merged into rather than
			// replaced, so repeated occurrences combine their fields.
			case 10: {
				if (payload == null) {
					payload = new Sender();
				}
				input.readMessage(payload);
				break;
			}
			}
		}
	}
}
