package app.share;

import java.io.IOException;

/**
 * A page of media entries (1, repeated) and the index of the next page (2). Fields equal to their
 * defaults are not written.
 */
public final class CommentsResponse extends ProtoMessage {

	public MediaPayload[] items;
	public long pageIndex;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public CommentsResponse() {
		reset();
	}

	public CommentsResponse reset() {
		items = new MediaPayload[0];
		pageIndex = 0L;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (items != null && items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				if (items[i] != null) {
					output.writeMessage(1, items[i]);
				}
			}
		}
		if (pageIndex != 0L) {
			output.writeInt64(2, pageIndex);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (items != null && items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				if (items[i] != null) {
					size += ProtoOutput.computeMessageSize(1, items[i]);
				}
			}
		}
		if (pageIndex != 0L) {
			size += ProtoOutput.computeInt64Size(2, pageIndex);
		}
		return size;
	}

	public CommentsResponse mergeFrom(final ProtoInput input) {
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
				int i = (items == null) ? 0 : items.length;
				final MediaPayload[] newArray = new MediaPayload[i + arrayLength];
				if (i != 0) {
					System.arraycopy(items, 0, newArray, 0, i);
				}
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = new MediaPayload();
					input.readMessage(newArray[i]);
					input.readTag();
				}
				newArray[i] = new MediaPayload();
				input.readMessage(newArray[i]);
				items = newArray;
				break;
			}
			case 16: {
				pageIndex = input.readInt64();
				break;
			}
			}
		}
	}
}
