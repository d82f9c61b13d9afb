package app.share;

import java.io.IOException;

/**
 * Reply with the address-book entries the server knows (1, repeated). Fields equal to their
 * defaults are not written.
 */
public final class AddressBookResponse extends ProtoMessage {

	public AddressBookItem[] items;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public AddressBookResponse() {
		reset();
	}

	public AddressBookResponse reset() {
		items = new AddressBookItem[0];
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
		return size;
	}

	public AddressBookResponse mergeFrom(final ProtoInput input) {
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
				final AddressBookItem[] newArray = new AddressBookItem[i + arrayLength];
				if (i != 0) {
					System.arraycopy(items, 0, newArray, 0, i);
				}
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = new AddressBookItem();
					input.readMessage(newArray[i]);
					input.readTag();
				}
				newArray[i] = new AddressBookItem();
				input.readMessage(newArray[i]);
				items = newArray;
				break;
			}
			}
		}
	}
}
