/*
 * Carries a group id, the acting member and two member lists, written in field order 1 to 5 with
 * defaults left out, then whatever the base class writes. writeTo and computeSerializedSize test
 * the same conditions field by field, so the size matches the bytes written; a change to one must
 * be made in the other. mergeFrom reads tags until 0, overwriting scalars, merging into a held opr
 * and appending to both arrays.
 */
package app.share;

import java.io.IOException;

/**
 * Members joined a group: group (1), who invited (2), the joining members (3, repeated), the
 * invited members (4, repeated) and whether the user invited themselves (5). Fields equal to their
 * defaults are not written.
 */
public final class GroupInviteNotice extends ProtoMessage {

	public long groupId;
	public GroupMemberProto opr;
	public GroupMemberProto[] members;
	public GroupMemberProto[] invitees;
	public boolean selfFlag;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public GroupInviteNotice() {
		reset();
	}

	public GroupInviteNotice reset() {
		groupId = 0L;
		opr = null;
		// A reset swaps in new empty arrays, dropping any members merged in earlier.
		members = new GroupMemberProto[0];
		invitees = new GroupMemberProto[0];
		selfFlag = false;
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
		// Null entries are left out of the output and of the size alike.
		if (members != null && members.length > 0) {
			for (int i = 0; i < members.length; i++) {
				if (members[i] != null) {
					output.writeMessage(3, members[i]);
				}
			}
		}
		if (invitees != null && invitees.length > 0) {
			for (int i = 0; i < invitees.length; i++) {
				if (invitees[i] != null) {
					output.writeMessage(4, invitees[i]);
				}
			}
		}
		// A false flag writes nothing, so a reader sees the default false either way.
		if (selfFlag != false) {
			output.writeBool(5, selfFlag);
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
		if (members != null && members.length > 0) {
			for (int i = 0; i < members.length; i++) {
				if (members[i] != null) {
					size += ProtoOutput.computeMessageSize(3, members[i]);
				}
			}
		}
		if (invitees != null && invitees.length > 0) {
			for (int i = 0; i < invitees.length; i++) {
				if (invitees[i] != null) {
					size += ProtoOutput.computeMessageSize(4, invitees[i]);
				}
			}
		}
		if (selfFlag != false) {
			size += ProtoOutput.computeBoolSize(5, selfFlag);
		}
		return size;
	}

	public GroupInviteNotice mergeFrom(final ProtoInput input) {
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
			// Each tag is the field number shifted left by 3 with the wire type in the low bits: 8
			// is field 1 as a varint, 18, 26 and 34 are fields 2 to 4 length-delimited, 40 is
			// field 5 as a varint.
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
				int i = (members == null) ? 0 : members.length;
				final GroupMemberProto[] newArray = new GroupMemberProto[i + arrayLength];
				if (i != 0) {
					System.arraycopy(members, 0, newArray, 0, i);
				}
				// Each entry but the last is read and then the next tag of the run is consumed;
				// the last leaves its following tag for the loop above. Example: 2 held and a run
				// of 3, the array grows to 5, i = 2 and 3 consume tags, i = 4 reads last.
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = new GroupMemberProto();
					input.readMessage(newArray[i]);
					input.readTag();
				}
				newArray[i] = new GroupMemberProto();
				input.readMessage(newArray[i]);
				members = newArray;
				break;
			}
			case 34: {
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 34);
				int i = (invitees == null) ? 0 : invitees.length;
				final GroupMemberProto[] newArray = new GroupMemberProto[i + arrayLength];
				if (i != 0) {
					System.arraycopy(invitees, 0, newArray, 0, i);
				}
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = new GroupMemberProto();
					input.readMessage(newArray[i]);
					input.readTag();
				}
				newArray[i] = new GroupMemberProto();
				input.readMessage(newArray[i]);
				invitees = newArray;
				break;
			}
			case 40: {
				selfFlag = input.readBool();
				break;
			}
			}
		}
	}
}
