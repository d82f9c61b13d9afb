/*
 * Describes a file about to be sent (its md5, name, MIME type, sizes, image dimensions and a
 * content type code) and converts it to and from protobuf wire format. writeTo and
 * computeSerializedSize test each field the same way, so the size counts exactly the fields
 * written. mergeFrom overwrites each field whose tag it meets and leaves the rest as they were.
 */
package app.share;

import java.io.IOException;

/**
 * Announces a file to send: md5 (1), fileName (2), mimeType (3), length (4), cutSize (5), width (6), height (7), fileSize (8), contentTypeCode (9). Fields equal to their defaults are
 * not written.
 */
public final class SendFileRequest extends ProtoMessage {

	public String md5;
	public String fileName;
	public String mimeType;
	public long length;
	public long cutSize;
	public int width;
	public int height;
	public long fileSize;
	public int contentTypeCode;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public SendFileRequest() {
		reset();
	}

	/**
	 * Empty strings and zeros are the values writeTo omits, so a freshly built request serializes
	 * to no fields of its own.
	 */
	public SendFileRequest reset() {
		md5 = "";
		fileName = "";
		mimeType = "";
		length = 0L;
		cutSize = 0L;
		width = 0;
		height = 0;
		fileSize = 0L;
		contentTypeCode = 0;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (md5 != null && !md5.equals("")) {
			output.writeString(1, md5);
		}
		if (fileName != null && !fileName.equals("")) {
			output.writeString(2, fileName);
		}
		if (mimeType != null && !mimeType.equals("")) {
			output.writeString(3, mimeType);
		}
		if (length != 0L) {
			output.writeInt64(4, length);
		}
		if (cutSize != 0L) {
			output.writeInt64(5, cutSize);
		}
		if (width != 0) {
			output.writeInt32(6, width);
		}
		if (height != 0) {
			output.writeInt32(7, height);
		}
		if (fileSize != 0L) {
			output.writeInt64(8, fileSize);
		}
		if (contentTypeCode != 0) {
			output.writeInt32(9, contentTypeCode);
		}
		super.writeTo(output);
	}

	/**
	 * Any condition changed in writeTo must change here too, or the computed size and the written
	 * bytes disagree.
	 */
	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (md5 != null && !md5.equals("")) {
			size += ProtoOutput.computeStringSize(1, md5);
		}
		if (fileName != null && !fileName.equals("")) {
			size += ProtoOutput.computeStringSize(2, fileName);
		}
		if (mimeType != null && !mimeType.equals("")) {
			size += ProtoOutput.computeStringSize(3, mimeType);
		}
		if (length != 0L) {
			size += ProtoOutput.computeInt64Size(4, length);
		}
		if (cutSize != 0L) {
			size += ProtoOutput.computeInt64Size(5, cutSize);
		}
		if (width != 0) {
			size += ProtoOutput.computeInt32Size(6, width);
		}
		if (height != 0) {
			size += ProtoOutput.computeInt32Size(7, height);
		}
		if (fileSize != 0L) {
			size += ProtoOutput.computeInt64Size(8, fileSize);
		}
		if (contentTypeCode != 0) {
			size += ProtoOutput.computeInt32Size(9, contentTypeCode);
		}
		return size;
	}

	/**
	 * Tags 10, 18 and 26 are fields 1 to 3, length-delimited; tags 32 through 72 are fields 4 to 9
	 * as varints. Reading stops at tag 0, or when an unknown field cannot be skipped, keeping what
	 * was already read.
	 */
	public SendFileRequest mergeFrom(final ProtoInput input) {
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
			case 18: {
				fileName = input.readString();
				break;
			}
			case 26: {
				mimeType = input.readString();
				break;
			}
			case 32: {
				length = input.readInt64();
				break;
			}
			case 40: {
				cutSize = input.readInt64();
				break;
			}
			case 48: {
				width = input.readInt32();
				break;
			}
			case 56: {
				height = input.readInt32();
				break;
			}
			case 64: {
				fileSize = input.readInt64();
				break;
			}
			case 72: {
				contentTypeCode = input.readInt32();
				break;
			}
			}
		}
	}
}
