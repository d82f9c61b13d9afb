/*
 * Protocol buffer message holding nine user fields. writeTo and computeSerializedSize test each
 * field against its default in the same way, so the computed size matches the bytes written, and
 * the superclass part is added in both. mergeFrom reads tags until end of input, storing known
 * fields and skipping others. reset restores every default, and the constructor calls it.
 */
package app.share;

import java.io.IOException;

/**
 * The short form of a user in notices: ids (1, 2), nickname (3), portrait (4), bio (5), levels (6
 * to 8) and type (9). Fields equal to their defaults are not written.
 */
public final class MemberProto extends ProtoMessage {

	public long uuid;
	/**
	 * The string fields must not be set to null: writeTo and computeSerializedSize call equals on
	 * them.
	 */
	public String rstId;
	public String nickname;
	public String portrait;
	public String bio;
	public int nicknameLevel;
	public int profilePicLevel;
	public int bioLevel;
	public int type;

	/**
	 * Delegates to mergeFrom, so fields absent from the input keep their current values instead of
	 * being reset.
	 */
	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public MemberProto() {
		reset();
	}

	public MemberProto reset() {
		uuid = 0L;
		rstId = "";
		nickname = "";
		portrait = "";
		bio = "";
		nicknameLevel = 0;
		profilePicLevel = 0;
		bioLevel = 0;
		type = 0;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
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
		if (!bio.equals("")) {
			output.writeString(5, bio);
		}
		if (nicknameLevel != 0) {
			output.writeInt32(6, nicknameLevel);
		}
		if (profilePicLevel != 0) {
			output.writeInt32(7, profilePicLevel);
		}
		if (bioLevel != 0) {
			output.writeInt32(8, bioLevel);
		}
		if (type != 0) {
			output.writeInt32(9, type);
		}
		// Superclass output follows the own fields; computeSerializedSize counts it too, so both
		// methods must change together.
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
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
		if (!bio.equals("")) {
			size += ProtoOutput.computeStringSize(5, bio);
		}
		if (nicknameLevel != 0) {
			size += ProtoOutput.computeInt32Size(6, nicknameLevel);
		}
		if (profilePicLevel != 0) {
			size += ProtoOutput.computeInt32Size(7, profilePicLevel);
		}
		if (bioLevel != 0) {
			size += ProtoOutput.computeInt32Size(8, bioLevel);
		}
		if (type != 0) {
			size += ProtoOutput.computeInt32Size(9, type);
		}
		return size;
	}

	public MemberProto mergeFrom(final ProtoInput input) {
		while (true) {
			// A tag is the field number shifted left by three, ORed with the wire type: 8 is field
			// 1 as a varint, 18 is field 2 length-delimited, 48 is field 6 as a varint.
			final int tag = input.readTag();
			switch (tag) {
			// Tag 0 means the input is exhausted.
			case 0:
				return this;
			default:
				// Unknown tags are skipped; when skipField returns false, parsing stops and the
				// fields read so far are kept.
				if (!ProtoWire.skipField(input, tag)) {
					return this;
				}
				break;
			case 8: {
				uuid = input.readInt64();
				break;
			}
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
				bio = input.readString();
				break;
			}
			case 48: {
				nicknameLevel = input.readInt32();
				break;
			}
			case 56: {
				profilePicLevel = input.readInt32();
				break;
			}
			case 64: {
				bioLevel = input.readInt32();
				break;
			}
			case 72: {
				type = input.readInt32();
				break;
			}
			}
		}
	}
}
