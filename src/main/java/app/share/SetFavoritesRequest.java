/*
 * Carries a list of 64-bit favourite ids in repeated field 1, one tag per id. writeTo and
 * computeSerializedSize walk the array the same way, and mergeFrom appends the ids it reads to the
 * current array.
 */
package app.share;

import java.io.IOException;

/**
 * Sets favourites: ids (1, repeated). Fields equal to their defaults are not written.
 */
public final class SetFavoritesRequest extends ProtoMessage {

	public long[] favoriteIds;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public SetFavoritesRequest() {
		reset();
	}

	public SetFavoritesRequest reset() {
		favoriteIds = new long[0];
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (favoriteIds != null && favoriteIds.length > 0) {
			for (int i = 0; i < favoriteIds.length; i++) {
				output.writeInt64(1, favoriteIds[i]);
			}
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (favoriteIds != null && favoriteIds.length > 0) {
			for (int i = 0; i < favoriteIds.length; i++) {
				size += ProtoOutput.computeInt64Size(1, favoriteIds[i]);
			}
		}
		return size;
	}

	public SetFavoritesRequest mergeFrom(final ProtoInput input) {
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
			// Only the one-per-tag form, tag 8, is handled here; any other tag for field 1 goes to
			// skipField in the default branch.
			case 8: {
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 8);
				int i = (favoriteIds == null) ? 0 : favoriteIds.length;
				final long[] newArray = new long[i + arrayLength];
				if (i != 0) {
					System.arraycopy(favoriteIds, 0, newArray, 0, i);
				}
				// Example: with 2 ids held and 3 consecutive entries, newArray has 5 slots.
				// Indices 2 and 3 are each read and then followed by readTag to consume the next
				// tag. Index 4 is read without one, so the outer loop's readTag gets the tag after
				// the list.
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = input.readInt64();
					input.readTag();
				}
				newArray[i] = input.readInt64();
				favoriteIds = newArray;
				break;
			}
			}
		}
	}
}
