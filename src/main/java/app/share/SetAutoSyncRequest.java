/*
 * Carries one boolean flag as field 1. writeTo and computeSerializedSize use the same test, so the
 * counted size matches the bytes written, and mergeFrom fills the flag from a tag stream.
 */
package app.share;

import java.io.IOException;

/**
 * Sets auto sync (1). Fields equal to their defaults are not written.
 */
public final class SetAutoSyncRequest extends ProtoMessage {

	public boolean autoSync;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public SetAutoSyncRequest() {
		reset();
	}

	public SetAutoSyncRequest reset() {
		autoSync = false;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (autoSync != false) {
			output.writeBool(1, autoSync);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (autoSync != false) {
			size += ProtoOutput.computeBoolSize(1, autoSync);
		}
		return size;
	}

	/**
	 * Merges into the current state without resetting: if tag 8 (field 1, varint) is absent,
	 * autoSync keeps its previous value.
	 */
	public SetAutoSyncRequest mergeFrom(final ProtoInput input) {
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
				autoSync = input.readBool();
				break;
			}
			}
		}
	}
}
