/*
 * Encodes a task id and a time as 64-bit varints (fields 1 and 2) and an int type as field 3,
 * leaving out any field that is 0. mergeFrom overwrites only the fields whose tags it meets, so a
 * reused instance keeps old values unless reset is called first.
 */
package app.share;

import java.io.IOException;

/**
 * Sets a task timer: task id (1), time (2), type (3). Fields equal to their defaults are not
 * written.
 */
public final class SetTimerRequest extends ProtoMessage {

	public long taskId;
	public long time;
	public int type;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public SetTimerRequest() {
		reset();
	}

	public SetTimerRequest reset() {
		taskId = 0L;
		time = 0L;
		type = 0;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (taskId != 0L) {
			output.writeInt64(1, taskId);
		}
		// time is sent as a plain varint, so a negative value costs ten bytes. A time of 0 is not
		// sent at all.
		if (time != 0L) {
			output.writeInt64(2, time);
		}
		if (type != 0) {
			output.writeInt32(3, type);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (taskId != 0L) {
			size += ProtoOutput.computeInt64Size(1, taskId);
		}
		if (time != 0L) {
			size += ProtoOutput.computeInt64Size(2, time);
		}
		if (type != 0) {
			size += ProtoOutput.computeInt32Size(3, type);
		}
		return size;
	}

	public SetTimerRequest mergeFrom(final ProtoInput input) {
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
				time = input.readInt64();
				break;
			}
			// Tag 24 is field 3 as a varint (3 << 3 | 0 = 24).
			case 24: {
				type = input.readInt32();
				break;
			}
			}
		}
	}
}
