/*
 * A protocol-buffer message for eight profile fields. writeTo emits them in field order and skips
 * any still at its reset value (empty string, 0 or false); computeSerializedSize applies the same
 * tests, so a field added to one must be added to the other. mergeFrom overwrites a field each
 * time its tag is read and leaves the rest alone, so call reset before decoding into a used
 * instance, or old values stay.
 */
package app.share;

import java.io.IOException;

/**
 * Profile update: nickname (1), bio (2), birthday (3), portrait (4), region (5), gender (6),
 * mobile (7), friend confirmation (8). Fields equal to their defaults are not written.
 */
public final class UpdateProfileRequest extends ProtoMessage {

	public String nickname;
	public String bio;
	public long birthday;
	public String portrait;
	public String region;
	public int gender;
	public String mobile;
	public boolean friendConfirmation;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public UpdateProfileRequest() {
		reset();
	}

	public UpdateProfileRequest reset() {
		nickname = "";
		bio = "";
		birthday = 0L;
		portrait = "";
		region = "";
		gender = 0;
		mobile = "";
		friendConfirmation = false;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		// Every string field must be non-null when writing, because equals is called on it; reset
		// sets them all to the empty string.
		if (!nickname.equals("")) {
			output.writeString(1, nickname);
		}
		if (!bio.equals("")) {
			output.writeString(2, bio);
		}
		if (birthday != 0L) {
			output.writeInt64(3, birthday);
		}
		if (!portrait.equals("")) {
			output.writeString(4, portrait);
		}
		if (!region.equals("")) {
			output.writeString(5, region);
		}
		if (gender != 0) {
			output.writeInt32(6, gender);
		}
		if (!mobile.equals("")) {
			output.writeString(7, mobile);
		}
		// Only true is written; false is what a decoder yields for an absent field.
		if (friendConfirmation != false) {
			output.writeBool(8, friendConfirmation);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (!nickname.equals("")) {
			size += ProtoOutput.computeStringSize(1, nickname);
		}
		if (!bio.equals("")) {
			size += ProtoOutput.computeStringSize(2, bio);
		}
		if (birthday != 0L) {
			size += ProtoOutput.computeInt64Size(3, birthday);
		}
		if (!portrait.equals("")) {
			size += ProtoOutput.computeStringSize(4, portrait);
		}
		if (!region.equals("")) {
			size += ProtoOutput.computeStringSize(5, region);
		}
		if (gender != 0) {
			size += ProtoOutput.computeInt32Size(6, gender);
		}
		if (!mobile.equals("")) {
			size += ProtoOutput.computeStringSize(7, mobile);
		}
		if (friendConfirmation != false) {
			size += ProtoOutput.computeBoolSize(8, friendConfirmation);
		}
		return size;
	}

	public UpdateProfileRequest mergeFrom(final ProtoInput input) {
		while (true) {
			final int tag = input.readTag();
			switch (tag) {
			case 0:
				return this;
			// Any other tag is skipped; when skipField returns false, the message is returned with
			// the fields read so far.
			default:
				if (!ProtoWire.skipField(input, tag)) {
					return this;
				}
				break;
			// Tag = field << 3 | wire type. Strings use type 2 (10, 18, 34, 42 and 58 for fields
			// 1, 2, 4, 5 and 7), while numbers and the flag use type 0 (24, 48 and 64 for fields
			// 3, 6 and 8).
			case 10: {
				nickname = input.readString();
				break;
			}
			case 18: {
				bio = input.readString();
				break;
			}
			case 24: {
				birthday = input.readInt64();
				break;
			}
			case 34: {
				portrait = input.readString();
				break;
			}
			case 42: {
				region = input.readString();
				break;
			}
			case 48: {
				gender = input.readInt32();
				break;
			}
			case 58: {
				mobile = input.readString();
				break;
			}
			case 64: {
				friendConfirmation = input.readBool();
				break;
			}
			}
		}
	}
}
