/*
 * Protobuf message with one int64 field. writeTo and computeSerializedSize both skip a zero task
 * id, so the counted size matches the bytes written. mergeFrom reads tags until the input ends.
 */
package app.share;

import java.io.IOException;

/**
 * Deletes a task: task id (1). Fields equal to their defaults are not written.
 */
public final class DeleteTaskRequest extends ProtoMessage {

	public long taskId;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public DeleteTaskRequest() {
		reset();
	}

	public DeleteTaskRequest reset() {
		taskId = 0L;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (taskId != 0L) {
			output.writeInt64(1, taskId);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (taskId != 0L) {
			size += ProtoOutput.computeInt64Size(1, taskId);
		}
		return size;
	}

	public DeleteTaskRequest mergeFrom(final ProtoInput input) {
		while (true) {
			final int tag = input.readTag();
			switch (tag) {
			// A tag of 0 ends the message.
			case 0:
				return this;
			default:
				if (!ProtoWire.skipField(input, tag)) {
					return this;
				}
				break;
			// Tag 8 is field 1 with varint wire type (1 << 3 | 0); if field 1 appears more than
			// once, the last value wins.
			case 8: {
				taskId = input.readInt64();
				break;
			}
			}
		}
	}
}
