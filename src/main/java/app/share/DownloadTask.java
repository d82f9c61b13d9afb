/*
 * Protobuf-style message for a chat file: string fields 1–6 and numeric fields 7–11. The five
 * values of an AttachState are written as fields 12–16 rather than as a nested message. writeTo
 * and computeSerializedSize apply identical skip rules so the computed size matches the bytes
 * written. mergeFrom reads fields in any order into this instance and creates the AttachState on
 * demand.
 */
package app.share;

import java.io.IOException;

/**
 * The file of a chat message as sent between apps: its md5, names, urls (remote file, medium
 * image, stream), size and, for pictures and videos, length (ms) and dimensions, with its transfer
 * state. Empty strings and zeros are not written and read back as defaults; so is an md5 not yet
 * known (null, as a new post's photo is at 30010).
 */
public final class DownloadTask extends ProtoMessage {
	public String md5;
	public String title;
	public String fileName;
	public String remoteUrl;
	public String mediumUrl;
	public String streamUrl;
	public long length;
	public int width;
	public int height;
	public long totalSize;
	public long fileSize;
	/**
	 * Transfer state, stored on the wire as the five fields 12–16 instead of as one nested
	 * message.
	 */
	public AttachState transStatus;

	public DownloadTask() {
		reset();
	}

	public DownloadTask reset() {
		md5 = "";
		title = "";
		fileName = "";
		remoteUrl = "";
		mediumUrl = "";
		streamUrl = "";
		length = 0L;
		width = 0;
		height = 0;
		totalSize = 0L;
		fileSize = 0L;
		transStatus = new AttachState();
		cachedSize = -1;
		return this;
	}

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		// Only md5 is null-checked. The other strings must not be null, or equals throws a
		// NullPointerException here and in computeSerializedSize.
		if (md5 != null && !md5.equals("")) {
			output.writeString(1, md5);
		}
		if (!title.equals("")) {
			output.writeString(2, title);
		}
		if (!fileName.equals("")) {
			output.writeString(3, fileName);
		}
		if (!remoteUrl.equals("")) {
			output.writeString(4, remoteUrl);
		}
		if (!mediumUrl.equals("")) {
			output.writeString(5, mediumUrl);
		}
		if (!streamUrl.equals("")) {
			output.writeString(6, streamUrl);
		}
		if (length != 0L) {
			output.writeInt64(7, length);
		}
		if (width != 0) {
			output.writeInt32(8, width);
		}
		if (height != 0) {
			output.writeInt32(9, height);
		}
		if (totalSize != 0L) {
			output.writeInt64(10, totalSize);
		}
		if (fileSize != 0L) {
			output.writeInt64(11, fileSize);
		}
		// A null transStatus writes none of fields 12–16, and each of its values is skipped when
		// zero.
		if (transStatus != null) {
			if (transStatus.state != 0) {
				output.writeInt32(12, transStatus.state);
			}
			if (transStatus.reason != 0) {
				output.writeInt32(13, transStatus.reason);
			}
			if (transStatus.error != 0) {
				output.writeInt32(14, transStatus.error);
			}
			if (transStatus.total != 0L) {
				output.writeInt64(15, transStatus.total);
			}
			if (transStatus.transferred != 0L) {
				output.writeInt64(16, transStatus.transferred);
			}
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		// Starts from the base class size and adds the same fields writeTo writes, under the same
		// conditions; changing one method needs the same change in the other.
		int size = super.computeSerializedSize();
		if (md5 != null && !md5.equals("")) {
			size += ProtoOutput.computeStringSize(1, md5);
		}
		if (!title.equals("")) {
			size += ProtoOutput.computeStringSize(2, title);
		}
		if (!fileName.equals("")) {
			size += ProtoOutput.computeStringSize(3, fileName);
		}
		if (!remoteUrl.equals("")) {
			size += ProtoOutput.computeStringSize(4, remoteUrl);
		}
		if (!mediumUrl.equals("")) {
			size += ProtoOutput.computeStringSize(5, mediumUrl);
		}
		if (!streamUrl.equals("")) {
			size += ProtoOutput.computeStringSize(6, streamUrl);
		}
		if (length != 0L) {
			size += ProtoOutput.computeInt64Size(7, length);
		}
		if (width != 0) {
			size += ProtoOutput.computeInt32Size(8, width);
		}
		if (height != 0) {
			size += ProtoOutput.computeInt32Size(9, height);
		}
		if (totalSize != 0L) {
			size += ProtoOutput.computeInt64Size(10, totalSize);
		}
		if (fileSize != 0L) {
			size += ProtoOutput.computeInt64Size(11, fileSize);
		}
		if (transStatus != null) {
			if (transStatus.state != 0) {
				size += ProtoOutput.computeInt32Size(12, transStatus.state);
			}
			if (transStatus.reason != 0) {
				size += ProtoOutput.computeInt32Size(13, transStatus.reason);
			}
			if (transStatus.error != 0) {
				size += ProtoOutput.computeInt32Size(14, transStatus.error);
			}
			if (transStatus.total != 0L) {
				size += ProtoOutput.computeInt64Size(15, transStatus.total);
			}
			if (transStatus.transferred != 0L) {
				size += ProtoOutput.computeInt64Size(16, transStatus.transferred);
			}
		}
		return size;
	}

	public DownloadTask mergeFrom(final ProtoInput input) {
		while (true) {
			final int tag = input.readTag();
			// Tags 10–50 are length-delimited strings (fields 1–6), and 56–128 are varints. For
			// example, 96 = 12·8 + 0 carries the state.
			switch (tag) {
			// A zero tag means the input has no more fields.
			case 0:
				return this;
			default:
				// Unknown fields are skipped; if skipping is not possible, reading stops and the
				// fields read so far are kept.
				if (!ProtoWire.skipField(input, tag)) {
					return this;
				}
				break;
			case 10:
				md5 = input.readString();
				break;
			case 18:
				title = input.readString();
				break;
			case 26:
				fileName = input.readString();
				break;
			case 34:
				remoteUrl = input.readString();
				break;
			case 42:
				mediumUrl = input.readString();
				break;
			case 50:
				streamUrl = input.readString();
				break;
			case 56:
				length = input.readInt64();
				break;
			case 64:
				width = input.readInt32();
				break;
			case 72:
				height = input.readInt32();
				break;
			case 80:
				totalSize = input.readInt64();
				break;
			case 88:
				fileSize = input.readInt64();
				break;
			// The status fields go through status(), so a message whose transStatus was set to
			// null gets a new one before a value is stored.
			case 96:
				status().state = input.readInt32();
				break;
			case 104:
				status().reason = input.readInt32();
				break;
			case 112:
				status().error = input.readInt32();
				break;
			case 120:
				status().total = input.readInt64();
				break;
			case 128:
				status().transferred = input.readInt64();
				break;
			}
		}
	}

	/**
	 * Lazily creates transStatus; reset() already sets one, so this only matters after it was set
	 * to null.
	 */
	private AttachState status() {
		if (transStatus == null) {
			transStatus = new AttachState();
		}
		return transStatus;
	}
}
