/*
 * Wraps at most one GroupPayload as field 1; writeTo and computeSerializedSize both skip it when
 * null, so the size matches the bytes written, and mergeFrom fills it from the wire.
 */
package app.share;

import java.io.IOException;

/**
 * Reply with one group (1). Fields equal to their defaults are not written.
 */
public final class GroupDetailResponse extends ProtoMessage {

	public GroupPayload group;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public GroupDetailResponse() {
		reset();
	}

	public GroupDetailResponse reset() {
		group = null;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (group != null) {
			output.writeMessage(1, group);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (group != null) {
			size += ProtoOutput.computeMessageSize(1, group);
		}
		return size;
	}

	public GroupDetailResponse mergeFrom(final ProtoInput input) {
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
			// Tag 10 is field 1 with wire type 2 (1 << 3 | 2); a second field 1 merges into the
			// GroupPayload already held instead of replacing it.
			case 10: {
				if (group == null) {
					group = new GroupPayload();
				}
				input.readMessage(group);
				break;
			}
			}
		}
	}
}
