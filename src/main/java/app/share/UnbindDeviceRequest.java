/*
 * A protocol-buffer message holding one 64-bit device id, which is left out of the output when it
 * is 0. A decoder that reads nothing for it gets 0 back, and writeTo and computeSerializedSize
 * test the same condition.
 */
package app.share;

import java.io.IOException;

/**
 * Unbinds a device: deviceId (1). Fields equal to their defaults are
 * not written.
 */
public final class UnbindDeviceRequest extends ProtoMessage {

	public long deviceId;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public UnbindDeviceRequest() {
		reset();
	}

	public UnbindDeviceRequest reset() {
		deviceId = 0L;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (deviceId != 0L) {
			output.writeInt64(1, deviceId);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (deviceId != 0L) {
			size += ProtoOutput.computeInt64Size(1, deviceId);
		}
		return size;
	}

	public UnbindDeviceRequest mergeFrom(final ProtoInput input) {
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
			// Tag 8 is field 1 as a varint: (1 << 3) | 0. A negative id is still written, as a
			// ten-byte varint.
			case 8: {
				deviceId = input.readInt64();
				break;
			}
			}
		}
	}
}
