/*
 * Carries a task id and a new name as a protobuf-style message: writeTo and computeSerializedSize
 * emit the same non-default fields, and mergeFrom reads them back by tag, skipping tags it does
 * not know.
 */
package app.share;

import java.io.IOException;

/**
 * Renames a task: task id (1), name (2). Fields equal to their defaults are not written.
 */
public final class RenameTaskRequest extends ProtoMessage {

	public long taskId;
	public String name;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public RenameTaskRequest() {
		reset();
	}

	public RenameTaskRequest reset() {
		taskId = 0L;
		name = "";
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (taskId != 0L) {
			output.writeInt64(1, taskId);
		}
		// An empty name is left off the wire, so a reader keeps the "" it was reset to.
		if (!name.equals("")) {
			output.writeString(2, name);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (taskId != 0L) {
			size += ProtoOutput.computeInt64Size(1, taskId);
		}
		if (!name.equals("")) {
			size += ProtoOutput.computeStringSize(2, name);
		}
		return size;
	}

	public RenameTaskRequest mergeFrom(final ProtoInput input) {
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
			// Tag 18 is field 2 with wire type 2 (2 << 3 | 2), the length-delimited form a string
			// uses.
			case 18: {
				name = input.readString();
				break;
			}
			}
		}
	}
}
