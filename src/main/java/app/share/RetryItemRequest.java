/*
 * Carries the id of one item to retry. An id of 0 is not written, so after mergeFrom a missing id
 * and a 0 id both leave itemId at its current value.
 */
package app.share;

import java.io.IOException;

/**
 * Retries an item: item id (1). Fields equal to their defaults are not written.
 */
public final class RetryItemRequest extends ProtoMessage {

	public long itemId;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public RetryItemRequest() {
		reset();
	}

	public RetryItemRequest reset() {
		itemId = 0L;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (itemId != 0L) {
			output.writeInt64(1, itemId);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (itemId != 0L) {
			size += ProtoOutput.computeInt64Size(1, itemId);
		}
		return size;
	}

	/**
	 * Reads into this instance without clearing it, so reset first when reusing an object, or an
	 * earlier itemId survives input that lacks the field.
	 */
	public RetryItemRequest mergeFrom(final ProtoInput input) {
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
			case 8: {
				itemId = input.readInt64();
				break;
			}
			}
		}
	}
}
