/*
 * Encodes a 64-bit task id (field 1), a list of int channels as repeated field 2, and a name
 * string (field 3). Each channel is written as its own tag-and-value pair rather than as one
 * packed block, and computeSerializedSize adds the same pairs. mergeFrom appends incoming channels
 * to any already held.
 */
package app.share;

import java.io.IOException;

/**
 * Sets the channels of a transfer: taskId (1), channels (2, repeated), name (3). Fields equal to their defaults are
 * not written.
 */
public final class SetTransferChannelRequest extends ProtoMessage {

	public long taskId;
	public int[] channels;
	public String name;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public SetTransferChannelRequest() {
		reset();
	}

	public SetTransferChannelRequest reset() {
		taskId = 0L;
		channels = new int[0];
		name = "";
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (taskId != 0L) {
			output.writeInt64(1, taskId);
		}
		if (channels != null && channels.length > 0) {
			for (int i = 0; i < channels.length; i++) {
				output.writeInt32(2, channels[i]);
			}
		}
		// A null or empty name is left out, so name may be null here.
		if (name != null && !name.equals("")) {
			output.writeString(3, name);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (taskId != 0L) {
			size += ProtoOutput.computeInt64Size(1, taskId);
		}
		if (channels != null && channels.length > 0) {
			for (int i = 0; i < channels.length; i++) {
				// Each channel counts a one-byte tag plus its varint. For example, channels {1,
				// 300} add 2 + 3 = 5, and a negative channel adds 11.
				size += ProtoOutput.computeInt32Size(2, channels[i]);
			}
		}
		if (name != null && !name.equals("")) {
			size += ProtoOutput.computeStringSize(3, name);
		}
		return size;
	}

	public SetTransferChannelRequest mergeFrom(final ProtoInput input) {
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
				taskId = input.readInt64();
				break;
			}
			case 16: {
				// Counts the consecutive tag-16 entries so the array grows once. A packed list
				// (tag 18) has no case and goes to the default branch.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 16);
				int i = (channels == null) ? 0 : channels.length;
				final int[] newArray = new int[i + arrayLength];
				if (i != 0) {
					System.arraycopy(channels, 0, newArray, 0, i);
				}
				// Reads every value but the last, along with the tag after each. The last value is
				// read outside the loop, so the tag that follows is left for readTag at the top.
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = input.readInt32();
					input.readTag();
				}
				newArray[i] = input.readInt32();
				channels = newArray;
				break;
			}
			case 26: {
				name = input.readString();
				break;
			}
			}
		}
	}
}
