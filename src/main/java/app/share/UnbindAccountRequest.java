/*
 * A protocol-buffer message with one string field, written only when non-empty.
 * computeSerializedSize skips exactly the fields writeTo skips, so the computed size matches the
 * bytes written.
 */
package app.share;

import java.io.IOException;

/**
 * Unbinds an account: name (1). Fields equal to their defaults are not written.
 */
public final class UnbindAccountRequest extends ProtoMessage {

	public String accountName;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public UnbindAccountRequest() {
		reset();
	}

	public UnbindAccountRequest reset() {
		accountName = "";
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (!accountName.equals("")) {
			output.writeString(1, accountName);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (!accountName.equals("")) {
			size += ProtoOutput.computeStringSize(1, accountName);
		}
		return size;
	}

	public UnbindAccountRequest mergeFrom(final ProtoInput input) {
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
			// Tag 10 is field 1 with wire type 2, length-delimited: (1 << 3) | 2. Tag 0 ends the
			// input, other tags are skipped, and a failed skip ends parsing.
			case 10: {
				accountName = input.readString();
				break;
			}
			}
		}
	}
}
