/*
 * Carries a 64-bit user id and a list of group strings in field 2, which is repeated with one tag
 * per string. writeTo and computeSerializedSize skip the same entries, and mergeFrom appends the
 * strings it reads to the current array.
 */
package app.share;

import java.io.IOException;

/**
 * Sets a user's groups: user id (1), groups (2, repeated). Fields equal to their defaults are not
 * written.
 */
public final class SetGroupsRequest extends ProtoMessage {

	public long userId;
	public String[] groups;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public SetGroupsRequest() {
		reset();
	}

	public SetGroupsRequest reset() {
		userId = 0L;
		groups = new String[0];
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (userId != 0L) {
			output.writeInt64(1, userId);
		}
		if (groups != null && groups.length > 0) {
			for (int i = 0; i < groups.length; i++) {
				// Null entries are skipped, so an array of 3 with one null writes 2 strings;
				// computeSerializedSize skips them too.
				if (groups[i] != null) {
					output.writeString(2, groups[i]);
				}
			}
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (userId != 0L) {
			size += ProtoOutput.computeInt64Size(1, userId);
		}
		if (groups != null && groups.length > 0) {
			for (int i = 0; i < groups.length; i++) {
				if (groups[i] != null) {
					size += ProtoOutput.computeStringSize(2, groups[i]);
				}
			}
		}
		return size;
	}

	public SetGroupsRequest mergeFrom(final ProtoInput input) {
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
				userId = input.readInt64();
				break;
			}
			// Tag 18 is field 2, length-delimited (2 << 3 | 2). Reading twice without reset()
			// leaves the old groups first and the new ones after them.
			case 18: {
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 18);
				int i = (groups == null) ? 0 : groups.length;
				final String[] newArray = new String[i + arrayLength];
				if (i != 0) {
					System.arraycopy(groups, 0, newArray, 0, i);
				}
				// Reads a tag after every string but the last. The case was entered with the first
				// tag already consumed, and the tag after the list is left for the outer loop's
				// readTag.
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = input.readString();
					input.readTag();
				}
				newArray[i] = input.readString();
				groups = newArray;
				break;
			}
			}
		}
	}
}
