/*
 * A message with no fields of its own. mergeFrom reads until tag 0, passes every other tag to
 * skipField, and stops early if that returns false.
 */
package app.share;

/**
 * Clears the user flag; it has no fields.
 */
public final class ClearUserFlagRequest extends ProtoMessage {

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public ClearUserFlagRequest() {
		reset();
	}

	public ClearUserFlagRequest reset() {
		cachedSize = -1;
		return this;
	}

	public ClearUserFlagRequest mergeFrom(final ProtoInput input) {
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
