/*
 * Holds a notice that a group was renamed as public fields and converts it to and from the tagged
 * protobuf wire format. reset runs from the constructor, so name starts as "" and opr as null.
 */
package app.share;

import java.io.IOException;

/**
 * A group was renamed: group (1), who renamed it (2) and the new name (3). Fields equal to their
 * defaults are not written.
 */
public final class GroupRenameNotice extends ProtoMessage {

	public long groupId;
	public GroupMemberProto opr;
	public String name;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public GroupRenameNotice() {
		reset();
	}

	public GroupRenameNotice reset() {
		groupId = 0L;
		opr = null;
		name = "";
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
		// name is not checked for null, so it must hold a string before writeTo or a size
		// computation.
		if (!name.equals("")) {
			output.writeString(3, name);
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
		if (!name.equals("")) {
			size += ProtoOutput.computeStringSize(3, name);
		}
		return size;
	}

	public GroupRenameNotice mergeFrom(final ProtoInput input) {
		while (true) {
			final int tag = input.readTag();
			// Tag 26 is field 3, length-delimited. A later name in the input replaces an earlier
			// one, while a repeated opr merges into the first.
			switch (tag) {
			case 0:
				return this;
			default:
				if (!ProtoWire.skipField(input, tag)) {
					return this;
				}
				break;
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
				name = input.readString();
				break;
			}
			}
		}
	}
}
