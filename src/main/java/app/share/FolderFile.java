/*
 * Holds one file of a transfer section as a message in protobuf wire format. writeTo and
 * computeSerializedSize test each field under the same conditions, so a change to one must be made
 * in the other too. readFrom hands the input to mergeFrom, which overwrites only the fields it
 * meets; the others keep their values, which are the reset defaults on a fresh object.
 */
package app.share;

import java.io.IOException;

/**
 * One file of a transfer section: name (1), path (2), bytes done (3), bytes in all (4) and whether
 * it is complete (5). Fields equal to their defaults are not written.
 */
public final class FolderFile extends ProtoMessage {

	public String name;
	public String path;
	public long bytesDone;
	public long bytesTotal;
	public boolean complete;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public FolderFile() {
		reset();
	}

	public FolderFile reset() {
		name = "";
		path = "";
		bytesDone = 0L;
		bytesTotal = 0L;
		complete = false;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (name != null && !name.equals("")) {
			output.writeString(1, name);
		}
		if (path != null && !path.equals("")) {
			output.writeString(2, path);
		}
		if (bytesDone != 0L) {
			output.writeInt64(3, bytesDone);
		}
		if (bytesTotal != 0L) {
			output.writeInt64(4, bytesTotal);
		}
		if (complete != false) {
			output.writeBool(5, complete);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (name != null && !name.equals("")) {
			size += ProtoOutput.computeStringSize(1, name);
		}
		if (path != null && !path.equals("")) {
			size += ProtoOutput.computeStringSize(2, path);
		}
		if (bytesDone != 0L) {
			size += ProtoOutput.computeInt64Size(3, bytesDone);
		}
		if (bytesTotal != 0L) {
			size += ProtoOutput.computeInt64Size(4, bytesTotal);
		}
		if (complete != false) {
			size += ProtoOutput.computeBoolSize(5, complete);
		}
		return size;
	}

	public FolderFile mergeFrom(final ProtoInput input) {
		while (true) {
			final int tag = input.readTag();
			// Each tag is the field number times 8 plus the wire type. 10 and 18 are fields 1 and
			// 2 as length-delimited strings, and 24, 32 and 40 are fields 3 to 5 as varints. Tag 0
			// ends the loop, and an unknown tag is skipped, with reading stopping when it cannot
			// be skipped.
			switch (tag) {
			case 0:
				return this;
			default:
				if (!ProtoWire.skipField(input, tag)) {
					return this;
				}
				break;
			case 10: {
				name = input.readString();
				break;
			}
			case 18: {
				path = input.readString();
				break;
			}
			case 24: {
				bytesDone = input.readInt64();
				break;
			}
			case 32: {
				bytesTotal = input.readInt64();
				break;
			}
			case 40: {
				complete = input.readBool();
				break;
			}
			}
		}
	}
}
