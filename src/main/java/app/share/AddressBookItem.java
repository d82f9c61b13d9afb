/*
 * Serializes one address-book entry field by field, writing a field only when it differs from the
 * default that reset sets. computeSerializedSize must apply exactly the same conditions as writeTo
 * so that the size it reports matches the bytes written. mergeFrom decodes tags back into the same
 * fields and leaves any field that is absent from the input at its current value.
 */
package app.share;

import java.io.IOException;

/**
 * An address-book entry the server knows: user id (1), remark (2), nickname (3), region (4),
 * mobile (5), status (6), source (7) and the friend and blacklist flags (8 to 10). Fields equal to
 * their defaults are not written.
 */
public final class AddressBookItem extends ProtoMessage {

	public long uid;
	public String remark;
	public String nickname;
	public String region;
	public String mobile;
	public int status;
	public int source;
	public boolean isMyFriend;
	public boolean isHisFriend;
	public boolean onMyBlacklist;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public AddressBookItem() {
		reset();
	}

	/**
	 * These values are the defaults that writeTo compares against; after reset no field of this
	 * class is written.
	 */
	public AddressBookItem reset() {
		uid = 0L;
		remark = "";
		nickname = "";
		region = "";
		mobile = "";
		status = 0;
		source = 0;
		isMyFriend = false;
		isHisFriend = false;
		onMyBlacklist = false;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		// Zero, empty strings and false are skipped, so a reader cannot tell them apart from
		// fields that were never set.
		if (uid != 0L) {
			output.writeInt64(1, uid);
		}
		// A null string is treated like an empty one and is not written.
		if (remark != null && !remark.equals("")) {
			output.writeString(2, remark);
		}
		if (nickname != null && !nickname.equals("")) {
			output.writeString(3, nickname);
		}
		if (region != null && !region.equals("")) {
			output.writeString(4, region);
		}
		if (mobile != null && !mobile.equals("")) {
			output.writeString(5, mobile);
		}
		if (status != 0) {
			output.writeInt32(6, status);
		}
		if (source != 0) {
			output.writeInt32(7, source);
		}
		if (isMyFriend != false) {
			output.writeBool(8, isMyFriend);
		}
		if (isHisFriend != false) {
			output.writeBool(9, isHisFriend);
		}
		if (onMyBlacklist != false) {
			output.writeBool(10, onMyBlacklist);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		// Each test mirrors the one in writeTo for the same field; changing one without the other
		// makes the size disagree with the output.
		int size = super.computeSerializedSize();
		if (uid != 0L) {
			size += ProtoOutput.computeInt64Size(1, uid);
		}
		if (remark != null && !remark.equals("")) {
			size += ProtoOutput.computeStringSize(2, remark);
		}
		if (nickname != null && !nickname.equals("")) {
			size += ProtoOutput.computeStringSize(3, nickname);
		}
		if (region != null && !region.equals("")) {
			size += ProtoOutput.computeStringSize(4, region);
		}
		if (mobile != null && !mobile.equals("")) {
			size += ProtoOutput.computeStringSize(5, mobile);
		}
		if (status != 0) {
			size += ProtoOutput.computeInt32Size(6, status);
		}
		if (source != 0) {
			size += ProtoOutput.computeInt32Size(7, source);
		}
		if (isMyFriend != false) {
			size += ProtoOutput.computeBoolSize(8, isMyFriend);
		}
		if (isHisFriend != false) {
			size += ProtoOutput.computeBoolSize(9, isHisFriend);
		}
		if (onMyBlacklist != false) {
			size += ProtoOutput.computeBoolSize(10, onMyBlacklist);
		}
		return size;
	}

	public AddressBookItem mergeFrom(final ProtoInput input) {
		while (true) {
			// Each tag is the field number shifted left by three bits, plus the wire type. For
			// example, 8 is field 1 as a varint, 18 is field 2 length-delimited, and 80 is field
			// 10 as a varint.
			final int tag = input.readTag();
			switch (tag) {
			case 0:
				return this;
			default:
				// A false result from skipField ends parsing early and returns the fields read so
				// far.
				if (!ProtoWire.skipField(input, tag)) {
					return this;
				}
				break;
			case 8: {
				// When a scalar field appears more than once, the last occurrence wins.
				uid = input.readInt64();
				break;
			}
			case 18: {
				remark = input.readString();
				break;
			}
			case 26: {
				nickname = input.readString();
				break;
			}
			case 34: {
				region = input.readString();
				break;
			}
			case 42: {
				mobile = input.readString();
				break;
			}
			case 48: {
				status = input.readInt32();
				break;
			}
			case 56: {
				source = input.readInt32();
				break;
			}
			case 64: {
				isMyFriend = input.readBool();
				break;
			}
			case 72: {
				isHisFriend = input.readBool();
				break;
			}
			case 80: {
				onMyBlacklist = input.readBool();
				break;
			}
			}
		}
	}
}
