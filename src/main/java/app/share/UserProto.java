/*
 * Carries a user's profile, counts and relation flags as 28 wire fields, each a long, int, boolean
 * or string. writeTo emits a field only when it differs from the default set by reset.
 * computeSerializedSize adds sizes under exactly the same tests, so the counted size matches the
 * bytes written. mergeFrom dispatches on the raw tag, which is the field number shifted left by
 * three plus the wire type. Fields absent from the input keep their current values, so reading
 * into a used object merges rather than replaces.
 */
package app.share;

import java.io.IOException;

/**
 * A user as the server sends it in notices: ids (1, 2), nickname (3), portrait (4), region (5),
 * gender (6), birthday (7), country code (8), mobile (9), bio (10), friend and blacklist flags (11
 * to 14), friend confirmation (15), activation (16), background (17), follow, followed, like and
 * post counts (18 to 21), whether the rst id changed (22), levels (23 to 28) and type (29). Fields
 * equal to their defaults are not written.
 */
public final class UserProto extends ProtoMessage {

	/**
	 * uuid, birthday and the four counts are 64-bit and go through writeInt64 and readInt64.
	 * Gender, the levels and type are 32-bit.
	 */
	public long uuid;
	public String rstId;
	public String nickname;
	public String portrait;
	public String region;
	public int gender;
	public long birthday;
	public String countryCode;
	public String mobile;
	public String bio;
	public boolean isMyFriend;
	public boolean isHisFriend;
	public boolean onMyBlacklist;
	public boolean onHisBlacklist;
	public boolean friendConfirmation;
	public boolean activation;
	public String background;
	public long followRecord;
	public long followedRecord;
	public long likeRecord;
	public long postCount;
	public boolean rstIdChanged;
	public int preferLevel;
	public int nicknameLevel;
	public int profilePicLevel;
	public int bioLevel;
	public int backgroundLevel;
	public int type;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public UserProto() {
		reset();
	}

	/**
	 * String fields must not be null when writing or sizing, because both methods call equals on
	 * them directly. reset, and so the constructor, gives them empty strings.
	 */
	public UserProto reset() {
		uuid = 0L;
		rstId = "";
		nickname = "";
		portrait = "";
		region = "";
		gender = 0;
		birthday = 0L;
		countryCode = "";
		mobile = "";
		bio = "";
		isMyFriend = false;
		isHisFriend = false;
		onMyBlacklist = false;
		onHisBlacklist = false;
		friendConfirmation = false;
		activation = false;
		background = "";
		followRecord = 0L;
		followedRecord = 0L;
		likeRecord = 0L;
		postCount = 0L;
		rstIdChanged = false;
		preferLevel = 0;
		nicknameLevel = 0;
		profilePicLevel = 0;
		bioLevel = 0;
		backgroundLevel = 0;
		type = 0;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		// Fields are written in field-number order, 1 to 28. Each is skipped at its default: 0,
		// 0L, false or the empty string.
		if (uuid != 0L) {
			output.writeInt64(1, uuid);
		}
		if (!rstId.equals("")) {
			output.writeString(2, rstId);
		}
		if (!nickname.equals("")) {
			output.writeString(3, nickname);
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
		if (birthday != 0L) {
			output.writeInt64(7, birthday);
		}
		if (!countryCode.equals("")) {
			output.writeString(8, countryCode);
		}
		if (!mobile.equals("")) {
			output.writeString(9, mobile);
		}
		if (!bio.equals("")) {
			output.writeString(10, bio);
		}
		// Booleans are written only when true, so a false flag is absent from the output. It reads
		// back as false only if the receiving object was reset first.
		if (isMyFriend != false) {
			output.writeBool(11, isMyFriend);
		}
		if (isHisFriend != false) {
			output.writeBool(12, isHisFriend);
		}
		if (onMyBlacklist != false) {
			output.writeBool(13, onMyBlacklist);
		}
		if (onHisBlacklist != false) {
			output.writeBool(14, onHisBlacklist);
		}
		if (friendConfirmation != false) {
			output.writeBool(15, friendConfirmation);
		}
		if (activation != false) {
			output.writeBool(16, activation);
		}
		if (!background.equals("")) {
			output.writeString(17, background);
		}
		if (followRecord != 0L) {
			output.writeInt64(18, followRecord);
		}
		if (followedRecord != 0L) {
			output.writeInt64(19, followedRecord);
		}
		if (likeRecord != 0L) {
			output.writeInt64(20, likeRecord);
		}
		if (postCount != 0L) {
			output.writeInt64(21, postCount);
		}
		if (rstIdChanged != false) {
			output.writeBool(22, rstIdChanged);
		}
		if (preferLevel != 0) {
			output.writeInt32(23, preferLevel);
		}
		if (nicknameLevel != 0) {
			output.writeInt32(24, nicknameLevel);
		}
		if (profilePicLevel != 0) {
			output.writeInt32(25, profilePicLevel);
		}
		if (bioLevel != 0) {
			output.writeInt32(26, bioLevel);
		}
		if (backgroundLevel != 0) {
			output.writeInt32(27, backgroundLevel);
		}
		// The type goes out as field 28, which mergeFrom reads back under tag 224.
		if (type != 0) {
			output.writeInt32(28, type);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		// Each test here has to match the one in writeTo for the same field. A field that is
		// counted but not written, or written but not counted, makes the size disagree with the
		// bytes produced.
		int size = super.computeSerializedSize();
		if (uuid != 0L) {
			size += ProtoOutput.computeInt64Size(1, uuid);
		}
		if (!rstId.equals("")) {
			size += ProtoOutput.computeStringSize(2, rstId);
		}
		if (!nickname.equals("")) {
			size += ProtoOutput.computeStringSize(3, nickname);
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
		if (birthday != 0L) {
			size += ProtoOutput.computeInt64Size(7, birthday);
		}
		if (!countryCode.equals("")) {
			size += ProtoOutput.computeStringSize(8, countryCode);
		}
		if (!mobile.equals("")) {
			size += ProtoOutput.computeStringSize(9, mobile);
		}
		if (!bio.equals("")) {
			size += ProtoOutput.computeStringSize(10, bio);
		}
		if (isMyFriend != false) {
			size += ProtoOutput.computeBoolSize(11, isMyFriend);
		}
		if (isHisFriend != false) {
			size += ProtoOutput.computeBoolSize(12, isHisFriend);
		}
		if (onMyBlacklist != false) {
			size += ProtoOutput.computeBoolSize(13, onMyBlacklist);
		}
		if (onHisBlacklist != false) {
			size += ProtoOutput.computeBoolSize(14, onHisBlacklist);
		}
		if (friendConfirmation != false) {
			size += ProtoOutput.computeBoolSize(15, friendConfirmation);
		}
		if (activation != false) {
			size += ProtoOutput.computeBoolSize(16, activation);
		}
		if (!background.equals("")) {
			size += ProtoOutput.computeStringSize(17, background);
		}
		if (followRecord != 0L) {
			size += ProtoOutput.computeInt64Size(18, followRecord);
		}
		if (followedRecord != 0L) {
			size += ProtoOutput.computeInt64Size(19, followedRecord);
		}
		if (likeRecord != 0L) {
			size += ProtoOutput.computeInt64Size(20, likeRecord);
		}
		if (postCount != 0L) {
			size += ProtoOutput.computeInt64Size(21, postCount);
		}
		if (rstIdChanged != false) {
			size += ProtoOutput.computeBoolSize(22, rstIdChanged);
		}
		if (preferLevel != 0) {
			size += ProtoOutput.computeInt32Size(23, preferLevel);
		}
		if (nicknameLevel != 0) {
			size += ProtoOutput.computeInt32Size(24, nicknameLevel);
		}
		if (profilePicLevel != 0) {
			size += ProtoOutput.computeInt32Size(25, profilePicLevel);
		}
		if (bioLevel != 0) {
			size += ProtoOutput.computeInt32Size(26, bioLevel);
		}
		if (backgroundLevel != 0) {
			size += ProtoOutput.computeInt32Size(27, backgroundLevel);
		}
		if (type != 0) {
			size += ProtoOutput.computeInt32Size(28, type);
		}
		return size;
	}

	/**
	 * Reads tags until readTag returns 0, then returns this. Each known tag overwrites its field,
	 * so only fields present in the input change.
	 */
	public UserProto mergeFrom(final ProtoInput input) {
		while (true) {
			final int tag = input.readTag();
			switch (tag) {
			case 0:
				return this;
			default:
				// An unknown tag is skipped by ProtoWire.skipField. When that returns false,
				// parsing stops and the object is returned with whatever was read so far.
				if (!ProtoWire.skipField(input, tag)) {
					return this;
				}
				break;
			// Tag 8 is field 1 as a varint: 1 << 3 | 0.
			case 8: {
				uuid = input.readInt64();
				break;
			}
			// Tag 18 is field 2 length-delimited: 2 << 3 | 2 = 18. Every string field here uses
			// wire type 2, and every number and boolean uses wire type 0.
			case 18: {
				rstId = input.readString();
				break;
			}
			case 26: {
				nickname = input.readString();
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
			case 56: {
				birthday = input.readInt64();
				break;
			}
			case 66: {
				countryCode = input.readString();
				break;
			}
			case 74: {
				mobile = input.readString();
				break;
			}
			case 82: {
				bio = input.readString();
				break;
			}
			// Booleans are varints too: field 11 gives 11 << 3 = 88.
			case 88: {
				isMyFriend = input.readBool();
				break;
			}
			case 96: {
				isHisFriend = input.readBool();
				break;
			}
			case 104: {
				onMyBlacklist = input.readBool();
				break;
			}
			case 112: {
				onHisBlacklist = input.readBool();
				break;
			}
			case 120: {
				friendConfirmation = input.readBool();
				break;
			}
			// From field 16 on, the tag no longer fits in seven bits, so it takes two varint
			// bytes: 16 << 3 = 128.
			case 128: {
				activation = input.readBool();
				break;
			}
			// Field 17 as a string: 17 << 3 | 2 = 138.
			case 138: {
				background = input.readString();
				break;
			}
			case 144: {
				followRecord = input.readInt64();
				break;
			}
			case 152: {
				followedRecord = input.readInt64();
				break;
			}
			case 160: {
				likeRecord = input.readInt64();
				break;
			}
			case 168: {
				postCount = input.readInt64();
				break;
			}
			case 176: {
				rstIdChanged = input.readBool();
				break;
			}
			// Fields 23 to 27 are the levels, at tags 184 to 216 in steps of 8.
			case 184: {
				preferLevel = input.readInt32();
				break;
			}
			case 192: {
				nicknameLevel = input.readInt32();
				break;
			}
			case 200: {
				profilePicLevel = input.readInt32();
				break;
			}
			case 208: {
				bioLevel = input.readInt32();
				break;
			}
			case 216: {
				backgroundLevel = input.readInt32();
				break;
			}
			// 224 = 28 << 3, so type is read from field 28 as a varint.
			case 224: {
				type = input.readInt32();
				break;
			}
			}
		}
	}
}
