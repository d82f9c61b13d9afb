/*
 * Holds GroupPayload entries as repeated field 1. Each non-null entry is written as its own field
 * 1 record and the size sums the same records; reading a run of tag 10 records appends them to the
 * array already held, so merging more input joins the lists.
 */
package app.share;

import java.io.IOException;

/**
 * Reply with the user's groups (1, repeated). Fields equal to their defaults are not written.
 */
public final class GroupListResponse extends ProtoMessage {

	public GroupPayload[] groups;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public GroupListResponse() {
		reset();
	}

	public GroupListResponse reset() {
		groups = new GroupPayload[0];
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (groups != null && groups.length > 0) {
			for (int i = 0; i < groups.length; i++) {
				if (groups[i] != null) {
					output.writeMessage(1, groups[i]);
				}
			}
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (groups != null && groups.length > 0) {
			for (int i = 0; i < groups.length; i++) {
				if (groups[i] != null) {
					size += ProtoOutput.computeMessageSize(1, groups[i]);
				}
			}
		}
		return size;
	}

	public GroupListResponse mergeFrom(final ProtoInput input) {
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
				int i = (groups == null) ? 0 : groups.length;
				final GroupPayload[] newArray = new GroupPayload[i + arrayLength];
				if (i != 0) {
					System.arraycopy(groups, 0, newArray, 0, i);
				}
				// The run's first tag was read by the loop above; each entry but the last is then
				// followed by consuming the next tag 10, so with 0 held and a run of 1 this loop
				// is skipped and only the final read runs.
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = new GroupPayload();
					input.readMessage(newArray[i]);
					input.readTag();
				}
				newArray[i] = new GroupPayload();
				input.readMessage(newArray[i]);
				groups = newArray;
				break;
			}
			}
		}
	}
}
