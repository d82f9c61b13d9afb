/*
 * One member record with eight fields: two int64 values, four strings and two int32 levels. A
 * field is written, and counted in computeSerializedSize, only when it differs from what reset
 * sets (0 or the empty string), so both methods must keep the same checks. mergeFrom overwrites
 * each field it reads and leaves the others at their current values.
 */
package app.share;

import java.io.IOException;

/**
 * A group member in group notices: ids (1 to 3), nickname (4), portrait (5), nickname in the group
 * (6) and levels (7, 8). Fields equal to their defaults are not written.
 */
public final class GroupMemberProto extends ProtoMessage {

	public long uuid;
	public long userId;
	public String rstId;
	public String nickname;
	public String portrait;
	public String nicknameInGroup;
	public int nicknameLevel;
	public int profilePicLevel;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public GroupMemberProto() {
		reset();
	}

	public GroupMemberProto reset() {
		uuid = 0L;
		userId = 0L;
		rstId = "";
		nickname = "";
		portrait = "";
		nicknameInGroup = "";
		nicknameLevel = 0;
		profilePicLevel = 0;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (uuid != 0L) {
			output.writeInt64(1, uuid);
		}
		if (userId != 0L) {
			output.writeInt64(2, userId);
		}
		// An empty string is the default and is not written, so a reader gets the empty string
		// back for it.
		if (!rstId.equals("")) {
			output.writeString(3, rstId);
		}
		if (!nickname.equals("")) {
			output.writeString(4, nickname);
		}
		if (!portrait.equals("")) {
			output.writeString(5, portrait);
		}
		if (!nicknameInGroup.equals("")) {
			output.writeString(6, nicknameInGroup);
		}
		if (nicknameLevel != 0) {
			output.writeInt32(7, nicknameLevel);
		}
		if (profilePicLevel != 0) {
			output.writeInt32(8, profilePicLevel);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (uuid != 0L) {
			size += ProtoOutput.computeInt64Size(1, uuid);
		}
		if (userId != 0L) {
			size += ProtoOutput.computeInt64Size(2, userId);
		}
		if (!rstId.equals("")) {
			size += ProtoOutput.computeStringSize(3, rstId);
		}
		if (!nickname.equals("")) {
			size += ProtoOutput.computeStringSize(4, nickname);
		}
		if (!portrait.equals("")) {
			size += ProtoOutput.computeStringSize(5, portrait);
		}
		if (!nicknameInGroup.equals("")) {
			size += ProtoOutput.computeStringSize(6, nicknameInGroup);
		}
		if (nicknameLevel != 0) {
			size += ProtoOutput.computeInt32Size(7, nicknameLevel);
		}
		if (profilePicLevel != 0) {
			size += ProtoOutput.computeInt32Size(8, profilePicLevel);
		}
		return size;
	}

	public GroupMemberProto mergeFrom(final ProtoInput input) {
		while (true) {
			final int tag = input.readTag();
			switch (tag) {
			case 0:
				return this;
			default:
				// An unknown tag is skipped and reading goes on; a false return from skipField
				// stops with the fields read so far.
				if (!ProtoWire.skipField(input, tag)) {
					return this;
				}
				break;
			// Tags 8 and 16 carry fields 1 and 2 as varints (field << 3 | 0); 26 to 50 in steps of
			// 8 carry fields 3 to 6 length-delimited (3 << 3 | 2 = 26); 56 and 64 are fields 7 and
			// 8 as varints.
			case 8: {
				uuid = input.readInt64();
				break;
			}
			case 16: {
				userId = input.readInt64();
				break;
			}
			case 26: {
				rstId = input.readString();
				break;
			}
			case 34: {
				nickname = input.readString();
				break;
			}
			case 42: {
				portrait = input.readString();
				break;
			}
			case 50: {
				nicknameInGroup = input.readString();
				break;
			}
			case 56: {
				nicknameLevel = input.readInt32();
				break;
			}
			case 64: {
				profilePicLevel = input.readInt32();
				break;
			}
			}
		}
	}
}
