package app.share;

import java.io.IOException;

/**
 * Reply with the ids of the favourites added (1, repeated). Fields equal to their defaults are not
 * written.
 */
public final class FavoriteResponse extends ProtoMessage {

	public long[] value;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public FavoriteResponse() {
		reset();
	}

	public FavoriteResponse reset() {
		value = new long[0];
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (value != null && value.length > 0) {
			for (int i = 0; i < value.length; i++) {
				output.writeInt64(1, value[i]);
			}
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (value != null && value.length > 0) {
			for (int i = 0; i < value.length; i++) {
				size += ProtoOutput.computeInt64Size(1, value[i]);
			}
		}
		return size;
	}

	public FavoriteResponse mergeFrom(final ProtoInput input) {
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
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 8);
				int i = (value == null) ? 0 : value.length;
				final long[] newArray = new long[i + arrayLength];
				if (i != 0) {
					System.arraycopy(value, 0, newArray, 0, i);
				}
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = input.readInt64();
					input.readTag();
				}
				newArray[i] = input.readInt64();
				value = newArray;
				break;
			}
			}
		}
	}
}
