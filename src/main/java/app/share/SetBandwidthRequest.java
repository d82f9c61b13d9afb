/*
 * Carries a task id and a bandwidth as 64-bit fields 1 and 2. Reading goes through readFrom to
 * mergeFrom, and writing goes through writeTo. computeSerializedSize keeps the same field checks
 * as writeTo, so the size it reports matches what is written.
 */
package app.share;

import java.io.IOException;

/**
 * Sets a task's bandwidth: task id (1), bandwidth (2). Fields equal to their defaults are not
 * written.
 */
public final class SetBandwidthRequest extends ProtoMessage {

	public long taskId;
	public long bandwidth;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public SetBandwidthRequest() {
		reset();
	}

	public SetBandwidthRequest reset() {
		taskId = 0L;
		bandwidth = 0L;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (taskId != 0L) {
			output.writeInt64(1, taskId);
		}
		if (bandwidth != 0L) {
			output.writeInt64(2, bandwidth);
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
		return size;
	}

	/**
	 * A repeated tag overwrites the earlier value, so with two tag-8 entries the last task id read
	 * wins. A tag of 0, or a field that skipField rejects, ends the read.
	 */
	public SetBandwidthRequest mergeFrom(final ProtoInput input) {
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
				bandwidth = input.readInt64();
				break;
			}
			}
		}
	}
}
