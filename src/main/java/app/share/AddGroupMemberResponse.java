package app.share;

import java.io.IOException;

/**
 * Reply to adding group members: the users who could not be added (1, repeated). Fields equal to
 * their defaults are not written.
 */
public final class AddGroupMemberResponse extends ProtoMessage {

	public long[] failedIds;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public AddGroupMemberResponse() {
		reset();
	}

	public AddGroupMemberResponse reset() {
		failedIds = new long[0];
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (failedIds != null && failedIds.length > 0) {
			for (int i = 0; i < failedIds.length; i++) {
				output.writeInt64(1, failedIds[i]);
			}
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (failedIds != null && failedIds.length > 0) {
			for (int i = 0; i < failedIds.length; i++) {
				size += ProtoOutput.computeInt64Size(1, failedIds[i]);
			}
		}
		return size;
	}

	public AddGroupMemberResponse mergeFrom(final ProtoInput input) {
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
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 8);
				int i = (failedIds == null) ? 0 : failedIds.length;
				final long[] newArray = new long[i + arrayLength];
				if (i != 0) {
					System.arraycopy(failedIds, 0, newArray, 0, i);
				}
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = input.readInt64();
					input.readTag();
				}
				newArray[i] = input.readInt64();
				failedIds = newArray;
				break;
			}
			}
		}
	}
}
