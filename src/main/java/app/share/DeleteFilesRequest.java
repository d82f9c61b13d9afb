package app.share;

import java.io.IOException;

/**
 * Deletes files of a task: task id (1), file ids (2, repeated). Fields equal to their defaults are
 * not written.
 */
public final class DeleteFilesRequest extends ProtoMessage {

	public long taskId;
	public long[] fileIds;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public DeleteFilesRequest() {
		reset();
	}

	public DeleteFilesRequest reset() {
		taskId = 0L;
		fileIds = new long[0];
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (taskId != 0L) {
			output.writeInt64(1, taskId);
		}
		if (fileIds != null && fileIds.length > 0) {
			for (int i = 0; i < fileIds.length; i++) {
				output.writeInt64(2, fileIds[i]);
			}
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (taskId != 0L) {
			size += ProtoOutput.computeInt64Size(1, taskId);
		}
		if (fileIds != null && fileIds.length > 0) {
			for (int i = 0; i < fileIds.length; i++) {
				size += ProtoOutput.computeInt64Size(2, fileIds[i]);
			}
		}
		return size;
	}

	public DeleteFilesRequest mergeFrom(final ProtoInput input) {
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
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 16);
				int i = (fileIds == null) ? 0 : fileIds.length;
				final long[] newArray = new long[i + arrayLength];
				if (i != 0) {
					System.arraycopy(fileIds, 0, newArray, 0, i);
				}
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = input.readInt64();
					input.readTag();
				}
				newArray[i] = input.readInt64();
				fileIds = newArray;
				break;
			}
			}
		}
	}
}
