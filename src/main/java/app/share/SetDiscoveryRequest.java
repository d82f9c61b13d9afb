/*
 * Carries a single discovery state in field 1. writeTo and computeSerializedSize test it the same
 * way, and mergeFrom reads it back.
 */
package app.share;

import java.io.IOException;

/**
 * Sets discovery: state (1), 2 on and 1 off. Fields equal to their defaults are not written.
 */
public final class SetDiscoveryRequest extends ProtoMessage {

	public int discoveryState;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public SetDiscoveryRequest() {
		reset();
	}

	public SetDiscoveryRequest reset() {
		discoveryState = 0;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		// 0 is neither of the documented states, so only an explicit on or off value puts field 1
		// on the wire; a default instance writes nothing of its own.
		if (discoveryState != 0) {
			output.writeInt32(1, discoveryState);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (discoveryState != 0) {
			size += ProtoOutput.computeInt32Size(1, discoveryState);
		}
		return size;
	}

	public SetDiscoveryRequest mergeFrom(final ProtoInput input) {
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
				discoveryState = input.readInt32();
				break;
			}
			}
		}
	}
}
