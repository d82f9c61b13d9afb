/*
 * A protocol-buffer message for an album: four scalar fields plus a repeated nested message of
 * files. Null strings and a null files array are tolerated and simply not written. Null entries in
 * files are skipped both when writing and when sizing, so the two stay equal. mergeFrom appends
 * decoded files to any already held.
 */
package app.share;

import java.io.IOException;

/**
 * Uploads an album: albumId (1), albumName (2), albumPath (3), mediaType (4), files (5, repeated). Fields equal to their defaults are
 * not written.
 */
public final class UploadAlbumRequest extends ProtoMessage {

	public long albumId;
	public String albumName;
	public String albumPath;
	public int mediaType;
	public UploadFileItem[] files;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public UploadAlbumRequest() {
		reset();
	}

	public UploadAlbumRequest reset() {
		albumId = 0L;
		albumName = "";
		albumPath = "";
		mediaType = 0;
		// Empties the files, which mergeFrom would otherwise append to.
		files = UploadFileItem.emptyArray();
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (albumId != 0L) {
			output.writeInt64(1, albumId);
		}
		if (albumName != null && !albumName.equals("")) {
			output.writeString(2, albumName);
		}
		if (albumPath != null && !albumPath.equals("")) {
			output.writeString(3, albumPath);
		}
		if (mediaType != 0) {
			output.writeInt32(4, mediaType);
		}
		if (files != null && files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				if (files[i] != null) {
					// Each file is written as its own field 5 entry, length-delimited, with its
					// own tag, not as one packed list.
					output.writeMessage(5, files[i]);
				}
			}
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (albumId != 0L) {
			size += ProtoOutput.computeInt64Size(1, albumId);
		}
		if (albumName != null && !albumName.equals("")) {
			size += ProtoOutput.computeStringSize(2, albumName);
		}
		if (albumPath != null && !albumPath.equals("")) {
			size += ProtoOutput.computeStringSize(3, albumPath);
		}
		if (mediaType != 0) {
			size += ProtoOutput.computeInt32Size(4, mediaType);
		}
		if (files != null && files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				if (files[i] != null) {
					size += ProtoOutput.computeMessageSize(5, files[i]);
				}
			}
		}
		return size;
	}

	public UploadAlbumRequest mergeFrom(final ProtoInput input) {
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
				albumId = input.readInt64();
				break;
			}
			case 18: {
				albumName = input.readString();
				break;
			}
			case 26: {
				albumPath = input.readString();
				break;
			}
			case 32: {
				mediaType = input.readInt32();
				break;
			}
			case 42: {
				// The loop below reads this many entries and consumes a tag between each, so the
				// count must cover the current entry and the entries with the same tag directly
				// after it.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 42);
				// Existing files are kept and new ones appended. For example, 2 held plus a run of
				// 3 gives an array of 5, with the new items at 2, 3 and 4.
				int i = (files == null) ? 0 : files.length;
				final UploadFileItem[] newArray = new UploadFileItem[i + arrayLength];
				if (i != 0) {
					System.arraycopy(files, 0, newArray, 0, i);
				}
				// Every entry but the last is followed by reading the next tag; the tag after the
				// last entry is left for the outer loop's readTag.
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = new UploadFileItem();
					input.readMessage(newArray[i]);
					input.readTag();
				}
				newArray[i] = new UploadFileItem();
				input.readMessage(newArray[i]);
				files = newArray;
				break;
			}
			}
		}
	}
}
