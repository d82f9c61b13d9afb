/*
 * Protocol-buffer message with a repeated int field and a map sent as repeated nested entry
 * messages. writeTo and computeSerializedSize walk the same fields and build the same UrlEntry for
 * each map pair, so size and bytes agree. mergeFrom appends each chunk index and puts each entry
 * into the map, creating the list and the map on first use.
 */
package app.share;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answer to a ranged download request: the file's md5 (1) and size (2), its chunk indices (3,
 * repeated) and the download url of each chunk (4, entries of chunk index (1) and url (2)).
 * Fields equal to their defaults are not written.
 */
public final class ParsedResult extends ProtoMessage {

	public String md5;
	public long size;
	public List<Integer> chunks;
	public Map<Integer, String> remoteUrls;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public ParsedResult() {
		reset();
	}

	public ParsedResult reset() {
		md5 = "";
		size = 0L;
		// After reset, and after reading input with no chunk or url field, these stay null.
		chunks = null;
		remoteUrls = null;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (!md5.equals("")) {
			output.writeString(1, md5);
		}
		if (size != 0L) {
			output.writeInt64(2, size);
		}
		if (chunks != null) {
			// Each index goes out with its own tag 3, one after another, not as one packed block.
			for (Integer chunk : chunks) {
				output.writeInt32(3, chunk);
			}
		}
		if (remoteUrls != null) {
			for (Map.Entry<Integer, String> e : remoteUrls.entrySet()) {
				// The map's iteration order sets the order of the entries on the wire.
				output.writeMessage(4, new UrlEntry(e.getKey(), e.getValue()));
			}
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (!md5.equals("")) {
			size += ProtoOutput.computeStringSize(1, md5);
		}
		// The field is reached through this.size because the local size hides it here.
		if (this.size != 0L) {
			size += ProtoOutput.computeInt64Size(2, this.size);
		}
		if (chunks != null) {
			for (Integer chunk : chunks) {
				size += ProtoOutput.computeInt32Size(3, chunk);
			}
		}
		if (remoteUrls != null) {
			for (Map.Entry<Integer, String> e : remoteUrls.entrySet()) {
				size += ProtoOutput.computeMessageSize(4, new UrlEntry(e.getKey(), e.getValue()));
			}
		}
		return size;
	}

	public ParsedResult mergeFrom(final ProtoInput input) {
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
				md5 = input.readString();
				break;
			}
			case 16: {
				size = input.readInt64();
				break;
			}
			case 24: {
				// Tag 24 is field 3 as a varint; each occurrence adds one index, so repeated tags
				// build the list in input order.
				if (chunks == null) {
					chunks = new ArrayList<>();
				}
				chunks.add(input.readInt32());
				break;
			}
			case 34: {
				// Tag 34 is field 4, length-delimited. The entry starts at key 0 and value "", so
				// parts missing from the input keep those defaults, and a later entry with the
				// same key replaces the earlier url.
				UrlEntry entry = new UrlEntry(0, "");
				input.readMessage(entry);
				if (remoteUrls == null) {
					remoteUrls = new HashMap<>();
				}
				remoteUrls.put(entry.key, entry.value);
				break;
			}
			}
		}
	}

	/**
	 * One entry of the url map: chunk index (1) and url (2).
	 */
	private static final class UrlEntry extends ProtoMessage {
		int key;
		String value;

		UrlEntry(int key, String value) {
			this.key = key;
			// Null becomes "", so the equals checks in writeTo and computeSerializedSize have a
			// string to test.
			this.value = value == null ? "" : value;
		}

		@Override
		public ProtoMessage readFrom(ProtoInput input) {
			while (true) {
				final int tag = input.readTag();
				switch (tag) {
				case 0:
					return this;
				case 8:
					key = input.readInt32();
					break;
				case 18:
					value = input.readString();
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
			if (key != 0) {
				output.writeInt32(1, key);
			}
			if (!value.equals("")) {
				output.writeString(2, value);
			}
		}

		@Override
		protected int computeSerializedSize() {
			int size = 0;
			if (key != 0) {
				size += ProtoOutput.computeInt32Size(1, key);
			}
			if (!value.equals("")) {
				size += ProtoOutput.computeStringSize(2, value);
			}
			return size;
		}
	}
}
