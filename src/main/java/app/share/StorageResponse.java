/*
 * Holds the size, per-kind counts and item list of stored favourites and converts them to and from
 * the wire format. The six counts are written only when non-zero. writeTo and
 * computeSerializedSize walk the same fields in the same order and skip null items, so the
 * computed size matches what is written. Reading merges: each count takes the last value read, and
 * items are appended to those already held.
 */
package app.share;

import java.io.IOException;

/**
 * The user's stored favourites: total size (1), counts by kind (2 to 6) and the items (7,
 * repeated). Fields equal to their defaults are not written.
 */
public final class StorageResponse extends ProtoMessage {

	public long totalSize;
	public long movieCount;
	public long videoCount;
	public long photoCount;
	public long musicCount;
	public long documentCount;
	public FavoriteItemPayload[] items;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public StorageResponse() {
		reset();
	}

	public StorageResponse reset() {
		totalSize = 0L;
		movieCount = 0L;
		videoCount = 0L;
		photoCount = 0L;
		musicCount = 0L;
		documentCount = 0L;
		items = new FavoriteItemPayload[0];
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (totalSize != 0L) {
			output.writeInt64(1, totalSize);
		}
		if (movieCount != 0L) {
			output.writeInt64(2, movieCount);
		}
		if (videoCount != 0L) {
			output.writeInt64(3, videoCount);
		}
		if (photoCount != 0L) {
			output.writeInt64(4, photoCount);
		}
		if (musicCount != 0L) {
			output.writeInt64(5, musicCount);
		}
		if (documentCount != 0L) {
			output.writeInt64(6, documentCount);
		}
		// Each non-null item is written as its own field 7 entry; null slots are left out of both
		// the output and the size.
		if (items != null && items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				if (items[i] != null) {
					output.writeMessage(7, items[i]);
				}
			}
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (totalSize != 0L) {
			size += ProtoOutput.computeInt64Size(1, totalSize);
		}
		if (movieCount != 0L) {
			size += ProtoOutput.computeInt64Size(2, movieCount);
		}
		if (videoCount != 0L) {
			size += ProtoOutput.computeInt64Size(3, videoCount);
		}
		if (photoCount != 0L) {
			size += ProtoOutput.computeInt64Size(4, photoCount);
		}
		if (musicCount != 0L) {
			size += ProtoOutput.computeInt64Size(5, musicCount);
		}
		if (documentCount != 0L) {
			size += ProtoOutput.computeInt64Size(6, documentCount);
		}
		if (items != null && items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				if (items[i] != null) {
					size += ProtoOutput.computeMessageSize(7, items[i]);
				}
			}
		}
		return size;
	}

	public StorageResponse mergeFrom(final ProtoInput input) {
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
			// Tags 8 to 48 step by 8 because fields 1 to 6 are varints (field number times 8); 58
			// is field 7 with the length-delimited wire type.
			case 8: {
				totalSize = input.readInt64();
				break;
			}
			case 16: {
				movieCount = input.readInt64();
				break;
			}
			case 24: {
				videoCount = input.readInt64();
				break;
			}
			case 32: {
				photoCount = input.readInt64();
				break;
			}
			case 40: {
				musicCount = input.readInt64();
				break;
			}
			case 48: {
				documentCount = input.readInt64();
				break;
			}
			case 58: {
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 58);
				int i = (items == null) ? 0 : items.length;
				final FavoriteItemPayload[] newArray = new FavoriteItemPayload[i + arrayLength];
				if (i != 0) {
					System.arraycopy(items, 0, newArray, 0, i);
				}
				// Each entry but the last is followed by readTag, which consumes the next tag 58
				// counted in arrayLength. The last entry is read without it, so the main loop
				// reads the tag after the run. Example: 2 held items and 3 incoming give an array
				// of 5; indices 2 and 3 are read in the loop and index 4 after it.
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = new FavoriteItemPayload();
					input.readMessage(newArray[i]);
					input.readTag();
				}
				newArray[i] = new FavoriteItemPayload();
				input.readMessage(newArray[i]);
				items = newArray;
				break;
			}
			}
		}
	}
}
