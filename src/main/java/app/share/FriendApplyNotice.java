/*
 * Carries a friend request's user as a message in protobuf wire format. userInfo starts as null
 * and is written, and counted in the size, only when it is set.
 */
package app.share;

import java.io.IOException;

/**
 * Someone asked to be a friend: the user (1). Fields equal to their defaults are not written.
 */
public final class FriendApplyNotice extends ProtoMessage {

	public MemberProto userInfo;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public FriendApplyNotice() {
		reset();
	}

	public FriendApplyNotice reset() {
		userInfo = null;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (userInfo != null) {
			output.writeMessage(1, userInfo);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (userInfo != null) {
			size += ProtoOutput.computeMessageSize(1, userInfo);
		}
		return size;
	}

	public FriendApplyNotice mergeFrom(final ProtoInput input) {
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
				// Tag 10 is field 1, length-delimited. An existing userInfo is reused, so a
				// repeated field 1 merges into it instead of replacing it.
				if (userInfo == null) {
					userInfo = new MemberProto();
				}
				input.readMessage(userInfo);
				break;
			}
			}
		}
	}
}
