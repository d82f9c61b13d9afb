/*
 * Holds one order submission as ten public fields and converts it to and from the protobuf wire
 * format. The constructor calls reset, so every string starts empty, every number zero and
 * fileInfo null. writeTo and computeSerializedSize then skip each field still at that default, so
 * the two methods must test the same conditions. mergeFrom reads tags until the input gives 0 or
 * an unknown field cannot be skipped; it overwrites scalars and merges into fileInfo.
 */
package app.share;

import java.io.IOException;

/**
 * Submits an order: user name (1), user id (2), portrait (3), folder name (4), text (5), send type
 * (6), post id (7), order type (8), collection id (9), file (10). Fields equal to their defaults
 * are not written.
 */
public final class SubmitOrderRequest extends ProtoMessage {

	public String userName;
	public long userId;
	public String portrait;
	public String folderName;
	public String text;
	public int sendType;
	public long postId;
	public int orderType;
	public long collectionId;
	public DownloadTask fileInfo;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public SubmitOrderRequest() {
		reset();
	}

	/**
	 * Returns this so that reset can be chained. Strings get "" rather than null because writeTo
	 * and computeSerializedSize call equals on them.
	 */
	public SubmitOrderRequest reset() {
		userName = "";
		userId = 0L;
		portrait = "";
		folderName = "";
		text = "";
		sendType = 0;
		postId = 0L;
		orderType = 0;
		collectionId = 0L;
		fileInfo = null;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		// Each string field is written only when it is non-empty. A string set to null throws
		// NullPointerException here, since equals is called on it.
		if (!userName.equals("")) {
			output.writeString(1, userName);
		}
		if (userId != 0L) {
			output.writeInt64(2, userId);
		}
		if (!portrait.equals("")) {
			output.writeString(3, portrait);
		}
		if (!folderName.equals("")) {
			output.writeString(4, folderName);
		}
		if (!text.equals("")) {
			output.writeString(5, text);
		}
		if (sendType != 0) {
			output.writeInt32(6, sendType);
		}
		if (postId != 0L) {
			output.writeInt64(7, postId);
		}
		if (orderType != 0) {
			output.writeInt32(8, orderType);
		}
		if (collectionId != 0L) {
			output.writeInt64(9, collectionId);
		}
		if (fileInfo != null) {
			output.writeMessage(10, fileInfo);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		// Mirrors writeTo field by field. A field added to one method and not the other makes the
		// reported size differ from the bytes written.
		if (!userName.equals("")) {
			size += ProtoOutput.computeStringSize(1, userName);
		}
		if (userId != 0L) {
			size += ProtoOutput.computeInt64Size(2, userId);
		}
		if (!portrait.equals("")) {
			size += ProtoOutput.computeStringSize(3, portrait);
		}
		if (!folderName.equals("")) {
			size += ProtoOutput.computeStringSize(4, folderName);
		}
		if (!text.equals("")) {
			size += ProtoOutput.computeStringSize(5, text);
		}
		if (sendType != 0) {
			size += ProtoOutput.computeInt32Size(6, sendType);
		}
		if (postId != 0L) {
			size += ProtoOutput.computeInt64Size(7, postId);
		}
		if (orderType != 0) {
			size += ProtoOutput.computeInt32Size(8, orderType);
		}
		if (collectionId != 0L) {
			size += ProtoOutput.computeInt64Size(9, collectionId);
		}
		if (fileInfo != null) {
			size += ProtoOutput.computeMessageSize(10, fileInfo);
		}
		return size;
	}

	public SubmitOrderRequest mergeFrom(final ProtoInput input) {
		while (true) {
			// Each tag is the field number shifted left three bits plus the wire type. For
			// example, 10 is field 1 length-delimited, 16 is field 2 varint, and 82 is field 10
			// length-delimited.
			final int tag = input.readTag();
			switch (tag) {
			case 0:
				return this;
			default:
				// An unknown tag is skipped. If skipField reports that it cannot skip it, parsing
				// stops and the fields read so far are kept.
				if (!ProtoWire.skipField(input, tag)) {
					return this;
				}
				break;
			case 10: {
				userName = input.readString();
				break;
			}
			case 16: {
				userId = input.readInt64();
				break;
			}
			case 26: {
				portrait = input.readString();
				break;
			}
			case 34: {
				folderName = input.readString();
				break;
			}
			case 42: {
				text = input.readString();
				break;
			}
			case 48: {
				sendType = input.readInt32();
				break;
			}
			case 56: {
				postId = input.readInt64();
				break;
			}
			case 64: {
				orderType = input.readInt32();
				break;
			}
			case 72: {
				collectionId = input.readInt64();
				break;
			}
			case 82: {
				// A second field 10 merges into the DownloadTask already there instead of
				// replacing it.
				if (fileInfo == null) {
					fileInfo = new DownloadTask();
				}
				input.readMessage(fileInfo);
				break;
			}
			}
		}
	}
}
