/*
 * Message with no fields of its own and no writeTo override: reading skips every field it meets
 * until a tag of 0 or a field ProtoWire cannot skip.
 */
package app.share;

/**
 * Asks for the settings; it has no fields.
 */
public final class GetSettingsRequest extends ProtoMessage {

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public GetSettingsRequest() {
		reset();
	}

	public GetSettingsRequest reset() {
		cachedSize = -1;
		return this;
	}

	public GetSettingsRequest mergeFrom(final ProtoInput input) {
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
			}
		}
	}
}
