package app.share;

import java.io.IOException;

/**
 * Reply with the user's tags (1, repeated) and when they expire (2). Fields equal to their
 * defaults are not written.
 */
public final class SettingsResponse extends ProtoMessage {

	public String[] tags;
	public long expireTime;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public SettingsResponse() {
		reset();
	}

	public SettingsResponse reset() {
		tags = new String[0];
		expireTime = 0L;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (tags != null && tags.length > 0) {
			for (int i = 0; i < tags.length; i++) {
				if (tags[i] != null) {
					output.writeString(1, tags[i]);
				}
			}
		}
		if (expireTime != 0L) {
			output.writeInt64(2, expireTime);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (tags != null && tags.length > 0) {
			for (int i = 0; i < tags.length; i++) {
				if (tags[i] != null) {
					size += ProtoOutput.computeStringSize(1, tags[i]);
				}
			}
		}
		if (expireTime != 0L) {
			size += ProtoOutput.computeInt64Size(2, expireTime);
		}
		return size;
	}

	public SettingsResponse mergeFrom(final ProtoInput input) {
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
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 10);
				int i = (tags == null) ? 0 : tags.length;
				final String[] newArray = new String[i + arrayLength];
				if (i != 0) {
					System.arraycopy(tags, 0, newArray, 0, i);
				}
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = input.readString();
					input.readTag();
				}
				newArray[i] = input.readString();
				tags = newArray;
				break;
			}
			case 16: {
				expireTime = input.readInt64();
				break;
			}
			}
		}
	}
}
