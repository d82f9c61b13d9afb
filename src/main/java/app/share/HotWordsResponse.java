/*
 * Holds a reply whose one field, number 1, is a nested Data message carrying a repeated list of
 * hot-word strings, in protobuf-style encoding. writeTo and computeSerializedSize walk the same
 * fields in the same order, then add what the base class writes after them. mergeFrom reads tags
 * until tag 0 and merges into what is already set.
 */
package app.share;

import java.io.IOException;

/**
 * Reply with the hot words (1). Fields equal to their defaults are not written.
 */
public final class HotWordsResponse extends ProtoMessage {

	public Data data;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public HotWordsResponse() {
		reset();
	}

	public HotWordsResponse reset() {
		// A null data leaves field 1 out of both the output and the computed size.
		data = null;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (data != null) {
			output.writeMessage(1, data);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (data != null) {
			size += ProtoOutput.computeMessageSize(1, data);
		}
		return size;
	}

	public HotWordsResponse mergeFrom(final ProtoInput input) {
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
			// Tag 10 is field 1, length-delimited (1 << 3 | 2). A repeated occurrence merges into
			// the same Data instead of replacing it.
			case 10: {
				if (data == null) {
					data = new Data();
				}
				input.readMessage(data);
				break;
			}
			}
		}
	}

	/**
	 * The hot words (1, repeated). Fields equal to their defaults are not written.
	 */
	public static final class Data extends ProtoMessage {

		/**
		 * Never null after reset. Null entries are skipped when writing and sizing.
		 */
		public String[] words;

		@Override
		public ProtoMessage readFrom(ProtoInput input) {
			return mergeFrom(input);
		}

		public Data() {
			reset();
		}

		public Data reset() {
			words = new String[0];
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(ProtoOutput output) throws IOException {
			if (words != null && words.length > 0) {
				for (int i = 0; i < words.length; i++) {
					if (words[i] != null) {
						output.writeString(1, words[i]);
					}
				}
			}
			super.writeTo(output);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if (words != null && words.length > 0) {
				for (int i = 0; i < words.length; i++) {
					if (words[i] != null) {
						size += ProtoOutput.computeStringSize(1, words[i]);
					}
				}
			}
			return size;
		}

		public Data mergeFrom(final ProtoInput input) {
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
					int i = (words == null) ? 0 : words.length;
					final String[] newArray = new String[i + arrayLength];
					if (i != 0) {
						System.arraycopy(words, 0, newArray, 0, i);
					}
					// Example: with 2 words already held and 3 entries in a row on the wire,
					// arrayLength is 3 and the array has 5 slots. Slots 2 and 3 are read here,
					// each followed by readTag to consume the next entry's tag. Slot 4 is read
					// after the loop without one, so the outer loop reads the following tag
					// itself.
					for (; i < newArray.length - 1; ++i) {
						newArray[i] = input.readString();
						input.readTag();
					}
					newArray[i] = input.readString();
					words = newArray;
					break;
				}
				}
			}
		}
	}
}
