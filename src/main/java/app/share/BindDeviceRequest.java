/*
 * Reset fills in the defaults that writeTo and computeSerializedSize both leave out, so the size
 * and the bytes stay in step; mergeFrom reads tags until the input ends and overwrites a field
 * each time it appears.
 */
package app.share;

import java.io.IOException;

/**
 * Binds a device to a user: deviceId (1), userId (2). Fields equal to their defaults are
 * not written.
 */
public final class BindDeviceRequest extends ProtoMessage {

	public String deviceId;
	public long userId;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public BindDeviceRequest() {
		reset();
	}

	public BindDeviceRequest reset() {
		deviceId = "";
		userId = 0L;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		// A null deviceId is treated like an empty one and left off the wire.
		if (deviceId != null && !deviceId.equals("")) {
			output.writeString(1, deviceId);
		}
		if (userId != 0L) {
			output.writeInt64(2, userId);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (deviceId != null && !deviceId.equals("")) {
			size += ProtoOutput.computeStringSize(1, deviceId);
		}
		if (userId != 0L) {
			size += ProtoOutput.computeInt64Size(2, userId);
		}
		return size;
	}

	public BindDeviceRequest mergeFrom(final ProtoInput input) {
		while (true) {
			final int tag = input.readTag();
			switch (tag) {
			case 0:
				return this;
			default:
				// An unknown tag is skipped; when skipping fails, reading stops with the fields
				// read so far.
				if (!ProtoWire.skipField(input, tag)) {
					return this;
				}
				break;
			case 10: {
				deviceId = input.readString();
				break;
			}
			case 16: {
				userId = input.readInt64();
				break;
			}
			}
		}
	}
}
