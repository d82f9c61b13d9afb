/*
 * Pairs a 64-bit id (field 1) with a remark string (field 2) for protobuf encoding. Only the
 * fields that differ from 0 or the empty string are written.
 */
package app.share;

import java.io.IOException;

/**
 * Sets a remark: id (1), remark (2). Fields equal to their defaults are not written.
 */
public final class SetRemarkRequest extends ProtoMessage {

	public long id;
	public String remark;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public SetRemarkRequest() {
		reset();
	}

	public SetRemarkRequest reset() {
		id = 0L;
		remark = "";
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (id != 0L) {
			output.writeInt64(1, id);
		}
		if (!remark.equals("")) {
			output.writeString(2, remark);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (id != 0L) {
			// For example, an id of 300 adds 3 bytes: one for the tag and two for the varint. A
			// negative id always takes ten varint bytes.
			size += ProtoOutput.computeInt64Size(1, id);
		}
		if (!remark.equals("")) {
			size += ProtoOutput.computeStringSize(2, remark);
		}
		return size;
	}

	public SetRemarkRequest mergeFrom(final ProtoInput input) {
		while (true) {
			final int tag = input.readTag();
			switch (tag) {
			case 0:
				return this;
			default:
				// When skipField returns false, the loop ends and the fields read so far are kept.
				if (!ProtoWire.skipField(input, tag)) {
					return this;
				}
				break;
			case 8: {
				id = input.readInt64();
				break;
			}
			case 18: {
				remark = input.readString();
				break;
			}
			}
		}
	}
}
