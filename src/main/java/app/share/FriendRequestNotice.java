/*
 * Carries a friend request's user, label and kind as a message in protobuf wire format. writeTo
 * and computeSerializedSize apply the same default checks field by field. mergeFrom changes only
 * the fields present in the input.
 */
package app.share;

import java.io.IOException;

/**
 * A friend request: the user (1), its label (2) and kind (3). Fields equal to their defaults are
 * not written.
 */
public final class FriendRequestNotice extends ProtoMessage {

	public UserProto user;
	public String label;
	public int kind;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public FriendRequestNotice() {
		reset();
	}

	public FriendRequestNotice reset() {
		user = null;
		label = "";
		kind = 0;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (user != null) {
			output.writeMessage(1, user);
		}
		// label is tested without a null check, so it must not be null when writing or sizing.
		// reset sets it to an empty string.
		if (!label.equals("")) {
			output.writeString(2, label);
		}
		if (kind != 0) {
			output.writeInt32(3, kind);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (user != null) {
			size += ProtoOutput.computeMessageSize(1, user);
		}
		if (!label.equals("")) {
			size += ProtoOutput.computeStringSize(2, label);
		}
		if (kind != 0) {
			size += ProtoOutput.computeInt32Size(3, kind);
		}
		return size;
	}

	public FriendRequestNotice mergeFrom(final ProtoInput input) {
		while (true) {
			final int tag = input.readTag();
			// 10 is field 1 (nested user, merged into any existing one), 18 is field 2 (string)
			// and 24 is field 3 (varint).
			switch (tag) {
			case 0:
				return this;
			default:
				if (!ProtoWire.skipField(input, tag)) {
					return this;
				}
				break;
			case 10: {
				if (user == null) {
					user = new UserProto();
				}
				input.readMessage(user);
				break;
			}
			case 18: {
				label = input.readString();
				break;
			}
			case 24: {
				kind = input.readInt32();
				break;
			}
			}
		}
	}
}
