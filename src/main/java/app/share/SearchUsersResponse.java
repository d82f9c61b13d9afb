/*
 * Holds the single user field of a search reply and converts it to and from protobuf wire format.
 * writeTo and computeSerializedSize both skip a null user, so the computed size matches the bytes
 * written, and mergeFrom reads tags until the end or an unskippable field.
 */
package app.share;

import java.io.IOException;

/**
 * Reply with the user found (1). Fields equal to their defaults are not written.
 */
public final class SearchUsersResponse extends ProtoMessage {

	public UserProto user;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public SearchUsersResponse() {
		reset();
	}

	public SearchUsersResponse reset() {
		user = null;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (user != null) {
			output.writeMessage(1, user);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (user != null) {
			size += ProtoOutput.computeMessageSize(1, user);
		}
		return size;
	}

	public SearchUsersResponse mergeFrom(final ProtoInput input) {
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
			// Tag 10 is field 1 with the length-delimited wire type (1 << 3 | 2). A repeated user
			// field merges into the existing object rather than replacing it.
			case 10: {
				if (user == null) {
					user = new UserProto();
				}
				input.readMessage(user);
				break;
			}
			}
		}
	}
}
