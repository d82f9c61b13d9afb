/*
 * Serializes six fields of a chat item to the protobuf wire format and reads them back. writeTo
 * and computeSerializedSize run the same skip-if-default checks in field order, and mergeFrom
 * loops over tags until the input ends. reset puts every field back to its default, so a fresh
 * instance writes none of its own fields.
 */
package app.share;

import java.io.IOException;

/**
 * One item of an ItemListMessage, built from a chat message by CommandSender.submitTasks: sender
 * name (1), sender id (2), type (3), text (4), file (5), collection id (6). Fields equal to their
 * defaults are not written.
 */
public final class ItemMessage extends ProtoMessage {

	/**
	 * Volatile so that the double-checked locking in emptyArray hands out one shared zero-length
	 * array, made on the first call under ProtoInternal.INIT_LOCK.
	 */
	private volatile static ItemMessage[] emptyArrayCache;

	public static ItemMessage[] emptyArray() {
		if (ItemMessage.emptyArrayCache == null) {
			synchronized (ProtoInternal.INIT_LOCK) {
				if (ItemMessage.emptyArrayCache == null) {
					ItemMessage.emptyArrayCache = new ItemMessage[0];
				}
			}
		}
		return ItemMessage.emptyArrayCache;
	}

	public String senderName;
	public long senderId;
	public int type;
	public String text;
	public DownloadTask fileInfo;
	public long collectionId;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public ItemMessage() {
		reset();
	}

	public ItemMessage reset() {
		senderName = "";
		senderId = 0L;
		type = 0;
		text = "";
		fileInfo = null;
		collectionId = 0L;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		// senderName and text are compared with equals, so they must not be null when written;
		// reset sets them to empty strings.
		if (!senderName.equals("")) {
			output.writeString(1, senderName);
		}
		if (senderId != 0L) {
			output.writeInt64(2, senderId);
		}
		if (type != 0) {
			output.writeInt32(3, type);
		}
		if (!text.equals("")) {
			output.writeString(4, text);
		}
		if (fileInfo != null) {
			output.writeMessage(5, fileInfo);
		}
		if (collectionId != 0L) {
			output.writeInt64(6, collectionId);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		// Each condition here has to match its twin in writeTo, or the computed size will differ
		// from the bytes actually written.
		int size = super.computeSerializedSize();
		if (!senderName.equals("")) {
			size += ProtoOutput.computeStringSize(1, senderName);
		}
		if (senderId != 0L) {
			size += ProtoOutput.computeInt64Size(2, senderId);
		}
		if (type != 0) {
			size += ProtoOutput.computeInt32Size(3, type);
		}
		if (!text.equals("")) {
			size += ProtoOutput.computeStringSize(4, text);
		}
		if (fileInfo != null) {
			size += ProtoOutput.computeMessageSize(5, fileInfo);
		}
		if (collectionId != 0L) {
			size += ProtoOutput.computeInt64Size(6, collectionId);
		}
		return size;
	}

	public ItemMessage mergeFrom(final ProtoInput input) {
		while (true) {
			final int tag = input.readTag();
			// A tag is the field number shifted left by three plus the wire type: 16 is field 2 as
			// a varint, 42 is field 5 length-delimited, 48 is field 6 as a varint. Tag 0, which no
			// field can have, ends the loop.
			switch (tag) {
			case 0:
				return this;
			default:
				if (!ProtoWire.skipField(input, tag)) {
					return this;
				}
				break;
			case 10: {
				senderName = input.readString();
				break;
			}
			case 16: {
				senderId = input.readInt64();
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
				if (fileInfo == null) {
					fileInfo = new DownloadTask();
				}
				input.readMessage(fileInfo);
				break;
			}
			case 48: {
				collectionId = input.readInt64();
				break;
			}
			}
		}
	}
}
