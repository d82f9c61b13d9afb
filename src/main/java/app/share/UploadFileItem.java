/*
 * Holds one uploaded file's md5, length and name as a protobuf-style message. writeTo emits only
 * the non-default fields, computeSerializedSize counts the same fields under the same tests, and
 * mergeFrom reads them back by wire tag.
 */
package app.share;

import java.io.IOException;

/**
 * One file of an uploaded album: md5 (1), length (2), fileName (3). Fields equal to their defaults are
 * not written.
 */
public final class UploadFileItem extends ProtoMessage {

	private volatile static UploadFileItem[] emptyArrayCache;

	/**
	 * Creates one zero-length array lazily and gives the same instance to every caller. The null
	 * check is repeated inside the lock so that two threads racing past the first check create it
	 * only once.
	 */
	public static UploadFileItem[] emptyArray() {
		if (UploadFileItem.emptyArrayCache == null) {
			synchronized (ProtoInternal.INIT_LOCK) {
				if (UploadFileItem.emptyArrayCache == null) {
					UploadFileItem.emptyArrayCache = new UploadFileItem[0];
				}
			}
		}
		return UploadFileItem.emptyArrayCache;
	}

	public String md5;
	public long length;
	public String fileName;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public UploadFileItem() {
		reset();
	}

	public UploadFileItem reset() {
		md5 = "";
		length = 0L;
		fileName = "";
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (md5 != null && !md5.equals("")) {
			output.writeString(1, md5);
		}
		if (length != 0L) {
			output.writeInt64(2, length);
		}
		if (fileName != null && !fileName.equals("")) {
			output.writeString(3, fileName);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (md5 != null && !md5.equals("")) {
			size += ProtoOutput.computeStringSize(1, md5);
		}
		if (length != 0L) {
			size += ProtoOutput.computeInt64Size(2, length);
		}
		if (fileName != null && !fileName.equals("")) {
			size += ProtoOutput.computeStringSize(3, fileName);
		}
		return size;
	}

	public UploadFileItem mergeFrom(final ProtoInput input) {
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
			// Tag 10 is field 1 with wire type 2 (1 << 3 | 2). Likewise, 16 is field 2 as a varint
			// and 26 is field 3 length-delimited.
			case 10: {
				md5 = input.readString();
				break;
			}
			case 16: {
				length = input.readInt64();
				break;
			}
			case 26: {
				fileName = input.readString();
				break;
			}
			}
		}
	}
}
