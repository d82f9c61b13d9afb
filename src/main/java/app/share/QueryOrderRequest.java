/*
 * Protobuf message carrying an order id string as field 1. writeTo and computeSerializedSize both
 * leave out an empty id, so the size matches the bytes written. mergeFrom reads fields until the
 * input ends.
 */
package app.share;

import java.io.IOException;

/**
 * Queries an order: order id (1). Fields equal to their defaults are not written.
 */
public final class QueryOrderRequest extends ProtoMessage {

	public String orderId;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public QueryOrderRequest() {
		reset();
	}

	public QueryOrderRequest reset() {
		orderId = "";
		// Clearing cachedSize keeps no size computed for the old content.
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (!orderId.equals("")) {
			output.writeString(1, orderId);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (!orderId.equals("")) {
			size += ProtoOutput.computeStringSize(1, orderId);
		}
		return size;
	}

	public QueryOrderRequest mergeFrom(final ProtoInput input) {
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
			// Tag 10 is field 1 with wire type 2 (1 << 3 | 2), the length-delimited string. Other
			// tags are skipped, and an end-group tag ends the read.
			case 10: {
				orderId = input.readString();
				break;
			}
			}
		}
	}
}
