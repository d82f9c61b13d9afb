/*
 * Moves the two fields to and from protobuf wire form; writeTo and computeSerializedSize skip the
 * same default values, so the reported size matches the bytes written.
 */
package app.share;

import java.io.IOException;

/**
 * Binds an account: name (1), id (2). Fields equal to their defaults are not written.
 */
public final class BindAccountRequest extends ProtoMessage {

	public String accountName;
	public long accountId;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public BindAccountRequest() {
		reset();
	}

	public BindAccountRequest reset() {
		accountName = "";
		accountId = 0L;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (!accountName.equals("")) {
			output.writeString(1, accountName);
		}
		if (accountId != 0L) {
			output.writeInt64(2, accountId);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (!accountName.equals("")) {
			size += ProtoOutput.computeStringSize(1, accountName);
		}
		if (accountId != 0L) {
			size += ProtoOutput.computeInt64Size(2, accountId);
		}
		return size;
	}

	public BindAccountRequest mergeFrom(final ProtoInput input) {
		while (true) {
			final int tag = input.readTag();
			switch (tag) {
			// Tag 0 ends the input; a tag the skip cannot pass over also ends reading, keeping the
			// fields read so far.
			case 0:
				return this;
			default:
				if (!ProtoWire.skipField(input, tag)) {
					return this;
				}
				break;
			// Tag 10 is field 1, length-delimited: (1 << 3) | 2; tag 16 is field 2 as a varint: (2
			// << 3) | 0.
			case 10: {
				accountName = input.readString();
				break;
			}
			case 16: {
				accountId = input.readInt64();
				break;
			}
			}
		}
	}
}
