/*
 * Carries one language code in field 1. writeTo and computeSerializedSize use the same check, and
 * mergeFrom reads the code back through readFrom.
 */
package app.share;

import java.io.IOException;

/**
 * Sets the language (1). Fields equal to their defaults are not written.
 */
public final class SetLanguageRequest extends ProtoMessage {

	public int language;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public SetLanguageRequest() {
		reset();
	}

	public SetLanguageRequest reset() {
		language = 0;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		// A language code of 0 cannot be told apart from an absent field: it is not written, and a
		// fresh instance reads it back as 0 from reset().
		if (language != 0) {
			output.writeInt32(1, language);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (language != 0) {
			size += ProtoOutput.computeInt32Size(1, language);
		}
		return size;
	}

	public SetLanguageRequest mergeFrom(final ProtoInput input) {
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
				language = input.readInt32();
				break;
			}
			}
		}
	}
}
