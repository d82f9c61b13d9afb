package app.share;

import java.io.IOException;

/**
 * Shares items: item ids (1, repeated). Fields equal to their defaults are not written.
 */
public final class ShareItemsRequest extends ProtoMessage {

	public String[] itemIds;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public ShareItemsRequest() {
		reset();
	}

	public ShareItemsRequest reset() {
		itemIds = new String[0];
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (itemIds != null && itemIds.length > 0) {
			for (int i = 0; i < itemIds.length; i++) {
				if (itemIds[i] != null) {
					output.writeString(1, itemIds[i]);
				}
			}
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (itemIds != null && itemIds.length > 0) {
			for (int i = 0; i < itemIds.length; i++) {
				if (itemIds[i] != null) {
					size += ProtoOutput.computeStringSize(1, itemIds[i]);
				}
			}
		}
		return size;
	}

	public ShareItemsRequest mergeFrom(final ProtoInput input) {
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
			case 10: {
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 10);
				int i = (itemIds == null) ? 0 : itemIds.length;
				final String[] newArray = new String[i + arrayLength];
				if (i != 0) {
					System.arraycopy(itemIds, 0, newArray, 0, i);
				}
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = input.readString();
					input.readTag();
				}
				newArray[i] = input.readString();
				itemIds = newArray;
				break;
			}
			}
		}
	}
}
