/*
 * Encodes a rule name (field 1, string) and a 64-bit limit (field 2) as protobuf. An empty name
 * and a zero limit are left out.
 */
package app.share;

import java.io.IOException;

/**
 * Sets a rule's limit: name (1), limit (2). Fields equal to their defaults are not written.
 */
public final class SetRuleLimitRequest extends ProtoMessage {

	public String ruleName;
	public long limit;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public SetRuleLimitRequest() {
		reset();
	}

	public SetRuleLimitRequest reset() {
		ruleName = "";
		limit = 0L;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (!ruleName.equals("")) {
			output.writeString(1, ruleName);
		}
		// A limit of 0 is never sent, so a reader keeps its own value, 0 after reset. Negative
		// limits are sent and take ten varint bytes.
		if (limit != 0L) {
			output.writeInt64(2, limit);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (!ruleName.equals("")) {
			size += ProtoOutput.computeStringSize(1, ruleName);
		}
		if (limit != 0L) {
			size += ProtoOutput.computeInt64Size(2, limit);
		}
		return size;
	}

	public SetRuleLimitRequest mergeFrom(final ProtoInput input) {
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
			// Tag 10 is field 1 with wire type 2 (length-delimited), and tag 16 is field 2 with
			// wire type 0 (varint). A repeated tag overwrites the earlier value.
			case 10: {
				ruleName = input.readString();
				break;
			}
			case 16: {
				limit = input.readInt64();
				break;
			}
			}
		}
	}
}
