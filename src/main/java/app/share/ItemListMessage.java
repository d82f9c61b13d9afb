/*
 * Protobuf-style message holding a repeated ItemMessage list plus a timestamp, a type and a name.
 * Default values (zero, empty string) are left out on write. mergeFrom appends list elements to
 * those already present, overwrites the scalars, and skips unknown fields.
 */
package app.share;

import java.io.IOException;

public final class ItemListMessage extends ProtoMessage {

	public ItemMessage[] items;
	public long timestamp;
	public int type;
	public String name;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public ItemListMessage() {
		reset();
	}

	public ItemListMessage reset() {
		items = ItemMessage.emptyArray();
		timestamp = 0L;
		type = 0;
		name = "";
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		// Null entries in items are skipped on write, and computeSerializedSize skips them the
		// same way, so the size stays in step with the output.
		if (items != null && items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				ItemMessage element = items[i];
				if (element != null) {
					output.writeMessage(1, element);
				}
			}
		}
		if (timestamp != 0L) {
			output.writeInt64(2, timestamp);
		}
		if (type != 0) {
			output.writeInt32(3, type);
		}
		if (!name.equals("")) {
			output.writeString(4, name);
		}

		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (items != null && items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				ItemMessage element = items[i];
				if (element != null) {
					size += ProtoOutput.computeMessageSize(1, element);
				}
			}
		}
		if (timestamp != 0L) {
			size += ProtoOutput.computeInt64Size(2, timestamp);
		}
		if (type != 0) {
			size += ProtoOutput.computeInt32Size(3, type);
		}
		if (!name.equals("")) {
			size += ProtoOutput.computeStringSize(4, name);
		}
		return size;
	}

	public ItemListMessage mergeFrom(final ProtoInput input) {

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
			// Tag 10 is field 1, length-delimited (1 << 3 | 2). New elements are appended after
			// existing ones; e.g. 2 held and a count of 3 gives an array of 5, with slots 2 to 4
			// read here.
			case 10: {
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 10);
				int i = (items == null) ? 0 : items.length;
				final ItemMessage[] newArray = new ItemMessage[i + arrayLength];
				if (i != 0) {
					System.arraycopy(items, 0, newArray, 0, i);
				}
				// Each pass reads a message, then consumes the tag of the next one without
				// checking it. This relies on the count covering only consecutive field-1 entries.
				// The last element skips the readTag so the outer loop reads the following tag.
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = new ItemMessage();
					input.readMessage(newArray[i]);
					input.readTag();
				}
				newArray[i] = new ItemMessage();
				input.readMessage(newArray[i]);
				items = newArray;
				break;
			}
			case 16: {
				timestamp = input.readInt64();
				break;
			}

			// Only 0 and 1 are accepted for type; any other value is read and dropped, leaving
			// type as it was.
			case 24:
				final int value = input.readInt32();
				switch (value) {
				case 0:
				case 1:
					type = value;
					break;
				}
				break;
			case 34: {
				name = input.readString();
				break;
			}
			}
		}
	}
}
