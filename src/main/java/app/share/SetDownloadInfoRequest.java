/*
 * Carries a display name and a status as fields 1 and 2. writeTo and computeSerializedSize apply
 * matching checks, and mergeFrom fills the fields from a tag stream.
 */
package app.share;

import java.io.IOException;

/**
 * Sets the download info shown to others: displayName (1), status (2). Fields equal to their defaults are
 * not written.
 */
public final class SetDownloadInfoRequest extends ProtoMessage {

	public String displayName;
	public int status;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public SetDownloadInfoRequest() {
		reset();
	}

	public SetDownloadInfoRequest reset() {
		displayName = "";
		status = 0;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		// A null displayName is treated like an empty one and not written, rather than failing in
		// equals.
		if (displayName != null && !displayName.equals("")) {
			output.writeString(1, displayName);
		}
		if (status != 0) {
			output.writeInt32(2, status);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (displayName != null && !displayName.equals("")) {
			size += ProtoOutput.computeStringSize(1, displayName);
		}
		if (status != 0) {
			size += ProtoOutput.computeInt32Size(2, status);
		}
		return size;
	}

	public SetDownloadInfoRequest mergeFrom(final ProtoInput input) {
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
			// Tag 10 is field 1, length-delimited (1 << 3 | 2), and tag 16 is field 2 as a varint.
			// A later occurrence of either overwrites an earlier one.
			case 10: {
				displayName = input.readString();
				break;
			}
			case 16: {
				status = input.readInt32();
				break;
			}
			}
		}
	}
}
