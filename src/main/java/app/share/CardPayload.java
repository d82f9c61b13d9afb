/*
 * Reads and writes a card as protobuf-style tagged fields through ProtoInput and ProtoOutput. The
 * constructor calls reset, so every string starts as "" and every number as 0. writeTo and
 * computeSerializedSize test the same conditions in the same order, so the computed size matches
 * what is written. mergeFrom maps each wire tag back to its field.
 */
package app.share;

import java.io.IOException;

/**
 * A card of a discover block: id (1), title (2), subtitle (3), cover url (4), link (5), kind (6),
 * width and height (7, 8), duration (9) and size (10). Fields equal to their defaults are not
 * written.
 */
public final class CardPayload extends ProtoMessage {

	/**
	 * The fields are public and mutable, so a caller may set a string to null; writeTo and
	 * computeSerializedSize treat null the same as "".
	 */
	public long id;
	public String title;
	public String subtitle;
	public String coverUrl;
	public String link;
	public int kind;
	public long width;
	public long height;
	public long duration;
	public long size;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public CardPayload() {
		reset();
	}

	public CardPayload reset() {
		id = 0L;
		title = "";
		subtitle = "";
		coverUrl = "";
		link = "";
		kind = 0;
		width = 0L;
		height = 0L;
		duration = 0L;
		size = 0L;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (id != 0L) {
			output.writeInt64(1, id);
		}
		if (title != null && !title.equals("")) {
			output.writeString(2, title);
		}
		if (subtitle != null && !subtitle.equals("")) {
			output.writeString(3, subtitle);
		}
		if (coverUrl != null && !coverUrl.equals("")) {
			output.writeString(4, coverUrl);
		}
		if (link != null && !link.equals("")) {
			output.writeString(5, link);
		}
		if (kind != 0) {
			output.writeInt32(6, kind);
		}
		if (width != 0L) {
			output.writeInt64(7, width);
		}
		if (height != 0L) {
			output.writeInt64(8, height);
		}
		if (duration != 0L) {
			output.writeInt64(9, duration);
		}
		if (size != 0L) {
			output.writeInt64(10, size);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		// This local size shadows the size field, which is why field 10 is read as this.size
		// below.
		int size = super.computeSerializedSize();
		if (id != 0L) {
			size += ProtoOutput.computeInt64Size(1, id);
		}
		if (title != null && !title.equals("")) {
			size += ProtoOutput.computeStringSize(2, title);
		}
		if (subtitle != null && !subtitle.equals("")) {
			size += ProtoOutput.computeStringSize(3, subtitle);
		}
		if (coverUrl != null && !coverUrl.equals("")) {
			size += ProtoOutput.computeStringSize(4, coverUrl);
		}
		if (link != null && !link.equals("")) {
			size += ProtoOutput.computeStringSize(5, link);
		}
		if (kind != 0) {
			size += ProtoOutput.computeInt32Size(6, kind);
		}
		if (width != 0L) {
			size += ProtoOutput.computeInt64Size(7, width);
		}
		if (height != 0L) {
			size += ProtoOutput.computeInt64Size(8, height);
		}
		if (duration != 0L) {
			size += ProtoOutput.computeInt64Size(9, duration);
		}
		if (this.size != 0L) {
			size += ProtoOutput.computeInt64Size(10, this.size);
		}
		return size;
	}

	/**
	 * Fields are overwritten in place and never cleared first, so a field missing from the input
	 * keeps its current value, and a field seen twice keeps the last value read. Each tag is the
	 * field number shifted left three bits plus the wire type. For example, title is field 2 with
	 * length-delimited type 2, so it arrives as 2 << 3 | 2 = 18; id is field 1 as a varint, type
	 * 0, so it arrives as 8.
	 */
	public CardPayload mergeFrom(final ProtoInput input) {
		while (true) {
			final int tag = input.readTag();
			switch (tag) {
			case 0:
				return this;
			default:
				// Any other tag is passed to skipField; when that returns false, reading stops and
				// the message keeps the fields read so far.
				if (!ProtoWire.skipField(input, tag)) {
					return this;
				}
				break;
			case 8: {
				id = input.readInt64();
				break;
			}
			case 18: {
				title = input.readString();
				break;
			}
			case 26: {
				subtitle = input.readString();
				break;
			}
			case 34: {
				coverUrl = input.readString();
				break;
			}
			case 42: {
				link = input.readString();
				break;
			}
			case 48: {
				kind = input.readInt32();
				break;
			}
			case 56: {
				width = input.readInt64();
				break;
			}
			case 64: {
				height = input.readInt64();
				break;
			}
			case 72: {
				duration = input.readInt64();
				break;
			}
			case 80: {
				size = input.readInt64();
				break;
			}
			}
		}
	}
}
