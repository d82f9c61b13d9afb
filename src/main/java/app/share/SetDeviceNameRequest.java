/*
 * Carries a device id and a new name as fields 1 and 2. writeTo and computeSerializedSize share
 * the same conditions, so the counted size equals the bytes written, and mergeFrom reads the
 * fields back.
 */
package app.share;

import java.io.IOException;

/**
 * Renames a device: deviceId (1), name (2). Fields equal to their defaults are
 * not written.
 */
public final class SetDeviceNameRequest extends ProtoMessage {

	public long deviceId;
	public String name;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public SetDeviceNameRequest() {
		reset();
	}

	public SetDeviceNameRequest reset() {
		deviceId = 0L;
		name = "";
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (deviceId != 0L) {
			output.writeInt64(1, deviceId);
		}
		// A null name is treated like an empty one and left out, so this check does not throw on
		// null.
		if (name != null && !name.equals("")) {
			output.writeString(2, name);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (deviceId != 0L) {
			size += ProtoOutput.computeInt64Size(1, deviceId);
		}
		if (name != null && !name.equals("")) {
			size += ProtoOutput.computeStringSize(2, name);
		}
		return size;
	}

	public SetDeviceNameRequest mergeFrom(final ProtoInput input) {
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
			// Tag 18 is field 2, length-delimited (2 << 3 | 2).
			case 18: {
				name = input.readString();
				break;
			}
			}
		}
	}
}
