package app.share;

import java.io.IOException;

/**
 * Reply to a new group: its id (1) and the users who could not be added (2, repeated). Fields
 * equal to their defaults are not written.
 */
public final class CreateGroupResponse extends ProtoMessage {

	public long groupId;
	public long[] failedIds;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public CreateGroupResponse() {
		reset();
	}

	public CreateGroupResponse reset() {
		groupId = 0L;
		failedIds = new long[0];
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (groupId != 0L) {
			output.writeInt64(1, groupId);
		}
		if (failedIds != null && failedIds.length > 0) {
			for (int i = 0; i < failedIds.length; i++) {
				output.writeInt64(2, failedIds[i]);
			}
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (groupId != 0L) {
			size += ProtoOutput.computeInt64Size(1, groupId);
		}
		if (failedIds != null && failedIds.length > 0) {
			for (int i = 0; i < failedIds.length; i++) {
				size += ProtoOutput.computeInt64Size(2, failedIds[i]);
			}
		}
		return size;
	}

	public CreateGroupResponse mergeFrom(final ProtoInput input) {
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
				groupId = input.readInt64();
				break;
			}
			case 16: {
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 16);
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
