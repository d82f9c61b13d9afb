/*
 * Holds the three fields of a start request and converts them to and from the wire format. writeTo
 * and computeSerializedSize skip the same default-valued fields and must stay in step. readFrom
 * merges into the current values rather than clearing them.
 */
package app.share;

import java.io.IOException;

/**
 * Starts a task: task id (1), path (2), mode (3). Fields equal to their defaults are not written.
 */
public final class StartTaskRequest extends ProtoMessage {

	public long taskId;
	public String path;
	public int mode;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public StartTaskRequest() {
		reset();
	}

	public StartTaskRequest reset() {
		taskId = 0L;
		path = "";
		mode = 0;
		// -1 marks the cached size as unset so it is computed again for the new contents.
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (taskId != 0L) {
			output.writeInt64(1, taskId);
		}
		if (!path.equals("")) {
			output.writeString(2, path);
		}
		if (mode != 0) {
			output.writeInt32(3, mode);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (taskId != 0L) {
			size += ProtoOutput.computeInt64Size(1, taskId);
		}
		if (!path.equals("")) {
			size += ProtoOutput.computeStringSize(2, path);
		}
		if (mode != 0) {
			size += ProtoOutput.computeInt32Size(3, mode);
		}
		return size;
	}

	public StartTaskRequest mergeFrom(final ProtoInput input) {
		while (true) {
			final int tag = input.readTag();
			// Each tag combines a field number and a wire type: 8, 18 and 24 are fields 1, 2 and
			// 3. Tag 0 ends the input, and a field that skipField cannot skip ends reading with
			// what was read so far.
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
			case 18: {
				path = input.readString();
				break;
			}
			case 24: {
				mode = input.readInt32();
				break;
			}
			}
		}
	}
}
