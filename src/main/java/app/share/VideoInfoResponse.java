/*
 * Wraps one nested MediaPayload under field 1. reset sets it to null, and while it is null writeTo
 * and computeSerializedSize emit and count nothing for it.
 */
package app.share;

import java.io.IOException;

/**
 * Reply with the details of one title (1). Fields equal to their defaults are not written.
 */
public final class VideoInfoResponse extends ProtoMessage {

	public MediaPayload info;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public VideoInfoResponse() {
		reset();
	}

	public VideoInfoResponse reset() {
		info = null;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (info != null) {
			output.writeMessage(1, info);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (info != null) {
			size += ProtoOutput.computeMessageSize(1, info);
		}
		return size;
	}

	public VideoInfoResponse mergeFrom(final ProtoInput input) {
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
				// Creates the payload only the first time field 1 is seen. Later field-1 entries
				// merge into the same object, so fields they lack keep their earlier values.
				if (info == null) {
					info = new MediaPayload();
				}
				input.readMessage(info);
				break;
			}
			}
		}
	}
}
