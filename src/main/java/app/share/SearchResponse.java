package app.share;

import java.io.IOException;

/**
 * Reply to a search: users (1), topics (2), posts (3) and media (4), each repeated, then the
 * cursors of the next post, author and topic pages (5 to 7), the query (8) and whether more follow
 * (9). Fields equal to their defaults are not written.
 */
public final class SearchResponse extends ProtoMessage {

	public UserProto[] users;
	public TopicPayload[] topics;
	public MessagePayload[] posts;
	public MediaPayload[] items;
	public long next;
	public long cursor;
	public long total;
	public String query;
	public boolean more;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public SearchResponse() {
		reset();
	}

	public SearchResponse reset() {
		users = new UserProto[0];
		topics = new TopicPayload[0];
		posts = new MessagePayload[0];
		items = new MediaPayload[0];
		next = 0L;
		cursor = 0L;
		total = 0L;
		query = "";
		more = false;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (users != null && users.length > 0) {
			for (int i = 0; i < users.length; i++) {
				if (users[i] != null) {
					output.writeMessage(1, users[i]);
				}
			}
		}
		if (topics != null && topics.length > 0) {
			for (int i = 0; i < topics.length; i++) {
				if (topics[i] != null) {
					output.writeMessage(2, topics[i]);
				}
			}
		}
		if (posts != null && posts.length > 0) {
			for (int i = 0; i < posts.length; i++) {
				if (posts[i] != null) {
					output.writeMessage(3, posts[i]);
				}
			}
		}
		if (items != null && items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				if (items[i] != null) {
					output.writeMessage(4, items[i]);
				}
			}
		}
		if (next != 0L) {
			output.writeInt64(5, next);
		}
		if (cursor != 0L) {
			output.writeInt64(6, cursor);
		}
		if (total != 0L) {
			output.writeInt64(7, total);
		}
		if (!query.equals("")) {
			output.writeString(8, query);
		}
		if (more != false) {
			output.writeBool(9, more);
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (users != null && users.length > 0) {
			for (int i = 0; i < users.length; i++) {
				if (users[i] != null) {
					size += ProtoOutput.computeMessageSize(1, users[i]);
				}
			}
		}
		if (topics != null && topics.length > 0) {
			for (int i = 0; i < topics.length; i++) {
				if (topics[i] != null) {
					size += ProtoOutput.computeMessageSize(2, topics[i]);
				}
			}
		}
		if (posts != null && posts.length > 0) {
			for (int i = 0; i < posts.length; i++) {
				if (posts[i] != null) {
					size += ProtoOutput.computeMessageSize(3, posts[i]);
				}
			}
		}
		if (items != null && items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				if (items[i] != null) {
					size += ProtoOutput.computeMessageSize(4, items[i]);
				}
			}
		}
		if (next != 0L) {
			size += ProtoOutput.computeInt64Size(5, next);
		}
		if (cursor != 0L) {
			size += ProtoOutput.computeInt64Size(6, cursor);
		}
		if (total != 0L) {
			size += ProtoOutput.computeInt64Size(7, total);
		}
		if (!query.equals("")) {
			size += ProtoOutput.computeStringSize(8, query);
		}
		if (more != false) {
			size += ProtoOutput.computeBoolSize(9, more);
		}
		return size;
	}

	public SearchResponse mergeFrom(final ProtoInput input) {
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
				int i = (users == null) ? 0 : users.length;
				final UserProto[] newArray = new UserProto[i + arrayLength];
				if (i != 0) {
					System.arraycopy(users, 0, newArray, 0, i);
				}
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = new UserProto();
					input.readMessage(newArray[i]);
					input.readTag();
				}
				newArray[i] = new UserProto();
				input.readMessage(newArray[i]);
				users = newArray;
				break;
			}
			case 18: {
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 18);
				int i = (topics == null) ? 0 : topics.length;
				final TopicPayload[] newArray = new TopicPayload[i + arrayLength];
				if (i != 0) {
					System.arraycopy(topics, 0, newArray, 0, i);
				}
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = new TopicPayload();
					input.readMessage(newArray[i]);
					input.readTag();
				}
				newArray[i] = new TopicPayload();
				input.readMessage(newArray[i]);
				topics = newArray;
				break;
			}
			case 26: {
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 26);
				int i = (posts == null) ? 0 : posts.length;
				final MessagePayload[] newArray = new MessagePayload[i + arrayLength];
				if (i != 0) {
					System.arraycopy(posts, 0, newArray, 0, i);
				}
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = new MessagePayload();
					input.readMessage(newArray[i]);
					input.readTag();
				}
				newArray[i] = new MessagePayload();
				input.readMessage(newArray[i]);
				posts = newArray;
				break;
			}
			case 34: {
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 34);
				int i = (items == null) ? 0 : items.length;
				final MediaPayload[] newArray = new MediaPayload[i + arrayLength];
				if (i != 0) {
					System.arraycopy(items, 0, newArray, 0, i);
				}
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = new MediaPayload();
					input.readMessage(newArray[i]);
					input.readTag();
				}
				newArray[i] = new MediaPayload();
				input.readMessage(newArray[i]);
				items = newArray;
				break;
			}
			case 40: {
				next = input.readInt64();
				break;
			}
			case 48: {
				cursor = input.readInt64();
				break;
			}
			case 56: {
				total = input.readInt64();
				break;
			}
			case 66: {
				query = input.readString();
				break;
			}
			case 72: {
				more = input.readBool();
				break;
			}
			}
		}
	}
}
