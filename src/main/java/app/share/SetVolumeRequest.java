/*
 * Encodes a 64-bit device id (field 1) and an int volume (field 2) as protobuf varints. Zero
 * values are left out of both writeTo and computeSerializedSize.
 */
package app.share;

import java.io.IOException;

/**
 * Sets the volume of a device: device id (1), volume level (2). Fields equal to their defaults are
 * not written.
 */
public final class SetVolumeRequest extends ProtoMessage {

	public long deviceId;
	public int volume;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public SetVolumeRequest() {
		reset();
	}

	public SetVolumeRequest reset() {
		deviceId = 0L;
		volume = 0;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (deviceId != 0L) {
			output.writeInt64(1, deviceId);
		}
		// A volume of 0 is not sent, so mergeFrom on the reading side leaves volume at whatever it
		// held, which is 0 after reset.
		if (volume != 0) {
			output.writeInt32(2, volume);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (deviceId != 0L) {
			size += ProtoOutput.computeInt64Size(1, deviceId);
		}
		if (volume != 0) {
			size += ProtoOutput.computeInt32Size(2, volume);
		}
		return size;
	}

	public SetVolumeRequest mergeFrom(final ProtoInput input) {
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
				deviceId = input.readInt64();
				break;
			}
			// Tag 16 is field 2 as a varint (2 << 3 | 0). A later copy of the field overwrites the
			// earlier one.
			case 16: {
				volume = input.readInt32();
				break;
			}
			}
		}
	}
}
