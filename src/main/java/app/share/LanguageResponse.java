/*
 * Serializes a list of languages as repeated field 1 of nested Item messages and reads it back.
 * Each Item holds a code, two names and a selected flag as fields 1 to 4. writeTo and
 * computeSerializedSize walk the same non-null entries in order, while mergeFrom appends parsed
 * entries to items.
 */
package app.share;

import java.io.IOException;

/**
 * Reply with the content languages (1, repeated). Fields equal to their defaults are not written.
 */
public final class LanguageResponse extends ProtoMessage {

	public Item[] items;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public LanguageResponse() {
		reset();
	}

	public LanguageResponse reset() {
		// An empty array rather than null, so a reset response writes no entries.
		items = new Item[0];
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (items != null && items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				// Null slots are skipped here and in computeSerializedSize alike, so fewer entries
				// than items.length can be written.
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

	public LanguageResponse mergeFrom(final ProtoInput input) {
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
				final Item[] newArray = new Item[i + arrayLength];
				if (i != 0) {
					System.arraycopy(items, 0, newArray, 0, i);
				}
				// Every entry but the last reads its message and then the next tag, which is the
				// 10 of the entry that follows. The last is read without it, so the outer loop's
				// readTag sees whatever comes next. With 2 items held and 3 entries counted, the
				// array has 5 slots: indexes 2 and 3 consume a tag and index 4 does not.
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = new Item();
					input.readMessage(newArray[i]);
					input.readTag();
				}
				newArray[i] = new Item();
				input.readMessage(newArray[i]);
				items = newArray;
				break;
			}
			}
		}
	}

	/**
	 * A language: its code (1), English name (2), own name (3) and whether the user chose it (4). Fields equal to their defaults are
	 * not written.
	 */
	public static final class Item extends ProtoMessage {

		public String code;
		public String name;
		public String nativeName;
		public boolean selected;

		@Override
		public ProtoMessage readFrom(ProtoInput input) {
			return mergeFrom(input);
		}

		public Item() {
			reset();
		}

		public Item reset() {
			code = "";
			name = "";
			nativeName = "";
			selected = false;
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(ProtoOutput output) throws IOException {
			if (!code.equals("")) {
				output.writeString(1, code);
			}
			if (!name.equals("")) {
				output.writeString(2, name);
			}
			if (!nativeName.equals("")) {
				output.writeString(3, nativeName);
			}
			// A false flag is the default and is left out, so computeSerializedSize likewise adds
			// its size only when it is true.
			if (selected) {
				output.writeBool(4, selected);
			}
			super.writeTo(output);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if (!code.equals("")) {
				size += ProtoOutput.computeStringSize(1, code);
			}
			if (!name.equals("")) {
				size += ProtoOutput.computeStringSize(2, name);
			}
			if (!nativeName.equals("")) {
				size += ProtoOutput.computeStringSize(3, nativeName);
			}
			if (selected) {
				size += ProtoOutput.computeBoolSize(4, selected);
			}
			return size;
		}

		public Item mergeFrom(final ProtoInput input) {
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
					code = input.readString();
					break;
				}
				case 18: {
					name = input.readString();
					break;
				}
				case 26: {
					nativeName = input.readString();
					break;
				}
				// Tag 32 is field 4 as a varint, the bool; 10, 18 and 26 are fields 1 to 3 as
				// length-delimited strings.
				case 32: {
					selected = input.readBool();
					break;
				}
				}
			}
		}
	}
}
