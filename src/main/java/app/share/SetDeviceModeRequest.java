/*
 * Carries a device id and a mode as fields 1 and 2. writeTo writes them, computeSerializedSize
 * sizes them with matching checks, and mergeFrom reads them back.
 */
package app.share;

import java.io.IOException;

/**
 * Sets a device's mode: deviceId (1), mode (2). Fields equal to their defaults are
 * not written.
 */
public final class SetDeviceModeRequest extends ProtoMessage {

	public long deviceId;
	public int mode;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public SetDeviceModeRequest() {
		reset();
	}

	/**
	 * Restores defaults and sets cachedSize to -1 so no size computed for earlier values is kept;
	 * returns this for chaining.
	 */
	public SetDeviceModeRequest reset() {
		deviceId = 0L;
		mode = 0;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (deviceId != 0L) {
			output.writeInt64(1, deviceId);
		}
		if (mode != 0) {
			output.writeInt32(2, mode);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (deviceId != 0L) {
			size += ProtoOutput.computeInt64Size(1, deviceId);
		}
		if (mode != 0) {
			size += ProtoOutput.computeInt32Size(2, mode);
		}
		return size;
	}

	/**
	 * Reads until a 0 tag or a field skipField cannot handle. Fields absent from the input keep
	 * the values they had before the call.
	 */
	public SetDeviceModeRequest mergeFrom(final ProtoInput input) {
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
			case 16: {
				mode = input.readInt32();
				break;
			}
			}
		}
	}
}
