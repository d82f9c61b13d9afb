/*
 * Wraps a single GroupProto as field 1, written and sized only when not null. Reading tag 10
 * (field 1, length-delimited) creates the GroupProto on first use and merges later occurrences
 * into it; other tags are skipped until a tag of 0.
 */
package app.share;

import java.io.IOException;

/**
 * Users acted on one of the user's posts: the notice (1). Fields equal to their defaults are not
 * written.
 */
public final class GroupMembersNotice extends ProtoMessage {

	public GroupProto groupInfo;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public GroupMembersNotice() {
		reset();
	}

	public GroupMembersNotice reset() {
		groupInfo = null;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (groupInfo != null) {
			output.writeMessage(1, groupInfo);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (groupInfo != null) {
			size += ProtoOutput.computeMessageSize(1, groupInfo);
		}
		return size;
	}

	public GroupMembersNotice mergeFrom(final ProtoInput input) {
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
				// Reusing the held instance makes a second field 1 merge into the first rather
				// than replace it.
				if (groupInfo == null) {
					groupInfo = new GroupProto();
				}
				input.readMessage(groupInfo);
				break;
			}
			}
		}
	}
}
