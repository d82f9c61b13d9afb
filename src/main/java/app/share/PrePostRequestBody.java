package app.share;

import java.io.IOException;

/**
 * Asks for the ids of a new post: post (1), the message (2), media ids (3, repeated), tag names
 * (4, repeated), text (5), visibility (6) and the uploaded file's url (7). Fields equal to their
 * defaults are not written.
 */
public final class PrePostRequestBody extends ProtoMessage {

	public long postId;
	public Sender sender;
	public long[] mediaIds;
	public String[] tagNames;
	public String text;
	public int visibility;
	public String remoteUrl;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public PrePostRequestBody() {
		reset();
	}

	public PrePostRequestBody reset() {
		postId = 0L;
		sender = null;
		mediaIds = new long[0];
		tagNames = new String[0];
		text = "";
		visibility = 0;
		remoteUrl = "";
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (postId != 0L) {
			output.writeInt64(1, postId);
		}
		if (sender != null) {
			output.writeMessage(2, sender);
		}
		if (mediaIds != null && mediaIds.length > 0) {
			for (int i = 0; i < mediaIds.length; i++) {
				output.writeInt64(3, mediaIds[i]);
			}
		}
		if (tagNames != null && tagNames.length > 0) {
			for (int i = 0; i < tagNames.length; i++) {
				if (tagNames[i] != null) {
					output.writeString(4, tagNames[i]);
				}
			}
		}
		if (!text.equals("")) {
			output.writeString(5, text);
		}
		if (visibility != 0) {
			output.writeInt32(6, visibility);
		}
		if (!remoteUrl.equals("")) {
			output.writeString(7, remoteUrl);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (postId != 0L) {
			size += ProtoOutput.computeInt64Size(1, postId);
		}
		if (sender != null) {
			size += ProtoOutput.computeMessageSize(2, sender);
		}
		if (mediaIds != null && mediaIds.length > 0) {
			for (int i = 0; i < mediaIds.length; i++) {
				size += ProtoOutput.computeInt64Size(3, mediaIds[i]);
			}
		}
		if (tagNames != null && tagNames.length > 0) {
			for (int i = 0; i < tagNames.length; i++) {
				if (tagNames[i] != null) {
					size += ProtoOutput.computeStringSize(4, tagNames[i]);
				}
			}
		}
		if (!text.equals("")) {
			size += ProtoOutput.computeStringSize(5, text);
		}
		if (visibility != 0) {
			size += ProtoOutput.computeInt32Size(6, visibility);
		}
		if (!remoteUrl.equals("")) {
			size += ProtoOutput.computeStringSize(7, remoteUrl);
		}
		return size;
	}

	public PrePostRequestBody mergeFrom(final ProtoInput input) {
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
				if (sender == null) {
					sender = new Sender();
				}
				input.readMessage(sender);
				break;
			}
			case 24: {
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 24);
				int i = (mediaIds == null) ? 0 : mediaIds.length;
				final long[] newArray = new long[i + arrayLength];
				if (i != 0) {
					System.arraycopy(mediaIds, 0, newArray, 0, i);
				}
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = input.readInt64();
					input.readTag();
				}
				newArray[i] = input.readInt64();
				mediaIds = newArray;
				break;
			}
			case 34: {
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 34);
				int i = (tagNames == null) ? 0 : tagNames.length;
				final String[] newArray = new String[i + arrayLength];
				if (i != 0) {
					System.arraycopy(tagNames, 0, newArray, 0, i);
				}
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = input.readString();
					input.readTag();
				}
				newArray[i] = input.readString();
				tagNames = newArray;
				break;
			}
			case 42: {
				text = input.readString();
				break;
			}
			case 48: {
				visibility = input.readInt32();
				break;
			}
			case 58: {
				remoteUrl = input.readString();
				break;
			}
			}
		}
	}
}
