/*
 * Holds a group id, the acting member and a list of owners, written in field order 1 to 3 with a
 * zero id, a null opr and null entries left out. computeSerializedSize mirrors writeTo check for
 * check. mergeFrom overwrites groupId, merges into any opr already held and appends each run of
 * owners to the existing array.
 */
package app.share;

import java.io.IOException;

/**
 * A group changed owner: group (1), who changed it (2) and the new owners (3, repeated). Fields
 * equal to their defaults are not written.
 */
public final class GroupOwnerNotice extends ProtoMessage {

	public long groupId;
	public GroupMemberProto opr;
	public GroupMemberProto[] owners;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public GroupOwnerNotice() {
		reset();
	}

	public GroupOwnerNotice reset() {
		groupId = 0L;
		opr = null;
		owners = new GroupMemberProto[0];
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (groupId != 0L) {
			output.writeInt64(1, groupId);
		}
		if (opr != null) {
			output.writeMessage(2, opr);
		}
		if (owners != null && owners.length > 0) {
			for (int i = 0; i < owners.length; i++) {
				if (owners[i] != null) {
					output.writeMessage(3, owners[i]);
				}
			}
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (groupId != 0L) {
			size += ProtoOutput.computeInt64Size(1, groupId);
		}
		if (opr != null) {
			size += ProtoOutput.computeMessageSize(2, opr);
		}
		if (owners != null && owners.length > 0) {
			for (int i = 0; i < owners.length; i++) {
				if (owners[i] != null) {
					size += ProtoOutput.computeMessageSize(3, owners[i]);
				}
			}
		}
		return size;
	}

	public GroupOwnerNotice mergeFrom(final ProtoInput input) {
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
			// Tag 8 is field 1 as a varint; 18 and 26 are fields 2 and 3, both length-delimited (2
			// << 3 | 2 = 18).
			case 8: {
				groupId = input.readInt64();
				break;
			}
			case 18: {
				if (opr == null) {
					opr = new GroupMemberProto();
				}
				input.readMessage(opr);
				break;
			}
			case 26: {
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 26);
				int i = (owners == null) ? 0 : owners.length;
				final GroupMemberProto[] newArray = new GroupMemberProto[i + arrayLength];
				if (i != 0) {
					System.arraycopy(owners, 0, newArray, 0, i);
				}
				// All but the last entry are followed by reading the run's next tag; with 1 owner
				// held and a run of 2, the array grows to 3, index 1 reads and consumes a tag,
				// index 2 reads last.
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = new GroupMemberProto();
					input.readMessage(newArray[i]);
					input.readTag();
				}
				newArray[i] = new GroupMemberProto();
				input.readMessage(newArray[i]);
				owners = newArray;
				break;
			}
			}
		}
	}
}
