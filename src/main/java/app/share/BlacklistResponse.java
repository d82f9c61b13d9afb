package app.share;

import java.io.IOException;

/**
 * Reply with the blocked users (1, repeated). Fields equal to their defaults are not written.
 */
public final class BlacklistResponse extends ProtoMessage {

	public UserProto[] users;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public BlacklistResponse() {
		reset();
	}

	public BlacklistResponse reset() {
		users = new UserProto[0];
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (users != null && users.length > 0) {
			for (int i = 0; i < users.length; i++) {
				if (users[i] != null) {
					output.writeMessage(1, users[i]);
				}
			}
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (users != null && users.length > 0) {
			for (int i = 0; i < users.length; i++) {
				if (users[i] != null) {
					size += ProtoOutput.computeMessageSize(1, users[i]);
				}
			}
		}
		return size;
	}

	public BlacklistResponse mergeFrom(final ProtoInput input) {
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
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 10);
				int i = (users == null) ? 0 : users.length;
				final UserProto[] newArray = new UserProto[i + arrayLength];
				if (i != 0) {
					System.arraycopy(users, 0, newArray, 0, i);
				}
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = new UserProto();
					input.readMessage(newArray[i]);
					input.readTag();
				}
				newArray[i] = new UserProto();
				input.readMessage(newArray[i]);
				users = newArray;
				break;
			}
			}
		}
	}
}
