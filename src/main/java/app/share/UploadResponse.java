package app.share;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's answer to an upload prepare (or thumbnail upload) request: the file's md5 and size
 * as the server knows them, one state per chunk (3: held), the upload url of each chunk it still wants
 * (chunk index to url), the file status (3: the server has the whole file) and the urls of the
 * thumbnail and medium image it made.
 */
public final class UploadResponse extends ProtoMessage {

	public String md5;
	public long size;
	public List<Integer> chunks;
	public Map<Integer, String> remoteUrls;
	public int status;
	public String thumbnailUrl;
	public String mediumUrl;

	public UploadResponse() {
		reset();
	}

	public UploadResponse reset() {
		md5 = "";
		size = 0L;
		chunks = new ArrayList<>();
		remoteUrls = new HashMap<>();
		status = 0;
		thumbnailUrl = "";
		mediumUrl = "";
		cachedSize = -1;
		return this;
	}

	/** The state of each chunk (chunk index to state, as text), from chunks. */
	public Map<Integer, String> chunkStates() {
		Map<Integer, String> states = new HashMap<>();
		for (int i = 0; i < chunks.size(); i++) {
			states.put(i, String.valueOf(chunks.get(i)));
		}
		return states;
	}

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (!md5.equals("")) {
			output.writeString(1, md5);
		}
		if (size != 0L) {
			output.writeInt64(2, size);
		}
		for (Integer chunk : chunks) {
			output.writeInt32(3, chunk);
		}
		for (Map.Entry<Integer, String> e : remoteUrls.entrySet()) {
			output.writeMessage(4, new UrlEntry(e.getKey(), e.getValue()));
		}
		if (status != 0) {
			output.writeInt32(5, status);
		}
		if (!thumbnailUrl.equals("")) {
			output.writeString(6, thumbnailUrl);
		}
		if (!mediumUrl.equals("")) {
			output.writeString(7, mediumUrl);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (!md5.equals("")) {
			size += ProtoOutput.computeStringSize(1, md5);
		}
		if (this.size != 0L) {
			size += ProtoOutput.computeInt64Size(2, this.size);
		}
		for (Integer chunk : chunks) {
			size += ProtoOutput.computeInt32Size(3, chunk);
		}
		for (Map.Entry<Integer, String> e : remoteUrls.entrySet()) {
			size += ProtoOutput.computeMessageSize(4, new UrlEntry(e.getKey(), e.getValue()));
		}
		if (status != 0) {
			size += ProtoOutput.computeInt32Size(5, status);
		}
		if (!thumbnailUrl.equals("")) {
			size += ProtoOutput.computeStringSize(6, thumbnailUrl);
		}
		if (!mediumUrl.equals("")) {
			size += ProtoOutput.computeStringSize(7, mediumUrl);
		}
		return size;
	}

	public UploadResponse mergeFrom(final ProtoInput input) {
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
			case 10:
				md5 = input.readString();
				break;
			case 16:
				size = input.readInt64();
				break;
			case 24:
				chunks.add(input.readInt32());
				break;
			case 34: {
				UrlEntry entry = new UrlEntry(0, "");
				input.readMessage(entry);
				remoteUrls.put(entry.key, entry.value);
				break;
			}
			case 40:
				status = input.readInt32();
				break;
			case 50:
				thumbnailUrl = input.readString();
				break;
			case 58:
				mediumUrl = input.readString();
				break;
			}
		}
	}

	/**
	 * One chunk index and its upload url, as a map entry on the wire.
	 */
	static final class UrlEntry extends ProtoMessage {
		int key;
		String value;

		UrlEntry(int key, String value) {
			this.key = key;
			this.value = value == null ? "" : value;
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

		@Override
		public ProtoMessage readFrom(ProtoInput input) {
			while (true) {
				final int tag = input.readTag();
				if (tag == 0) {
					return this;
				} else if (tag == 8) {
					key = input.readInt32();
				} else if (tag == 18) {
					value = input.readString();
				} else if (!ProtoWire.skipField(input, tag)) {
					return this;
				}
			}
		}
	}
}
