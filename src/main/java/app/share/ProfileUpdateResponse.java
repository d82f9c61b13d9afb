package app.share;

import java.io.IOException;

/**
 * Reply to a profile update: the content level the user may see (1). Fields equal to their
 * defaults are not written.
 */
public final class ProfileUpdateResponse extends ProtoMessage {

	public int preferLevel;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public ProfileUpdateResponse() {
		reset();
	}

	public ProfileUpdateResponse reset() {
		preferLevel = 0;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (preferLevel != 0) {
			output.writeInt32(1, preferLevel);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (preferLevel != 0) {
			size += ProtoOutput.computeInt32Size(1, preferLevel);
		}
		return size;
	}

	public ProfileUpdateResponse mergeFrom(final ProtoInput input) {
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
				preferLevel = input.readInt32();
				break;
			}
			}
		}
	}
}
