/*
 * Carries one feed section, with its times, its collapsed flag and a list of FolderFile entries,
 * and converts it to and from protobuf wire format. writeTo emits only the fields that differ from
 * the values reset gives them. computeSerializedSize applies the same tests, so its count matches
 * the written bytes. mergeFrom reads tags in a loop, overwriting scalar fields and appending
 * repeated files to those already held.
 */
package app.share;

import java.io.IOException;

/**
 * A transfer section of the feed (entry type 7): id (1), title (2), subtitle (3), start and end
 * times (4, 5), creation and update times (6, 7), whether it is collapsed (8) and its files (9,
 * repeated). Fields equal to their defaults are not written.
 */
public final class SectionPayload extends ProtoMessage {

	public long id;
	public String title;
	public String subtitle;
	public long startTime;
	public long endTime;
	public long createdTime;
	public long updatedTime;
	public boolean collapsed;
	public FolderFile[] items;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public SectionPayload() {
		reset();
	}

	/**
	 * Restores the defaults that writeTo leaves out, so a reset section writes no fields of its
	 * own. items becomes an empty array rather than null.
	 */
	public SectionPayload reset() {
		id = 0L;
		title = "";
		subtitle = "";
		startTime = 0L;
		endTime = 0L;
		createdTime = 0L;
		updatedTime = 0L;
		collapsed = false;
		items = new FolderFile[0];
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
		if (startTime != 0L) {
			output.writeInt64(4, startTime);
		}
		if (endTime != 0L) {
			output.writeInt64(5, endTime);
		}
		if (createdTime != 0L) {
			output.writeInt64(6, createdTime);
		}
		if (updatedTime != 0L) {
			output.writeInt64(7, updatedTime);
		}
		if (collapsed != false) {
			output.writeBool(8, collapsed);
		}
		// Null slots in items are skipped, so an array with holes writes fewer entries than
		// items.length.
		if (items != null && items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				if (items[i] != null) {
					output.writeMessage(9, items[i]);
				}
			}
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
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
		if (startTime != 0L) {
			size += ProtoOutput.computeInt64Size(4, startTime);
		}
		if (endTime != 0L) {
			size += ProtoOutput.computeInt64Size(5, endTime);
		}
		if (createdTime != 0L) {
			size += ProtoOutput.computeInt64Size(6, createdTime);
		}
		if (updatedTime != 0L) {
			size += ProtoOutput.computeInt64Size(7, updatedTime);
		}
		if (collapsed != false) {
			size += ProtoOutput.computeBoolSize(8, collapsed);
		}
		if (items != null && items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				if (items[i] != null) {
					size += ProtoOutput.computeMessageSize(9, items[i]);
				}
			}
		}
		return size;
	}

	/**
	 * Each tag is the field number shifted left three bits plus the wire type: 8 is field 1 as a
	 * varint, and 18 is field 2 length-delimited. Tag 0 ends the loop. An unknown field is
	 * skipped, and when skipField reports it cannot go on, the fields read so far are kept.
	 */
	public SectionPayload mergeFrom(final ProtoInput input) {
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
			case 32: {
				startTime = input.readInt64();
				break;
			}
			case 40: {
				endTime = input.readInt64();
				break;
			}
			case 48: {
				createdTime = input.readInt64();
				break;
			}
			case 56: {
				updatedTime = input.readInt64();
				break;
			}
			case 64: {
				collapsed = input.readBool();
				break;
			}
			case 74: {
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 74);
				int i = (items == null) ? 0 : items.length;
				final FolderFile[] newArray = new FolderFile[i + arrayLength];
				if (i != 0) {
					System.arraycopy(items, 0, newArray, 0, i);
				}
				// Every entry but the last is followed by a readTag that consumes the next tag 74
				// already counted. The last entry is read after the loop, so the outer loop reads
				// whatever tag follows it. With two held items and three new ones in a row,
				// newArray has 5 slots: indices 2 and 3 are read here and index 4 below.
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = new FolderFile();
					input.readMessage(newArray[i]);
					input.readTag();
				}
				newArray[i] = new FolderFile();
				input.readMessage(newArray[i]);
				items = newArray;
				break;
			}
			}
		}
	}
}
