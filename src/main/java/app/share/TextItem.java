/*
 * Carries the four strings of one text entry to and from the protobuf wire format. writeTo and
 * computeSerializedSize test the same condition for each field, so the reported size matches the
 * bytes written. mergeFrom reads tags until the input ends and overwrites only the fields it
 * meets.
 */
package app.share;

import java.io.IOException;

/**
 * One text entry of a TextListResponse: title (1), subtitle (2), desc (3) and extra (4). Fields
 * equal to their defaults are not written.
 */
public final class TextItem extends ProtoMessage {
	public String title;
	public String subtitle;
	public String desc;
	public String extra;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public TextItem() {
		reset();
	}

	public TextItem reset() {
		title = "";
		subtitle = "";
		desc = "";
		extra = "";
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		// A null field is skipped just like an empty one, so it never reaches writeString.
		if (title != null && !title.equals("")) {
			output.writeString(1, title);
		}
		if (subtitle != null && !subtitle.equals("")) {
			output.writeString(2, subtitle);
		}
		if (desc != null && !desc.equals("")) {
			output.writeString(3, desc);
		}
		if (extra != null && !extra.equals("")) {
			output.writeString(4, extra);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (title != null && !title.equals("")) {
			size += ProtoOutput.computeStringSize(1, title);
		}
		if (subtitle != null && !subtitle.equals("")) {
			size += ProtoOutput.computeStringSize(2, subtitle);
		}
		if (desc != null && !desc.equals("")) {
			size += ProtoOutput.computeStringSize(3, desc);
		}
		if (extra != null && !extra.equals("")) {
			size += ProtoOutput.computeStringSize(4, extra);
		}
		return size;
	}

	public TextItem mergeFrom(final ProtoInput input) {
		while (true) {
			final int tag = input.readTag();
			// Each tag is the field number shifted left three bits plus wire type 2 for strings,
			// so title is 10 and extra is 4<<3|2 = 34. An unknown tag is skipped, and a failed
			// skip ends parsing with whatever was read so far.
			switch (tag) {
			case 0:
				return this;
			default:
				if (!ProtoWire.skipField(input, tag)) {
					return this;
				}
				break;
			case 10: {
				title = input.readString();
				break;
			}
			case 18: {
				subtitle = input.readString();
				break;
			}
			case 26: {
				desc = input.readString();
				break;
			}
			case 34: {
				extra = input.readString();
				break;
			}
			}
		}
	}
}
