/*
 * Carries one url string as protobuf field 1. An empty url is neither counted nor written, and
 * reading stops at tag 0, the end of the input.
 */
package app.share;

import java.io.IOException;

/**
 * Reply with the path of a share url (1). Fields equal to their defaults are not written.
 */
public final class ShareUrlResponse extends ProtoMessage {

	public String url;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public ShareUrlResponse() {
		reset();
	}

	public ShareUrlResponse reset() {
		url = "";
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (!url.equals("")) {
			output.writeString(1, url);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (!url.equals("")) {
			size += ProtoOutput.computeStringSize(1, url);
		}
		return size;
	}

	public ShareUrlResponse mergeFrom(final ProtoInput input) {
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
			// Tag 10 stands for field 1 sent length-delimited, (1 << 3) | 2. Other tags are
			// skipped, and a tag that cannot be skipped ends the read.
			case 10: {
				url = input.readString();
				break;
			}
			}
		}
	}
}
