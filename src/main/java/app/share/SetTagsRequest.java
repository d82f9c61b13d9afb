/*
 * Encodes a list of tag names as repeated string field 1 and a single tag name as field 2. Null
 * list entries and an empty tagName are skipped alike when writing and when sizing. mergeFrom
 * appends to the list rather than replacing it.
 */
package app.share;

import java.io.IOException;

/**
 * Sets tags: tag names (1, repeated), tag name (2). Fields equal to their defaults are not
 * written.
 */
public final class SetTagsRequest extends ProtoMessage {

	public String[] tagNames;
	public String tagName;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public SetTagsRequest() {
		reset();
	}

	public SetTagsRequest reset() {
		tagNames = new String[0];
		tagName = "";
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (tagNames != null && tagNames.length > 0) {
			for (int i = 0; i < tagNames.length; i++) {
				// Null entries are dropped on write, so the count read back can be lower than
				// tagNames.length.
				if (tagNames[i] != null) {
					output.writeString(1, tagNames[i]);
				}
			}
		}
		// tagName must not be null here, because equals is called on it.
		if (!tagName.equals("")) {
			output.writeString(2, tagName);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (tagNames != null && tagNames.length > 0) {
			for (int i = 0; i < tagNames.length; i++) {
				if (tagNames[i] != null) {
					size += ProtoOutput.computeStringSize(1, tagNames[i]);
				}
			}
		}
		if (!tagName.equals("")) {
			size += ProtoOutput.computeStringSize(2, tagName);
		}
		return size;
	}

	public SetTagsRequest mergeFrom(final ProtoInput input) {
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
				int i = (tagNames == null) ? 0 : tagNames.length;
				final String[] newArray = new String[i + arrayLength];
				if (i != 0) {
					System.arraycopy(tagNames, 0, newArray, 0, i);
				}
				// Suppose 2 names are held and 3 arrive in a row. The new array has 5 slots. Slots
				// 2 and 3 each read a string and then the next tag 10. Slot 4 is read after the
				// loop, so the tag that follows it is left for the outer readTag.
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = input.readString();
					input.readTag();
				}
				newArray[i] = input.readString();
				tagNames = newArray;
				break;
			}
			case 18: {
				tagName = input.readString();
				break;
			}
			}
		}
	}
}
