/*
 * Carries one chat message (session, post, type, text, an optional folder or file payload and the
 * receiver) and converts it to and from protobuf wire format. writeTo and computeSerializedSize
 * apply matching conditions, so the size fits the bytes written. mergeFrom overwrites scalars and
 * merges nested payloads into any already present.
 */
package app.share;

import java.io.IOException;

/**
 * A chat message as it travels: session (1), post (2), type (3), text (4), folder (5) for type 6,
 * file (6) for types 2 to 5, and receiver (7). Fields equal to their defaults are not written.
 */
public final class Sender extends ProtoMessage {

	public long sessionId;
	public long postId;
	public int type;
	public String text;
	public FolderPayload folder;
	public DownloadTask file;
	public long receiverId;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public Sender() {
		reset();
	}

	/**
	 * Nested payloads reset to null, so writeTo omits fields 5 and 6 until one is assigned.
	 */
	public Sender reset() {
		sessionId = 0L;
		postId = 0L;
		type = 0;
		text = "";
		folder = null;
		file = null;
		receiverId = 0L;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (sessionId != 0L) {
			output.writeInt64(1, sessionId);
		}
		if (postId != 0L) {
			output.writeInt64(2, postId);
		}
		if (type != 0) {
			output.writeInt32(3, type);
		}
		// text must not be null here; reset sets it to an empty string.
		if (!text.equals("")) {
			output.writeString(4, text);
		}
		if (folder != null) {
			output.writeMessage(5, folder);
		}
		if (file != null) {
			output.writeMessage(6, file);
		}
		if (receiverId != 0L) {
			output.writeInt64(7, receiverId);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (sessionId != 0L) {
			size += ProtoOutput.computeInt64Size(1, sessionId);
		}
		if (postId != 0L) {
			size += ProtoOutput.computeInt64Size(2, postId);
		}
		if (type != 0) {
			size += ProtoOutput.computeInt32Size(3, type);
		}
		if (!text.equals("")) {
			size += ProtoOutput.computeStringSize(4, text);
		}
		if (folder != null) {
			size += ProtoOutput.computeMessageSize(5, folder);
		}
		if (file != null) {
			size += ProtoOutput.computeMessageSize(6, file);
		}
		if (receiverId != 0L) {
			size += ProtoOutput.computeInt64Size(7, receiverId);
		}
		return size;
	}

	/**
	 * Tags 8, 16, 24 and 56 are varint fields 1, 2, 3 and 7; tags 34, 42 and 50 are
	 * length-delimited fields 4, 5 and 6. Tag 0 ends reading, and an unskippable unknown field
	 * stops it with earlier fields kept.
	 */
	public Sender mergeFrom(final ProtoInput input) {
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
				sessionId = input.readInt64();
				break;
			}
			case 16: {
				postId = input.readInt64();
				break;
			}
			case 24: {
				type = input.readInt32();
				break;
			}
			case 34: {
				text = input.readString();
				break;
			}
			case 42: {
				// A second folder field merges into the existing FolderPayload rather than
				// replacing it. The file field at tag 50 works the same way.
				if (folder == null) {
					folder = new FolderPayload();
				}
				input.readMessage(folder);
				break;
			}
			case 50: {
				if (file == null) {
					file = new DownloadTask();
				}
				input.readMessage(file);
				break;
			}
			case 56: {
				receiverId = input.readInt64();
				break;
			}
			}
		}
	}
}
