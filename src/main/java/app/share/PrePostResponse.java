package app.share;

import java.io.IOException;

/**
 * Reply with the ids of a new post (1). Fields equal to their defaults are not written.
 */
public final class PrePostResponse extends ProtoMessage {

	public Data data;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public PrePostResponse() {
		reset();
	}

	public PrePostResponse reset() {
		data = null;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (data != null) {
			output.writeMessage(1, data);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (data != null) {
			size += ProtoOutput.computeMessageSize(1, data);
		}
		return size;
	}

	public PrePostResponse mergeFrom(final ProtoInput input) {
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
				if (data == null) {
					data = new Data();
				}
				input.readMessage(data);
				break;
			}
			}
		}
	}

	/**
	 * The new post's id (1), its extra info (2) and the path of its short url (3). Fields equal to
	 * their defaults are not written.
	 */
	public static final class Data extends ProtoMessage {

		public long postId;
		public String extraInfo;
		public String shortPath;

		@Override
		public ProtoMessage readFrom(ProtoInput input) {
			return mergeFrom(input);
		}

		public Data() {
			reset();
		}

		public Data reset() {
			postId = 0L;
			extraInfo = "";
			shortPath = "";
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(ProtoOutput output) throws IOException {
			if (postId != 0L) {
				output.writeInt64(1, postId);
			}
			if (!extraInfo.equals("")) {
				output.writeString(2, extraInfo);
			}
			if (!shortPath.equals("")) {
				output.writeString(3, shortPath);
			}
			super.writeTo(output);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if (postId != 0L) {
				size += ProtoOutput.computeInt64Size(1, postId);
			}
			if (!extraInfo.equals("")) {
				size += ProtoOutput.computeStringSize(2, extraInfo);
			}
			if (!shortPath.equals("")) {
				size += ProtoOutput.computeStringSize(3, shortPath);
			}
			return size;
		}

		public Data mergeFrom(final ProtoInput input) {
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
					postId = input.readInt64();
					break;
				}
				case 18: {
					extraInfo = input.readString();
					break;
				}
				case 26: {
					shortPath = input.readString();
					break;
				}
				}
			}
		}
	}
}
