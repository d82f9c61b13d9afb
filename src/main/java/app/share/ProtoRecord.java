/*
 * Protobuf-style record whose fields are written in field-number order, with matching size
 * computation, and read by a tag switch that skips unknown fields. emptyArray hands out a single
 * shared zero-length array.
 */
package app.share;

import java.io.IOException;

/**
 * Record with string, int64, enum and bool fields numbered 1 to 10. Empty or null strings, zero and false
 * are not written and read back as defaults.
 */
public final class ProtoRecord extends ProtoMessage {

	/**
	 * Created once on first use; volatile makes the reads outside the lock see a fully created
	 * array.
	 */
	private volatile static ProtoRecord[] emptyArrayCache;

	public static ProtoRecord[] emptyArray() {
		if (ProtoRecord.emptyArrayCache == null) {
			// Checked again inside the lock so two threads racing past the first check still
			// create only one array.
			synchronized (ProtoInternal.INIT_LOCK) {
				if (ProtoRecord.emptyArrayCache == null) {
					ProtoRecord.emptyArrayCache = new ProtoRecord[0];
				}
			}
		}
		return ProtoRecord.emptyArrayCache;
	}

	public String title;
	public String subtitle;
	public String description;
	public String url;
	public long timestamp;
	public String source;
	public int kind;
	public boolean enabled;
	public boolean visible;
	public boolean pinned;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public ProtoRecord() {
		reset();
	}

	public ProtoRecord reset() {
		title = "";
		subtitle = "";
		description = "";
		url = "";
		timestamp = 0L;
		source = "";
		kind = 0;
		enabled = false;
		visible = false;
		pinned = false;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {

		// Each test here has a twin in computeSerializedSize; changing one without the other makes
		// the computed size disagree with the written bytes.
		if (title != null && !title.equals("")) {
			output.writeString(1, title);
		}
		if (subtitle != null && !subtitle.equals("")) {
			output.writeString(2, subtitle);
		}
		if (description != null && !description.equals("")) {
			output.writeString(3, description);
		}
		if (url != null && !url.equals("")) {
			output.writeString(4, url);
		}
		if (timestamp != 0L) {
			output.writeInt64(5, timestamp);
		}
		if (source != null && !source.equals("")) {
			output.writeString(6, source);
		}
		if (kind != 0) {
			output.writeInt32(7, kind);
		}
		if (enabled != false) {
			output.writeBool(8, enabled);
		}
		if (visible != false) {
			output.writeBool(9, visible);
		}
		if (pinned != false) {
			output.writeBool(10, pinned);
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
		if (description != null && !description.equals("")) {
			size += ProtoOutput.computeStringSize(3, description);
		}
		if (url != null && !url.equals("")) {
			size += ProtoOutput.computeStringSize(4, url);
		}
		if (timestamp != 0L) {
			size += ProtoOutput.computeInt64Size(5, timestamp);
		}
		if (source != null && !source.equals("")) {
			size += ProtoOutput.computeStringSize(6, source);
		}
		if (kind != 0) {
			size += ProtoOutput.computeInt32Size(7, kind);
		}
		if (enabled != false) {
			size += ProtoOutput.computeBoolSize(8, enabled);
		}
		if (visible != false) {
			size += ProtoOutput.computeBoolSize(9, visible);
		}
		if (pinned != false) {
			size += ProtoOutput.computeBoolSize(10, pinned);
		}
		return size;
	}

	/**
	 * The tag is the field number shifted left by 3, ORed with the wire type: 2 for strings and 0
	 * for varints. E.g. source is field 6, so its tag is 6 << 3 | 2 = 50. When a field repeats,
	 * the last value wins.
	 */
	public ProtoRecord mergeFrom(final ProtoInput input) {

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
			case 10: {
				title = input.readString();
				break;
			}

			case 18: {
				subtitle = input.readString();
				break;
			}

			case 26: {
				description = input.readString();
				break;
			}

			case 34: {
				url = input.readString();
				break;
			}

			case 40: {
				timestamp = input.readInt64();
				break;
			}

			case 50: {
				source = input.readString();
				break;
			}

			// Tag 56 is field 7 as a varint. Only kind values 0 to 5 are kept; any other value is
			// read and ignored, leaving kind unchanged.
			case 56:
				final int value = input.readInt32();
				switch (value) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
					kind = value;
					break;
				}
				break;
			// Tags 64, 72 and 80 are fields 8, 9 and 10 as varint bools.
			case 64: {
				enabled = input.readBool();
				break;
			}

			case 72: {
				visible = input.readBool();
				break;
			}

			case 80: {
				pinned = input.readBool();
				break;
			}
			}
		}
	}
}
