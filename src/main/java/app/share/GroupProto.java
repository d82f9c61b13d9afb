/*
 * Holds one post notice as public fields and converts it to and from the tagged protobuf wire
 * format. reset runs from the constructor, so strings start as "" and the array starts empty
 * rather than null. writeTo and computeSerializedSize test the same conditions in the same field
 * order, so the computed size matches the bytes written. mergeFrom reads tags until it sees 0 or a
 * field it cannot skip, and the nested TypeInfo goes through the same steps as field 5.
 */
package app.share;

import java.io.IOException;

/**
 * A notice about one of the user's posts: post (1), thumbnail url (2), notice type (3), time (4),
 * type description (5), the users who acted (6, repeated), how many acted (7) and the group (8).
 * Fields equal to their defaults are not written.
 */
public final class GroupProto extends ProtoMessage {

	public long postId;
	public String thumbnailUrl;
	public int noticeType;
	public long timestamp;
	public TypeInfo typeInfo;
	public MemberProto[] members;
	public long totalCount;
	public long groupId;

	/**
	 * Reads by merging into the current values, so call reset first to read into a fresh notice.
	 */
	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public GroupProto() {
		reset();
	}

	public GroupProto reset() {
		postId = 0L;
		thumbnailUrl = "";
		noticeType = 0;
		timestamp = 0L;
		typeInfo = null;
		members = new MemberProto[0];
		totalCount = 0L;
		groupId = 0L;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (postId != 0L) {
			output.writeInt64(1, postId);
		}
		// thumbnailUrl is called on directly, so it must not be null when writing or sizing; reset
		// sets it to "".
		if (!thumbnailUrl.equals("")) {
			output.writeString(2, thumbnailUrl);
		}
		if (noticeType != 0) {
			output.writeInt32(3, noticeType);
		}
		if (timestamp != 0L) {
			output.writeInt64(4, timestamp);
		}
		if (typeInfo != null) {
			output.writeMessage(5, typeInfo);
		}
		// Null entries are left out, and each other entry is written as its own field 6 record in
		// array order.
		if (members != null && members.length > 0) {
			for (int i = 0; i < members.length; i++) {
				if (members[i] != null) {
					output.writeMessage(6, members[i]);
				}
			}
		}
		if (totalCount != 0L) {
			output.writeInt64(7, totalCount);
		}
		if (groupId != 0L) {
			output.writeInt64(8, groupId);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (postId != 0L) {
			size += ProtoOutput.computeInt64Size(1, postId);
		}
		if (!thumbnailUrl.equals("")) {
			size += ProtoOutput.computeStringSize(2, thumbnailUrl);
		}
		if (noticeType != 0) {
			size += ProtoOutput.computeInt32Size(3, noticeType);
		}
		if (timestamp != 0L) {
			size += ProtoOutput.computeInt64Size(4, timestamp);
		}
		if (typeInfo != null) {
			size += ProtoOutput.computeMessageSize(5, typeInfo);
		}
		if (members != null && members.length > 0) {
			for (int i = 0; i < members.length; i++) {
				if (members[i] != null) {
					size += ProtoOutput.computeMessageSize(6, members[i]);
				}
			}
		}
		if (totalCount != 0L) {
			size += ProtoOutput.computeInt64Size(7, totalCount);
		}
		if (groupId != 0L) {
			size += ProtoOutput.computeInt64Size(8, groupId);
		}
		return size;
	}

	public GroupProto mergeFrom(final ProtoInput input) {
		while (true) {
			// Each tag is the field number shifted left by 3 with the wire type in the low bits: 8
			// is field 1 as a varint, 18 is field 2 length-delimited, 42 is field 5 and 50 is
			// field 6.
			final int tag = input.readTag();
			switch (tag) {
			case 0:
				return this;
			default:
				// An unknown tag is skipped; if it cannot be skipped, the read stops and keeps
				// what was read so far.
				if (!ProtoWire.skipField(input, tag)) {
					return this;
				}
				break;
			case 8: {
				postId = input.readInt64();
				break;
			}
			case 18: {
				thumbnailUrl = input.readString();
				break;
			}
			case 24: {
				noticeType = input.readInt32();
				break;
			}
			case 32: {
				timestamp = input.readInt64();
				break;
			}
			case 42: {
				// A second field 5 merges into the existing TypeInfo instead of replacing it,
				// while scalar fields simply take the last value read.
				if (typeInfo == null) {
					typeInfo = new TypeInfo();
				}
				input.readMessage(typeInfo);
				break;
			}
			case 50: {
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 50);
				int i = (members == null) ? 0 : members.length;
				final MemberProto[] newArray = new MemberProto[i + arrayLength];
				if (i != 0) {
					System.arraycopy(members, 0, newArray, 0, i);
				}
				// Every entry but the last is followed by reading the next tag, expected to be
				// another 50 because the count covers only consecutive entries; the last entry's
				// following tag is left for the outer loop. With 2 members kept and 3 counted, the
				// array has 5 slots, slots 2 and 3 are filled in the loop and slot 4 after it.
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = new MemberProto();
					input.readMessage(newArray[i]);
					input.readTag();
				}
				newArray[i] = new MemberProto();
				input.readMessage(newArray[i]);
				members = newArray;
				break;
			}
			case 56: {
				totalCount = input.readInt64();
				break;
			}
			case 64: {
				groupId = input.readInt64();
				break;
			}
			}
		}
	}

	/**
	 * How the notice type reads: its name (1).
	 */
	public static final class TypeInfo extends ProtoMessage {

		public String typeName = "";

		@Override
		public ProtoMessage readFrom(ProtoInput input) {
			while (true) {
				final int tag = input.readTag();
				switch (tag) {
				case 0:
					return this;
				case 10:
					typeName = input.readString();
					break;
				default:
					if (!ProtoWire.skipField(input, tag)) {
						return this;
					}
					break;
				}
			}
		}

		@Override
		public void writeTo(ProtoOutput output) throws IOException {
			if (!typeName.equals("")) {
				output.writeString(1, typeName);
			}
			super.writeTo(output);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if (!typeName.equals("")) {
				size += ProtoOutput.computeStringSize(1, typeName);
			}
			return size;
		}
	}
}
