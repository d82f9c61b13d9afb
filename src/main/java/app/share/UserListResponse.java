/*
 * Carries one page of users plus the cursor and index of the next page. mergeFrom appends incoming
 * users to the existing array instead of replacing it, while cursor and index take the last value
 * read. writeTo and computeSerializedSize walk the fields under identical tests and skip null
 * array slots and default values.
 */
package app.share;

import java.io.IOException;

/**
 * A page of users (1, repeated) with the cursor (2) and index (3) of the next page. Fields equal
 * to their defaults are not written.
 */
public final class UserListResponse extends ProtoMessage {

	public UserProto[] users;
	public String cursor;
	public int index;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public UserListResponse() {
		reset();
	}

	public UserListResponse reset() {
		users = new UserProto[0];
		cursor = "";
		index = 0;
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
		if (!cursor.equals("")) {
			output.writeString(2, cursor);
		}
		if (index != 0) {
			output.writeInt32(3, index);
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
		if (!cursor.equals("")) {
			size += ProtoOutput.computeStringSize(2, cursor);
		}
		if (index != 0) {
			size += ProtoOutput.computeInt32Size(3, index);
		}
		return size;
	}

	public UserListResponse mergeFrom(final ProtoInput input) {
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
				// Reads all but the last entry here, each followed by readTag to consume the next
				// entry's tag 10, which the count guarantees is there. The last entry is read
				// below without that step, so the tag after the run is left for the outer loop.
				// Example: with 2 users held and 3 entries counted, the new array has 5 slots;
				// indices 2 and 3 are filled in the loop and index 4 after it.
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
			case 18: {
				cursor = input.readString();
				break;
			}
			case 24: {
				index = input.readInt32();
				break;
			}
			}
		}
	}
}
