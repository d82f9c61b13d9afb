/*
 * Encodes and decodes a topic record in protobuf wire format. Strings are written when non-null
 * and non-empty, numbers when non-zero and the flag when true, so a freshly reset payload adds
 * nothing from its own fields. computeSerializedSize mirrors writeTo field by field and must
 * change along with it. mergeFrom overwrites the scalar fields it reads and appends portraits to
 * those already held.
 */
package app.share;

import java.io.IOException;

/**
 * A topic: name (1), portrait (2), background url (3), creation time (4), follow time (5),
 * description (6), cover url (7), post and participant counts (8, 9), participants' portraits (10,
 * repeated), whether the user follows it (11) and the list it belongs to (12: 1 recent, 2
 * recommended, 3 search). Fields equal to their defaults are not written.
 */
public final class TopicPayload extends ProtoMessage {

	public String name;
	public String portrait;
	public String backgroundUrl;
	public long createTime;
	public long followTime;
	public String description;
	public String coverUrl;
	public long postCount;
	public long participantCount;
	public String[] portraits;
	public boolean followed;
	public int kind;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public TopicPayload() {
		reset();
	}

	public TopicPayload reset() {
		name = "";
		portrait = "";
		backgroundUrl = "";
		createTime = 0L;
		followTime = 0L;
		description = "";
		coverUrl = "";
		postCount = 0L;
		participantCount = 0L;
		// A merge appends to portraits, so calling reset is what clears the array before the
		// object is reused.
		portraits = new String[0];
		followed = false;
		kind = 0;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (name != null && !name.equals("")) {
			output.writeString(1, name);
		}
		if (portrait != null && !portrait.equals("")) {
			output.writeString(2, portrait);
		}
		if (backgroundUrl != null && !backgroundUrl.equals("")) {
			output.writeString(3, backgroundUrl);
		}
		// Int64 fields go out as varints only when non-zero, so a stored 0 reads back the same as
		// an absent field.
		if (createTime != 0L) {
			output.writeInt64(4, createTime);
		}
		if (followTime != 0L) {
			output.writeInt64(5, followTime);
		}
		if (description != null && !description.equals("")) {
			output.writeString(6, description);
		}
		if (coverUrl != null && !coverUrl.equals("")) {
			output.writeString(7, coverUrl);
		}
		if (postCount != 0L) {
			output.writeInt64(8, postCount);
		}
		if (participantCount != 0L) {
			output.writeInt64(9, participantCount);
		}
		// Each portrait is written as a separate field-10 string, not packed, and null elements
		// are dropped. Writing {"a", null, "b"} therefore reads back as {"a", "b"}.
		if (portraits != null && portraits.length > 0) {
			for (int i = 0; i < portraits.length; i++) {
				if (portraits[i] != null) {
					output.writeString(10, portraits[i]);
				}
			}
		}
		// false is the default and is not written; a reader that never sees field 11 leaves
		// followed false.
		if (followed != false) {
			output.writeBool(11, followed);
		}
		if (kind != 0) {
			output.writeInt32(12, kind);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (name != null && !name.equals("")) {
			size += ProtoOutput.computeStringSize(1, name);
		}
		if (portrait != null && !portrait.equals("")) {
			size += ProtoOutput.computeStringSize(2, portrait);
		}
		if (backgroundUrl != null && !backgroundUrl.equals("")) {
			size += ProtoOutput.computeStringSize(3, backgroundUrl);
		}
		if (createTime != 0L) {
			size += ProtoOutput.computeInt64Size(4, createTime);
		}
		if (followTime != 0L) {
			size += ProtoOutput.computeInt64Size(5, followTime);
		}
		if (description != null && !description.equals("")) {
			size += ProtoOutput.computeStringSize(6, description);
		}
		if (coverUrl != null && !coverUrl.equals("")) {
			size += ProtoOutput.computeStringSize(7, coverUrl);
		}
		if (postCount != 0L) {
			size += ProtoOutput.computeInt64Size(8, postCount);
		}
		if (participantCount != 0L) {
			size += ProtoOutput.computeInt64Size(9, participantCount);
		}
		if (portraits != null && portraits.length > 0) {
			for (int i = 0; i < portraits.length; i++) {
				if (portraits[i] != null) {
					size += ProtoOutput.computeStringSize(10, portraits[i]);
				}
			}
		}
		if (followed != false) {
			size += ProtoOutput.computeBoolSize(11, followed);
		}
		if (kind != 0) {
			size += ProtoOutput.computeInt32Size(12, kind);
		}
		return size;
	}

	public TopicPayload mergeFrom(final ProtoInput input) {
		while (true) {
			final int tag = input.readTag();
			// Tags are number<<3|type. Strings use type 2 (field 6 gives 50), while the integers
			// and the bool use varint type 0 (field 4 gives 32, field 11 gives 88, field 12 gives
			// 96).
			switch (tag) {
			case 0:
				return this;
			default:
				if (!ProtoWire.skipField(input, tag)) {
					return this;
				}
				break;
			case 10: {
				name = input.readString();
				break;
			}
			case 18: {
				portrait = input.readString();
				break;
			}
			case 26: {
				backgroundUrl = input.readString();
				break;
			}
			case 32: {
				createTime = input.readInt64();
				break;
			}
			case 40: {
				followTime = input.readInt64();
				break;
			}
			case 50: {
				description = input.readString();
				break;
			}
			case 58: {
				coverUrl = input.readString();
				break;
			}
			case 64: {
				postCount = input.readInt64();
				break;
			}
			case 72: {
				participantCount = input.readInt64();
				break;
			}
			case 82: {
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 82);
				// Starting from the held count makes each later run of field 10 append rather than
				// replace.
				int i = (portraits == null) ? 0 : portraits.length;
				final String[] newArray = new String[i + arrayLength];
				if (i != 0) {
					System.arraycopy(portraits, 0, newArray, 0, i);
				}
				// Each slot takes one string, and the repeated tag between entries is dropped. The
				// last string is read outside the loop, so the tag after it stays for the outer
				// readTag. Example: with no portraits held and three in a row, slots 0 and 1 come
				// from the loop and slot 2 after it.
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = input.readString();
					input.readTag();
				}
				newArray[i] = input.readString();
				portraits = newArray;
				break;
			}
			case 88: {
				followed = input.readBool();
				break;
			}
			case 96: {
				// kind is read as a plain int32, and values other than those listed for the class
				// are kept as read.
				kind = input.readInt32();
				break;
			}
			}
		}
	}
}
