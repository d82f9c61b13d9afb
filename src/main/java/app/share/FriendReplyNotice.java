/*
 * Carries the answer to a friend request as a message in protobuf wire format. The user is written
 * only when set and the status only when nonzero, so an accepted answer with status 0 sends no
 * status at all.
 */
package app.share;

import java.io.IOException;

/**
 * The answer to a friend request: the user (1) and status (2), 0 or 200 when accepted. Fields
 * equal to their defaults are not written.
 */
public final class FriendReplyNotice extends ProtoMessage {

	public UserProto user;
	public int status;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public FriendReplyNotice() {
		reset();
	}

	public FriendReplyNotice reset() {
		user = null;
		status = 0;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (user != null) {
			output.writeMessage(1, user);
		}
		if (status != 0) {
			output.writeInt32(2, status);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (user != null) {
			size += ProtoOutput.computeMessageSize(1, user);
		}
		if (status != 0) {
			size += ProtoOutput.computeInt32Size(2, status);
		}
		return size;
	}

	public FriendReplyNotice mergeFrom(final ProtoInput input) {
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
			// Tag 10 is field 1 (length-delimited), merged into an existing user if one is held.
			// Tag 16 is field 2 as a varint.
			case 10: {
				if (user == null) {
					user = new UserProto();
				}
				input.readMessage(user);
				break;
			}
			case 16: {
				status = input.readInt32();
				break;
			}
			}
		}
	}
}
