/*
 * Protobuf-style message holding two strings: a whole-file digest (field 1) and a first-part
 * digest (field 2). writeTo and computeSerializedSize skip null or empty strings by the same test,
 * so the computed size matches what is written. mergeFrom reads the fields back into this same
 * instance.
 */
package app.share;

import java.io.IOException;

/**
 * Reply to DigestRequestBody: digest of the whole file (1) and of its first part (2). Fields
 * equal to their defaults are not written.
 */
public final class DigestResponse extends ProtoMessage {

	public String digest;
	public String partDigest;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public DigestResponse() {
		reset();
	}

	public DigestResponse reset() {
		digest = "";
		partDigest = "";
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (digest != null && !digest.equals("")) {
			output.writeString(1, digest);
		}
		if (partDigest != null && !partDigest.equals("")) {
			output.writeString(2, partDigest);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (digest != null && !digest.equals("")) {
			size += ProtoOutput.computeStringSize(1, digest);
		}
		if (partDigest != null && !partDigest.equals("")) {
			size += ProtoOutput.computeStringSize(2, partDigest);
		}
		return size;
	}

	public DigestResponse mergeFrom(final ProtoInput input) {
		while (true) {
			final int tag = input.readTag();
			// Tags are field number times 8 plus wire type, so 10 is field 1 and 18 is field 2,
			// both length-delimited. Tag 0 ends the input, and unknown fields are skipped.
			switch (tag) {
			case 0:
				return this;
			default:
				if (!ProtoWire.skipField(input, tag)) {
					return this;
				}
				break;
			case 10: {
				digest = input.readString();
				break;
			}
			case 18: {
				partDigest = input.readString();
				break;
			}
			}
		}
	}
}
