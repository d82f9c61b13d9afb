/*
 * Encodes and decodes a one-field message holding a transfer id in the protocol buffer wire
 * format. A zero id is the default, so writeTo and computeSerializedSize both leave it out, and an
 * encoded default message carries only the base class's part.
 */
package app.share;

import java.io.IOException;

/**
 * Confirms a transfer: transferId (1). Fields equal to their defaults are
 * not written.
 */
public final class ConfirmTransferRequest extends ProtoMessage {

	public long transferId;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public ConfirmTransferRequest() {
		reset();
	}

	public ConfirmTransferRequest reset() {
		transferId = 0L;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (transferId != 0L) {
			output.writeInt64(1, transferId);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (transferId != 0L) {
			size += ProtoOutput.computeInt64Size(1, transferId);
		}
		return size;
	}

	public ConfirmTransferRequest mergeFrom(final ProtoInput input) {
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
			// Tag 8 is field 1 as a varint; any other nonzero tag goes to skipField.
			case 8: {
				transferId = input.readInt64();
				break;
			}
			}
		}
	}
}
