/*
 * Protobuf message carrying a ticket id as int64 field 1. A zero id is left out of both writeTo
 * and computeSerializedSize, and mergeFrom reads fields until the input ends.
 */
package app.share;

import java.io.IOException;

/**
 * Queries a ticket: ticket id (1). Fields equal to their defaults are not written.
 */
public final class QueryTicketRequest extends ProtoMessage {

	public long ticketId;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public QueryTicketRequest() {
		reset();
	}

	public QueryTicketRequest reset() {
		ticketId = 0L;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		// 0 is the default and is not sent. A reader that starts from reset values sees 0 anyway.
		if (ticketId != 0L) {
			output.writeInt64(1, ticketId);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (ticketId != 0L) {
			size += ProtoOutput.computeInt64Size(1, ticketId);
		}
		return size;
	}

	public QueryTicketRequest mergeFrom(final ProtoInput input) {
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
			// Tag 8 is field 1 with wire type 0 (1 << 3 | 0), a varint. Unknown tags are skipped,
			// and an end-group tag stops the read.
			case 8: {
				ticketId = input.readInt64();
				break;
			}
			}
		}
	}
}
