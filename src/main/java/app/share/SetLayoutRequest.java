/*
 * Carries a 64-bit task id and a layout value as fields 1 and 2. writeTo and computeSerializedSize
 * keep identical conditions, so the counted size equals the bytes written, and mergeFrom reads the
 * fields back.
 */
package app.share;

import java.io.IOException;

/**
 * Sets a task layout: task id (1), layout (2). Fields equal to their defaults are not written.
 */
public final class SetLayoutRequest extends ProtoMessage {

	public long taskId;
	public int layout;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public SetLayoutRequest() {
		reset();
	}

	public SetLayoutRequest reset() {
		taskId = 0L;
		layout = 0;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (taskId != 0L) {
			output.writeInt64(1, taskId);
		}
		if (layout != 0) {
			output.writeInt32(2, layout);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (taskId != 0L) {
			size += ProtoOutput.computeInt64Size(1, taskId);
		}
		if (layout != 0) {
			size += ProtoOutput.computeInt32Size(2, layout);
		}
		return size;
	}

	/**
	 * Stops on a 0 tag or when skipField rejects a tag. A field given twice keeps the later value,
	 * and fields not present keep what the instance already held.
	 */
	public SetLayoutRequest mergeFrom(final ProtoInput input) {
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
				layout = input.readInt32();
				break;
			}
			}
		}
	}
}
