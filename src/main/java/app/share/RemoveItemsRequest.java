package app.share;

import java.io.IOException;

/**
 * Removes items: item ids (1, repeated). Fields equal to their defaults are not written.
 */
public final class RemoveItemsRequest extends ProtoMessage {

	public long[] itemIds;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public RemoveItemsRequest() {
		reset();
	}

	public RemoveItemsRequest reset() {
		itemIds = new long[0];
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (itemIds != null && itemIds.length > 0) {
			for (int i = 0; i < itemIds.length; i++) {
				output.writeInt64(1, itemIds[i]);
			}
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (itemIds != null && itemIds.length > 0) {
			for (int i = 0; i < itemIds.length; i++) {
				size += ProtoOutput.computeInt64Size(1, itemIds[i]);
			}
		}
		return size;
	}

	public RemoveItemsRequest mergeFrom(final ProtoInput input) {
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
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 8);
				int i = (itemIds == null) ? 0 : itemIds.length;
				final long[] newArray = new long[i + arrayLength];
				if (i != 0) {
					System.arraycopy(itemIds, 0, newArray, 0, i);
				}
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = input.readInt64();
					input.readTag();
				}
				newArray[i] = input.readInt64();
				itemIds = newArray;
				break;
			}
			}
		}
	}
}
