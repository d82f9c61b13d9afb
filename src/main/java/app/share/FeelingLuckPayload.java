/*
 * Pairs a post with a media record as two nested protobuf messages, both null after reset. Each is
 * written and sized only when set. mergeFrom fills them from tag 10 (field 1) and tag 18 (field
 * 2), both length-delimited.
 */
package app.share;

import java.io.IOException;

/**
 * A lucky pick: the post (1) and the film or show it is about (2). Fields equal to their defaults
 * are not written.
 */
public final class FeelingLuckPayload extends ProtoMessage {

	public MessagePayload post;
	public MediaPayload info;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public FeelingLuckPayload() {
		reset();
	}

	public FeelingLuckPayload reset() {
		post = null;
		info = null;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (post != null) {
			output.writeMessage(1, post);
		}
		if (info != null) {
			output.writeMessage(2, info);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (post != null) {
			size += ProtoOutput.computeMessageSize(1, post);
		}
		if (info != null) {
			size += ProtoOutput.computeMessageSize(2, info);
		}
		return size;
	}

	public FeelingLuckPayload mergeFrom(final ProtoInput input) {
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
				// An instance is made only when absent, so a second field 1 in the input reads
				// into the same post rather than replacing it.
				if (post == null) {
					post = new MessagePayload();
				}
				input.readMessage(post);
				break;
			}
			case 18: {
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
