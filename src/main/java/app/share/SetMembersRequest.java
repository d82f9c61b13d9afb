/*
 * Carries a group id, a list of member strings and a type as fields 1 to 3, with members repeated
 * one tag per string. writeTo and computeSerializedSize go through the fields in the same order
 * with the same checks. mergeFrom reads them back and appends members to the current array.
 */
package app.share;

import java.io.IOException;

/**
 * Sets a group's members: group id (1), members (2, repeated), type (3). Fields equal to their
 * defaults are not written.
 */
public final class SetMembersRequest extends ProtoMessage {

	public String groupId;
	public String[] members;
	public int type;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public SetMembersRequest() {
		reset();
	}

	/**
	 * Sets groupId to "" and members to an empty array rather than null; writeTo calls
	 * groupId.equals, and the merge below copies from members.
	 */
	public SetMembersRequest reset() {
		groupId = "";
		members = new String[0];
		type = 0;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (!groupId.equals("")) {
			output.writeString(1, groupId);
		}
		if (members != null && members.length > 0) {
			for (int i = 0; i < members.length; i++) {
				// Null entries are not written; computeSerializedSize skips them as well, so the
				// counted size still matches.
				if (members[i] != null) {
					output.writeString(2, members[i]);
				}
			}
		}
		if (type != 0) {
			output.writeInt32(3, type);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (!groupId.equals("")) {
			size += ProtoOutput.computeStringSize(1, groupId);
		}
		if (members != null && members.length > 0) {
			for (int i = 0; i < members.length; i++) {
				if (members[i] != null) {
					size += ProtoOutput.computeStringSize(2, members[i]);
				}
			}
		}
		if (type != 0) {
			size += ProtoOutput.computeInt32Size(3, type);
		}
		return size;
	}

	public SetMembersRequest mergeFrom(final ProtoInput input) {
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
				groupId = input.readString();
				break;
			}
			case 18: {
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 18);
				int i = (members == null) ? 0 : members.length;
				final String[] newArray = new String[i + arrayLength];
				if (i != 0) {
					System.arraycopy(members, 0, newArray, 0, i);
				}
				// Example: members holds 1 string and 2 consecutive entries follow, so newArray
				// has 3 slots. Index 1 is read and then followed by readTag for the next tag.
				// Index 2 is read without one, leaving the following tag to the outer loop.
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = input.readString();
					input.readTag();
				}
				newArray[i] = input.readString();
				members = newArray;
				break;
			}
			case 24: {
				type = input.readInt32();
				break;
			}
			}
		}
	}
}
