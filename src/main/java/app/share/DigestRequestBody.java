/*
 * Protobuf request of five scalar fields. writeTo and computeSerializedSize apply the same default
 * checks (null or empty string, zero number), so the size matches the bytes written. mergeFrom
 * dispatches on tags 10 to 40.
 */
package app.share;

import java.io.IOException;

/**
 * Asks the server for the digest of a file to upload: md5 (1), name (2), size (3), width (4),
 * height (5). Fields equal to their defaults are not written.
 */
public final class DigestRequestBody extends ProtoMessage {

	public String md5;
	public String name;
	public long size;
	public int width;
	public int height;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public DigestRequestBody() {
		reset();
	}

	public DigestRequestBody reset() {
		// Strings default to empty rather than null, so a fresh message writes nothing for them.
		md5 = "";
		name = "";
		size = 0L;
		width = 0;
		height = 0;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (md5 != null && !md5.equals("")) {
			output.writeString(1, md5);
		}
		if (name != null && !name.equals("")) {
			output.writeString(2, name);
		}
		if (size != 0L) {
			output.writeInt64(3, size);
		}
		if (width != 0) {
			output.writeInt32(4, width);
		}
		if (height != 0) {
			output.writeInt32(5, height);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (md5 != null && !md5.equals("")) {
			size += ProtoOutput.computeStringSize(1, md5);
		}
		if (name != null && !name.equals("")) {
			size += ProtoOutput.computeStringSize(2, name);
		}
		// this.size is the field; the plain size is the running byte count declared above.
		if (this.size != 0L) {
			size += ProtoOutput.computeInt64Size(3, this.size);
		}
		if (width != 0) {
			size += ProtoOutput.computeInt32Size(4, width);
		}
		if (height != 0) {
			size += ProtoOutput.computeInt32Size(5, height);
		}
		return size;
	}

	public DigestRequestBody mergeFrom(final ProtoInput input) {
		while (true) {
			final int tag = input.readTag();
			switch (tag) {
			case 0:
				return this;
			default:
				// An unknown tag is skipped; a false from skipField stops reading and returns the
				// message as read so far.
				if (!ProtoWire.skipField(input, tag)) {
					return this;
				}
				break;
			// A tag is the field number << 3 | wire type. Tags 10 and 18 are fields 1 and 2,
			// length-delimited; 24, 32 and 40 are fields 3 to 5 as varints, e.g. 40 = 5 << 3 | 0.
			case 10: {
				md5 = input.readString();
				break;
			}
			case 18: {
				name = input.readString();
				break;
			}
			case 24: {
				size = input.readInt64();
				break;
			}
			case 32: {
				width = input.readInt32();
				break;
			}
			case 40: {
				height = input.readInt32();
				break;
			}
			}
		}
	}
}
