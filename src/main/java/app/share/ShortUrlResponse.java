/*
 * Models the answer for a short url as a protobuf message with two int fields and four nested
 * messages. Each nested field stays null until its tag is read. writeTo and computeSerializedSize
 * skip nulls and zero ints with matching tests, so the counted size fits what is written.
 */
package app.share;

import java.io.IOException;

/**
 * What a short url points at: kind (1: file, 2: folder, 3: post), the post (2), its author (3),
 * the file (4) and its type (5), the folder (6). Fields equal to their defaults are not written.
 */
public final class ShortUrlResponse extends ProtoMessage {

	public int type;
	public MessagePayload post;
	public UserProto user;
	public DownloadTask file;
	public int fileType;
	public FolderPayload folder;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public ShortUrlResponse() {
		reset();
	}

	public ShortUrlResponse reset() {
		type = 0;
		post = null;
		user = null;
		file = null;
		fileType = 0;
		folder = null;
		cachedSize = -1;
		return this;
	}

	/**
	 * Fields go out in field-number order. For example, a type of 2 writes the key byte 8 (field
	 * 1, varint) followed by the value byte 2.
	 */
	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (type != 0) {
			output.writeInt32(1, type);
		}
		if (post != null) {
			output.writeMessage(2, post);
		}
		if (user != null) {
			output.writeMessage(3, user);
		}
		if (file != null) {
			output.writeMessage(4, file);
		}
		if (fileType != 0) {
			output.writeInt32(5, fileType);
		}
		if (folder != null) {
			output.writeMessage(6, folder);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (type != 0) {
			size += ProtoOutput.computeInt32Size(1, type);
		}
		if (post != null) {
			size += ProtoOutput.computeMessageSize(2, post);
		}
		if (user != null) {
			size += ProtoOutput.computeMessageSize(3, user);
		}
		if (file != null) {
			size += ProtoOutput.computeMessageSize(4, file);
		}
		if (fileType != 0) {
			size += ProtoOutput.computeInt32Size(5, fileType);
		}
		if (folder != null) {
			size += ProtoOutput.computeMessageSize(6, folder);
		}
		return size;
	}

	/**
	 * Keys are (field << 3) | wire type. 8 and 40 are the varint ints; 18, 26, 34 and 50 are the
	 * length-delimited messages of fields 2, 3, 4 and 6.
	 */
	public ShortUrlResponse mergeFrom(final ProtoInput input) {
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
				type = input.readInt32();
				break;
			}
			case 18: {
				// An object already present is reused, so a message field that arrives twice is
				// merged into it rather than replaced.
				if (post == null) {
					post = new MessagePayload();
				}
				input.readMessage(post);
				break;
			}
			case 26: {
				if (user == null) {
					user = new UserProto();
				}
				input.readMessage(user);
				break;
			}
			case 34: {
				if (file == null) {
					file = new DownloadTask();
				}
				input.readMessage(file);
				break;
			}
			case 40: {
				fileType = input.readInt32();
				break;
			}
			case 50: {
				if (folder == null) {
					folder = new FolderPayload();
				}
				input.readMessage(folder);
				break;
			}
			}
		}
	}
}
