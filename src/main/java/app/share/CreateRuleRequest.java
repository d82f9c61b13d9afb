/*
 * Encodes and decodes the rule message in protobuf wire format. writeTo and computeSerializedSize
 * skip the same empty fields, so the computed size matches the bytes written. mergeFrom reads tags
 * until it reaches tag 0 or a field it cannot skip.
 */
package app.share;

import java.io.IOException;

/**
 * Creates a rule: name (1), value (2). Fields equal to their defaults are not written.
 */
public final class CreateRuleRequest extends ProtoMessage {

	public String ruleName;
	public String ruleValue;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public CreateRuleRequest() {
		reset();
	}

	public CreateRuleRequest reset() {
		ruleName = "";
		ruleValue = "";
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		// An empty string is the default and is not written; reset sets both fields to "", and
		// they must not be null here.
		if (!ruleName.equals("")) {
			output.writeString(1, ruleName);
		}
		if (!ruleValue.equals("")) {
			output.writeString(2, ruleValue);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (!ruleName.equals("")) {
			size += ProtoOutput.computeStringSize(1, ruleName);
		}
		if (!ruleValue.equals("")) {
			size += ProtoOutput.computeStringSize(2, ruleValue);
		}
		return size;
	}

	public CreateRuleRequest mergeFrom(final ProtoInput input) {
		while (true) {
			final int tag = input.readTag();
			switch (tag) {
			// Tag 0 marks the end of the input.
			case 0:
				return this;
			default:
				if (!ProtoWire.skipField(input, tag)) {
					return this;
				}
				break;
			// A tag is the field number shifted left by 3, plus wire type 2 for length-delimited
			// data: 1<<3|2 = 10 and 2<<3|2 = 18.
			case 10: {
				ruleName = input.readString();
				break;
			}
			case 18: {
				ruleValue = input.readString();
				break;
			}
			}
		}
	}
}
