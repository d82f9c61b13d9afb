/*
 * Encodes a 64-bit user id (field 1) and two strings, nickname and signature (fields 2 and 3), as
 * protobuf, writing each only when it is not 0 or empty. mergeFrom sets only the fields present,
 * so a reused instance keeps old values unless reset is called first.
 */
package app.share;

import java.io.IOException;

/**
 * Sets user info: user id (1), nickname (2), signature (3). Fields equal to their defaults are not
 * written.
 */
public final class SetUserInfoRequest extends ProtoMessage {

	public long userId;
	public String nickname;
	public String signature;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public SetUserInfoRequest() {
		reset();
	}

	public SetUserInfoRequest reset() {
		userId = 0L;
		nickname = "";
		signature = "";
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (userId != 0L) {
			output.writeInt64(1, userId);
		}
		// nickname and signature must not be null when they are written or sized, because equals
		// is called on each.
		if (!nickname.equals("")) {
			output.writeString(2, nickname);
		}
		if (!signature.equals("")) {
			output.writeString(3, signature);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (userId != 0L) {
			size += ProtoOutput.computeInt64Size(1, userId);
		}
		if (!nickname.equals("")) {
			size += ProtoOutput.computeStringSize(2, nickname);
		}
		if (!signature.equals("")) {
			size += ProtoOutput.computeStringSize(3, signature);
		}
		return size;
	}

	public SetUserInfoRequest mergeFrom(final ProtoInput input) {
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
				userId = input.readInt64();
				break;
			}
			// Tags 18 and 26 are fields 2 and 3 with wire type 2 (length-delimited).
			case 18: {
				nickname = input.readString();
				break;
			}
			case 26: {
				signature = input.readString();
				break;
			}
			}
		}
	}
}
