/*
 * Holds a name and two 64-bit values as protobuf fields 1 to 3. writeTo and computeSerializedSize
 * test the same conditions, so the computed size matches the bytes written. mergeFrom overwrites
 * each field whose tag it meets and keeps the others.
 */
package app.share;

import java.io.IOException;

/**
 * Sets a named range: name (1), start (2), end (3). Fields equal to their defaults are not
 * written.
 */
public final class SetRangeRequest extends ProtoMessage {

	public String name;
	public long start;
	public long end;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public SetRangeRequest() {
		reset();
	}

	public SetRangeRequest reset() {
		name = "";
		start = 0L;
		end = 0L;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (!name.equals("")) {
			output.writeString(1, name);
		}
		// A start or end of 0 is not sent, so the reader keeps its own value, which is 0 after
		// reset. No order between start and end is checked.
		if (start != 0L) {
			output.writeInt64(2, start);
		}
		if (end != 0L) {
			output.writeInt64(3, end);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (!name.equals("")) {
			size += ProtoOutput.computeStringSize(1, name);
		}
		if (start != 0L) {
			size += ProtoOutput.computeInt64Size(2, start);
		}
		if (end != 0L) {
			size += ProtoOutput.computeInt64Size(3, end);
		}
		return size;
	}

	public SetRangeRequest mergeFrom(final ProtoInput input) {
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
			// Tag 10 is field 1 as a length-delimited string. Tags 16 and 24 are fields 2 and 3 as
			// varints.
			case 10: {
				name = input.readString();
				break;
			}
			case 16: {
				start = input.readInt64();
				break;
			}
			case 24: {
				end = input.readInt64();
				break;
			}
			}
		}
	}
}
