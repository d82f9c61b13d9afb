/*
 * One group record with an id, an owner id, a name, two times and a member list, as fields 1 to 6.
 * writeTo and computeSerializedSize share the same skip rules (zero longs, a null or empty name,
 * null member entries), keeping the computed size equal to the bytes written. mergeFrom reads tags
 * until 0 and appends members; GroupListResponse and GroupDetailResponse hold instances of it.
 */
package app.share;

import java.io.IOException;

/**
 * A group: id (1), owner (2), name (3), creation and update times (4, 5) and its members (6,
 * repeated). Fields equal to their defaults are not written.
 */
public final class GroupPayload extends ProtoMessage {

	public long id;
	public long ownerId;
	public String name;
	public long createTime;
	public long updateTime;
	public GroupMemberProto[] members;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public GroupPayload() {
		reset();
	}

	/**
	 * A reset replaces members with a new empty array, so members merged earlier are dropped.
	 */
	public GroupPayload reset() {
		id = 0L;
		ownerId = 0L;
		name = "";
		createTime = 0L;
		updateTime = 0L;
		members = new GroupMemberProto[0];
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (id != 0L) {
			output.writeInt64(1, id);
		}
		if (ownerId != 0L) {
			output.writeInt64(2, ownerId);
		}
		// A null name is skipped like an empty one.
		if (name != null && !name.equals("")) {
			output.writeString(3, name);
		}
		if (createTime != 0L) {
			output.writeInt64(4, createTime);
		}
		if (updateTime != 0L) {
			output.writeInt64(5, updateTime);
		}
		if (members != null && members.length > 0) {
			for (int i = 0; i < members.length; i++) {
				if (members[i] != null) {
					output.writeMessage(6, members[i]);
				}
			}
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (id != 0L) {
			size += ProtoOutput.computeInt64Size(1, id);
		}
		if (ownerId != 0L) {
			size += ProtoOutput.computeInt64Size(2, ownerId);
		}
		if (name != null && !name.equals("")) {
			size += ProtoOutput.computeStringSize(3, name);
		}
		if (createTime != 0L) {
			size += ProtoOutput.computeInt64Size(4, createTime);
		}
		if (updateTime != 0L) {
			size += ProtoOutput.computeInt64Size(5, updateTime);
		}
		if (members != null && members.length > 0) {
			for (int i = 0; i < members.length; i++) {
				if (members[i] != null) {
					size += ProtoOutput.computeMessageSize(6, members[i]);
				}
			}
		}
		return size;
	}

	public GroupPayload mergeFrom(final ProtoInput input) {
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
				id = input.readInt64();
				break;
			}
			case 16: {
				ownerId = input.readInt64();
				break;
			}
			case 26: {
				name = input.readString();
				break;
			}
			// Tag 32 is field 4 as a varint (4 << 3 | 0) and 40 is field 5; 26 and 50 are fields 3
			// and 6 length-delimited.
			case 32: {
				createTime = input.readInt64();
				break;
			}
			case 40: {
				updateTime = input.readInt64();
				break;
			}
			case 50: {
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 50);
				int i = (members == null) ? 0 : members.length;
				final GroupMemberProto[] newArray = new GroupMemberProto[i + arrayLength];
				if (i != 0) {
					System.arraycopy(members, 0, newArray, 0, i);
				}
				// Entries before the last consume the following tag of the run; the last leaves
				// the next tag for the loop. With no members held and a run of 4, indices 0 to 2
				// read and consume tags, index 3 reads last.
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
			}
		}
	}
}
