/*
 * Protocol-buffer message of four numeric fields. writeTo and computeSerializedSize test the same
 * zero defaults, so the written bytes match the computed size. mergeFrom reads fields in any order
 * until tag 0 or a field it cannot skip, and keeps current values for fields not present.
 */
package app.share;

import java.io.IOException;

/**
 * Sets a stream's parameters: taskId (1), bandwidth (2), mode (3), channelCount (4). Fields equal to their defaults are
 * not written.
 */
public final class OpenStreamRequest extends ProtoMessage {

	public long taskId;
	public long bandwidth;
	public int mode;
	public int channelCount;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public OpenStreamRequest() {
		reset();
	}

	public OpenStreamRequest reset() {
		taskId = 0L;
		bandwidth = 0L;
		mode = 0;
		channelCount = 0;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		// A zero field is left out, so a field set to 0 and one never set read back the same.
		if (taskId != 0L) {
			output.writeInt64(1, taskId);
		}
		if (bandwidth != 0L) {
			output.writeInt64(2, bandwidth);
		}
		if (mode != 0) {
			output.writeInt32(3, mode);
		}
		if (channelCount != 0) {
			output.writeInt32(4, channelCount);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (taskId != 0L) {
			size += ProtoOutput.computeInt64Size(1, taskId);
		}
		if (bandwidth != 0L) {
			size += ProtoOutput.computeInt64Size(2, bandwidth);
		}
		if (mode != 0) {
			size += ProtoOutput.computeInt32Size(3, mode);
		}
		if (channelCount != 0) {
			size += ProtoOutput.computeInt32Size(4, channelCount);
		}
		return size;
	}

	public OpenStreamRequest mergeFrom(final ProtoInput input) {
		while (true) {
			final int tag = input.readTag();
			switch (tag) {
			case 0:
				return this;
			// Unknown fields are skipped; a false return from skipField ends the read.
			default:
				if (!ProtoWire.skipField(input, tag)) {
					return this;
				}
				break;
			// Tags are field << 3 | wire type: 8, 16, 24 and 32 are fields 1 to 4 as varints.
			case 8: {
				taskId = input.readInt64();
				break;
			}
			case 16: {
				bandwidth = input.readInt64();
				break;
			}
			case 24: {
				mode = input.readInt32();
				break;
			}
			case 32: {
				channelCount = input.readInt32();
				break;
			}
			}
		}
	}
}
