package app.share;

import java.io.IOException;

/**
 * A page of topics (1, repeated) and the index of the next page (2). Fields equal to their
 * defaults are not written.
 */
public final class TopicsResponse extends ProtoMessage {

	public TopicPayload[] items;
	public long index;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public TopicsResponse() {
		reset();
	}

	public TopicsResponse reset() {
		items = new TopicPayload[0];
		index = 0L;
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
		if (index != 0L) {
			output.writeInt64(2, index);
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
		if (index != 0L) {
			size += ProtoOutput.computeInt64Size(2, index);
		}
		return size;
	}

	public TopicsResponse mergeFrom(final ProtoInput input) {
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
				final TopicPayload[] newArray = new TopicPayload[i + arrayLength];
				if (i != 0) {
					System.arraycopy(items, 0, newArray, 0, i);
				}
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = new TopicPayload();
					input.readMessage(newArray[i]);
					input.readTag();
				}
				newArray[i] = new TopicPayload();
				input.readMessage(newArray[i]);
				items = newArray;
				break;
			}
			case 16: {
				index = input.readInt64();
				break;
			}
			}
		}
	}
}
