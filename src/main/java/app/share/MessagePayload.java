/*
 * Holds a feed entry or post as a message with public fields and converts it to and from the
 * tagged wire form. The constructor calls reset, which puts every field at its default. writeTo
 * emits only the fields that differ from their defaults, and computeSerializedSize must test
 * exactly the same conditions and field numbers so the size it reports matches the bytes written.
 * mergeFrom reads tags until the input ends and lays what it finds over the current fields. The
 * four nested section classes and Stats follow the same pattern, and field 27 nests another
 * MessagePayload, so reading, writing and sizing recurse through it.
 */
package app.share;

import java.io.IOException;

/**
 * One feed entry or post: its type (1), author (2), topic (3) and folder (4); for discover blocks
 * a section of topics (5), users (6), tags (7) or cards (8); for posts the id (9), share url
 * suffix (10), creation time (11), description (12), level (13), quality (14), categories (15,
 * repeated), languages (16, repeated), recommend type (17), visibility (18), live and definition
 * flags (19 to 21), display names (22 to 24), pin time (25), counts (26), the reposted original
 * (27) and the attached message (28). Fields equal to their defaults are not written.
 */
public final class MessagePayload extends ProtoMessage {

	/**
	 * Field 1, sent as int32. For every scalar here, 0, "" or false counts as absent and is never
	 * written, so after a round trip a real 0 cannot be told apart from an unset field.
	 */
	public int type;
	/**
	 * Message fields 2 to 8 are null when absent, and mergeFrom creates each one the first time
	 * its tag appears.
	 */
	public UserProto user;
	public TopicPayload topic;
	public SectionPayload folder;
	public TopicSection topicSection;
	public UserSection userSection;
	public TagSection tagSection;
	public CardSection cardSection;
	/**
	 * Field 9, one of the three int64 fields along with 11 and 25.
	 */
	public long postId;
	public String shareSuffix;
	public long createTime;
	public String description;
	public int level;
	public String quality;
	/**
	 * Repeated fields 15 and 16 start as empty arrays after reset. writeTo accepts a null array
	 * and skips null entries, and mergeFrom appends to whatever the array already holds.
	 */
	public String[] categories;
	public String[] languages;
	public int recommendType;
	public int postVisibility;
	public boolean isLive;
	public String definition;
	public boolean isHd;
	public String userDisplayName;
	public String collectionDisplayName;
	public String descDisplayName;
	public long topTimestamp;
	public Stats stats;
	/**
	 * Field 27 is another MessagePayload, so a repost can carry its original, and that original
	 * can carry its own, nesting on the wire as deep as the data goes.
	 */
	public MessagePayload original;
	public Sender sender;

	/**
	 * Delegates to mergeFrom, so reading into an object that already holds data merges into it
	 * rather than replacing it; call reset first for a clean read.
	 */
	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	/**
	 * reset gives new objects empty strings and arrays instead of null, so writeTo's equals and
	 * length checks can run straight away.
	 */
	public MessagePayload() {
		reset();
	}

	/**
	 * Message fields go back to null, which drops earlier sub-objects instead of clearing them.
	 * The method returns this so calls can chain.
	 */
	public MessagePayload reset() {
		type = 0;
		user = null;
		topic = null;
		folder = null;
		topicSection = null;
		userSection = null;
		tagSection = null;
		cardSection = null;
		postId = 0L;
		shareSuffix = "";
		createTime = 0L;
		description = "";
		level = 0;
		quality = "";
		categories = new String[0];
		languages = new String[0];
		recommendType = 0;
		postVisibility = 0;
		isLive = false;
		definition = "";
		isHd = false;
		userDisplayName = "";
		collectionDisplayName = "";
		descDisplayName = "";
		topTimestamp = 0L;
		stats = null;
		original = null;
		sender = null;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		// Fields go out in ascending field-number order, each only when its check shows a
		// non-default value.
		if (type != 0) {
			output.writeInt32(1, type);
		}
		if (user != null) {
			output.writeMessage(2, user);
		}
		if (topic != null) {
			output.writeMessage(3, topic);
		}
		if (folder != null) {
			output.writeMessage(4, folder);
		}
		if (topicSection != null) {
			output.writeMessage(5, topicSection);
		}
		if (userSection != null) {
			output.writeMessage(6, userSection);
		}
		if (tagSection != null) {
			output.writeMessage(7, tagSection);
		}
		if (cardSection != null) {
			output.writeMessage(8, cardSection);
		}
		if (postId != 0L) {
			output.writeInt64(9, postId);
		}
		// Strings are compared with "" through equals, so each string field must be non-null when
		// writeTo runs; a caller that assigns null makes this line throw NullPointerException.
		if (!shareSuffix.equals("")) {
			output.writeString(10, shareSuffix);
		}
		if (createTime != 0L) {
			output.writeInt64(11, createTime);
		}
		if (!description.equals("")) {
			output.writeString(12, description);
		}
		if (level != 0) {
			output.writeInt32(13, level);
		}
		if (!quality.equals("")) {
			output.writeString(14, quality);
		}
		// Each non-null entry becomes its own field 15 record, so ["a", null, "b"] writes two
		// records and reads back as a two-entry array.
		if (categories != null && categories.length > 0) {
			for (int i = 0; i < categories.length; i++) {
				if (categories[i] != null) {
					output.writeString(15, categories[i]);
				}
			}
		}
		if (languages != null && languages.length > 0) {
			for (int i = 0; i < languages.length; i++) {
				if (languages[i] != null) {
					output.writeString(16, languages[i]);
				}
			}
		}
		if (recommendType != 0) {
			output.writeInt32(17, recommendType);
		}
		if (postVisibility != 0) {
			output.writeInt32(18, postVisibility);
		}
		// Booleans are written only when true.
		if (isLive != false) {
			output.writeBool(19, isLive);
		}
		if (!definition.equals("")) {
			output.writeString(20, definition);
		}
		if (isHd != false) {
			output.writeBool(21, isHd);
		}
		if (!userDisplayName.equals("")) {
			output.writeString(22, userDisplayName);
		}
		if (!collectionDisplayName.equals("")) {
			output.writeString(23, collectionDisplayName);
		}
		if (!descDisplayName.equals("")) {
			output.writeString(24, descDisplayName);
		}
		if (topTimestamp != 0L) {
			output.writeInt64(25, topTimestamp);
		}
		if (stats != null) {
			output.writeMessage(26, stats);
		}
		if (original != null) {
			output.writeMessage(27, original);
		}
		if (sender != null) {
			output.writeMessage(28, sender);
		}
		// The base class writes after all of this class's own fields, so anything it adds ends the
		// output.
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		// Starts from the base class's size and adds one term for each check that writeTo makes.
		// If a field is added to writeTo or its check changes there, the same change has to be
		// made here, or the reported size will disagree with the bytes written.
		int size = super.computeSerializedSize();
		if (type != 0) {
			size += ProtoOutput.computeInt32Size(1, type);
		}
		if (user != null) {
			size += ProtoOutput.computeMessageSize(2, user);
		}
		if (topic != null) {
			size += ProtoOutput.computeMessageSize(3, topic);
		}
		if (folder != null) {
			size += ProtoOutput.computeMessageSize(4, folder);
		}
		if (topicSection != null) {
			size += ProtoOutput.computeMessageSize(5, topicSection);
		}
		if (userSection != null) {
			size += ProtoOutput.computeMessageSize(6, userSection);
		}
		if (tagSection != null) {
			size += ProtoOutput.computeMessageSize(7, tagSection);
		}
		if (cardSection != null) {
			size += ProtoOutput.computeMessageSize(8, cardSection);
		}
		if (postId != 0L) {
			size += ProtoOutput.computeInt64Size(9, postId);
		}
		if (!shareSuffix.equals("")) {
			size += ProtoOutput.computeStringSize(10, shareSuffix);
		}
		if (createTime != 0L) {
			size += ProtoOutput.computeInt64Size(11, createTime);
		}
		if (!description.equals("")) {
			size += ProtoOutput.computeStringSize(12, description);
		}
		if (level != 0) {
			size += ProtoOutput.computeInt32Size(13, level);
		}
		if (!quality.equals("")) {
			size += ProtoOutput.computeStringSize(14, quality);
		}
		// Counts each non-null entry as a separate tagged string, to match writeTo writing one
		// record per entry.
		if (categories != null && categories.length > 0) {
			for (int i = 0; i < categories.length; i++) {
				if (categories[i] != null) {
					size += ProtoOutput.computeStringSize(15, categories[i]);
				}
			}
		}
		if (languages != null && languages.length > 0) {
			for (int i = 0; i < languages.length; i++) {
				if (languages[i] != null) {
					size += ProtoOutput.computeStringSize(16, languages[i]);
				}
			}
		}
		if (recommendType != 0) {
			size += ProtoOutput.computeInt32Size(17, recommendType);
		}
		if (postVisibility != 0) {
			size += ProtoOutput.computeInt32Size(18, postVisibility);
		}
		if (isLive != false) {
			size += ProtoOutput.computeBoolSize(19, isLive);
		}
		if (!definition.equals("")) {
			size += ProtoOutput.computeStringSize(20, definition);
		}
		if (isHd != false) {
			size += ProtoOutput.computeBoolSize(21, isHd);
		}
		if (!userDisplayName.equals("")) {
			size += ProtoOutput.computeStringSize(22, userDisplayName);
		}
		if (!collectionDisplayName.equals("")) {
			size += ProtoOutput.computeStringSize(23, collectionDisplayName);
		}
		if (!descDisplayName.equals("")) {
			size += ProtoOutput.computeStringSize(24, descDisplayName);
		}
		if (topTimestamp != 0L) {
			size += ProtoOutput.computeInt64Size(25, topTimestamp);
		}
		if (stats != null) {
			size += ProtoOutput.computeMessageSize(26, stats);
		}
		// The nested original is sized recursively through its own computeSerializedSize.
		if (original != null) {
			size += ProtoOutput.computeMessageSize(27, original);
		}
		if (sender != null) {
			size += ProtoOutput.computeMessageSize(28, sender);
		}
		return size;
	}

	/**
	 * Each tag is the field number shifted left three bits plus the wire type. Field 1 as a varint
	 * is 8, and field 2 as a length-delimited value is 18. A tag of 0 ends the read. Any other
	 * unknown tag goes to ProtoWire.skipField, and a false return from it also ends the read,
	 * keeping whatever was read up to that point.
	 */
	public MessagePayload mergeFrom(final ProtoInput input) {
		while (true) {
			final int tag = input.readTag();
			switch (tag) {
			case 0:
				return this;
			default:
				// default is listed before the named cases, but a Java switch matches by value, so
				// its position does not change which case runs.
				if (!ProtoWire.skipField(input, tag)) {
					return this;
				}
				break;
			case 8: {
				// Scalars overwrite, so if field 1 appears twice the later value wins.
				type = input.readInt32();
				break;
			}
			case 18: {
				// An existing nested object is reused, so a second field 2 record merges into the
				// same UserProto instead of replacing it.
				if (user == null) {
					user = new UserProto();
				}
				input.readMessage(user);
				break;
			}
			case 26: {
				if (topic == null) {
					topic = new TopicPayload();
				}
				input.readMessage(topic);
				break;
			}
			case 34: {
				if (folder == null) {
					folder = new SectionPayload();
				}
				input.readMessage(folder);
				break;
			}
			case 42: {
				if (topicSection == null) {
					topicSection = new TopicSection();
				}
				input.readMessage(topicSection);
				break;
			}
			case 50: {
				if (userSection == null) {
					userSection = new UserSection();
				}
				input.readMessage(userSection);
				break;
			}
			case 58: {
				if (tagSection == null) {
					tagSection = new TagSection();
				}
				input.readMessage(tagSection);
				break;
			}
			case 66: {
				if (cardSection == null) {
					cardSection = new CardSection();
				}
				input.readMessage(cardSection);
				break;
			}
			case 72: {
				postId = input.readInt64();
				break;
			}
			case 82: {
				shareSuffix = input.readString();
				break;
			}
			case 88: {
				createTime = input.readInt64();
				break;
			}
			case 98: {
				description = input.readString();
				break;
			}
			case 104: {
				level = input.readInt32();
				break;
			}
			case 114: {
				quality = input.readString();
				break;
			}
			case 122: {
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 122);
				// A null array, which only a caller can leave behind, counts as empty.
				int i = (categories == null) ? 0 : categories.length;
				final String[] newArray = new String[i + arrayLength];
				if (i != 0) {
					System.arraycopy(categories, 0, newArray, 0, i);
				}
				// Worked case: with 2 categories already held and 3 consecutive field 15 records
				// ahead, newArray has length 5 and i starts at 2. The loop reads entries 2 and 3
				// and, after each one, consumes the next field 15 tag. Entry 4 is read after the
				// loop without reading a tag, so the readTag at the loop head picks up whatever
				// follows the run.
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = input.readString();
					input.readTag();
				}
				newArray[i] = input.readString();
				categories = newArray;
				break;
			}
			case 130: {
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 130);
				// Uses the same append scheme as categories, for field 16 (tag 130, that is 16
				// shifted left three bits plus 2).
				int i = (languages == null) ? 0 : languages.length;
				final String[] newArray = new String[i + arrayLength];
				if (i != 0) {
					System.arraycopy(languages, 0, newArray, 0, i);
				}
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = input.readString();
					input.readTag();
				}
				newArray[i] = input.readString();
				languages = newArray;
				break;
			}
			case 136: {
				recommendType = input.readInt32();
				break;
			}
			case 144: {
				postVisibility = input.readInt32();
				break;
			}
			case 152: {
				isLive = input.readBool();
				break;
			}
			case 162: {
				definition = input.readString();
				break;
			}
			case 168: {
				isHd = input.readBool();
				break;
			}
			case 178: {
				userDisplayName = input.readString();
				break;
			}
			case 186: {
				collectionDisplayName = input.readString();
				break;
			}
			case 194: {
				descDisplayName = input.readString();
				break;
			}
			case 200: {
				topTimestamp = input.readInt64();
				break;
			}
			case 210: {
				if (stats == null) {
					stats = new Stats();
				}
				input.readMessage(stats);
				break;
			}
			case 218: {
				if (original == null) {
					// Recursion point: the nested MessagePayload runs this same mergeFrom over its
					// own length-delimited bytes.
					original = new MessagePayload();
				}
				input.readMessage(original);
				break;
			}
			case 226: {
				if (sender == null) {
					sender = new Sender();
				}
				input.readMessage(sender);
				break;
			}
			}
		}
	}

	/**
	 * A block of topics: title (1) and topics (2, repeated). Fields equal to their defaults are not
	 * written.
	 */
	public static final class TopicSection extends ProtoMessage {

		/**
		 * title is field 1 (tag 10) and items is field 2 (tag 18). reset sets items to an empty
		 * array, never null.
		 */
		public String title;
		public TopicPayload[] items;

		@Override
		public ProtoMessage readFrom(ProtoInput input) {
			return mergeFrom(input);
		}

		public TopicSection() {
			reset();
		}

		/**
		 * Resetting leaves items as an empty array, so the old TopicPayload objects are dropped
		 * rather than cleared.
		 */
		public TopicSection reset() {
			title = "";
			items = new TopicPayload[0];
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(ProtoOutput output) throws IOException {
			if (!title.equals("")) {
				output.writeString(1, title);
			}
			if (items != null && items.length > 0) {
				for (int i = 0; i < items.length; i++) {
					if (items[i] != null) {
						// Each topic is written as its own length-delimited field 2 record, and
						// null slots are skipped.
						output.writeMessage(2, items[i]);
					}
				}
			}
			super.writeTo(output);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if (!title.equals("")) {
				size += ProtoOutput.computeStringSize(1, title);
			}
			if (items != null && items.length > 0) {
				for (int i = 0; i < items.length; i++) {
					if (items[i] != null) {
						// Must stay in step with writeTo's loop: only non-null items are counted.
						size += ProtoOutput.computeMessageSize(2, items[i]);
					}
				}
			}
			return size;
		}

		public TopicSection mergeFrom(final ProtoInput input) {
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
					title = input.readString();
					break;
				}
				case 18: {
					// Counts the entries that follow one another so the array grows once; entries
					// already present are kept and the new ones appended.
					final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 18);
					int i = (items == null) ? 0 : items.length;
					final TopicPayload[] newArray = new TopicPayload[i + arrayLength];
					if (i != 0) {
						System.arraycopy(items, 0, newArray, 0, i);
					}
					// Each element is a fresh TopicPayload filled by readMessage. The readTag
					// after each element, except the last, consumes the repeated field 2 tag, as
					// in the outer categories case.
					for (; i < newArray.length - 1; ++i) {
						newArray[i] = new TopicPayload();
						input.readMessage(newArray[i]);
						input.readTag();
					}
					newArray[i] = new TopicPayload();
					input.readMessage(newArray[i]);
					items = newArray;
					break;
				}
				}
			}
		}
	}

	/**
	 * A block of users: title (1) and users (2, repeated). Fields equal to their defaults are not
	 * written.
	 */
	public static final class UserSection extends ProtoMessage {

		/**
		 * title is field 1 (tag 10) and items is field 2 (tag 18), holding UserProto records.
		 * Defaults are "" and an empty array.
		 */
		public String title;
		public UserProto[] items;

		@Override
		public ProtoMessage readFrom(ProtoInput input) {
			return mergeFrom(input);
		}

		public UserSection() {
			reset();
		}

		public UserSection reset() {
			title = "";
			items = new UserProto[0];
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(ProtoOutput output) throws IOException {
			if (!title.equals("")) {
				output.writeString(1, title);
			}
			if (items != null && items.length > 0) {
				for (int i = 0; i < items.length; i++) {
					if (items[i] != null) {
						output.writeMessage(2, items[i]);
					}
				}
			}
			super.writeTo(output);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if (!title.equals("")) {
				size += ProtoOutput.computeStringSize(1, title);
			}
			if (items != null && items.length > 0) {
				for (int i = 0; i < items.length; i++) {
					if (items[i] != null) {
						// Counts only non-null users, matching the records that writeTo emits.
						size += ProtoOutput.computeMessageSize(2, items[i]);
					}
				}
			}
			return size;
		}

		public UserSection mergeFrom(final ProtoInput input) {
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
					title = input.readString();
					break;
				}
				case 18: {
					// Counts the entries that follow one another so the array grows once; entries
					// already present are kept and the new ones appended.
					final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 18);
					int i = (items == null) ? 0 : items.length;
					final UserProto[] newArray = new UserProto[i + arrayLength];
					if (i != 0) {
						System.arraycopy(items, 0, newArray, 0, i);
					}
					// Two users already held plus a run of two gives an array of 4. Index 2 is
					// read inside the loop and followed by a tag read, and index 3 is read after
					// the loop.
					for (; i < newArray.length - 1; ++i) {
						newArray[i] = new UserProto();
						input.readMessage(newArray[i]);
						input.readTag();
					}
					newArray[i] = new UserProto();
					input.readMessage(newArray[i]);
					items = newArray;
					break;
				}
				}
			}
		}
	}

	/**
	 * A block of tags: title (1) and names (2, repeated). Fields equal to their defaults are not
	 * written.
	 */
	public static final class TagSection extends ProtoMessage {

		/**
		 * Plain strings, unlike the other sections, so names are read with readString rather than
		 * as nested messages.
		 */
		public String title;
		public String[] names;

		@Override
		public ProtoMessage readFrom(ProtoInput input) {
			return mergeFrom(input);
		}

		public TagSection() {
			reset();
		}

		public TagSection reset() {
			title = "";
			names = new String[0];
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(ProtoOutput output) throws IOException {
			if (!title.equals("")) {
				output.writeString(1, title);
			}
			if (names != null && names.length > 0) {
				for (int i = 0; i < names.length; i++) {
					if (names[i] != null) {
						// Every non-null name becomes its own field 2 string record, and null
						// names are dropped silently.
						output.writeString(2, names[i]);
					}
				}
			}
			super.writeTo(output);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if (!title.equals("")) {
				size += ProtoOutput.computeStringSize(1, title);
			}
			if (names != null && names.length > 0) {
				for (int i = 0; i < names.length; i++) {
					if (names[i] != null) {
						size += ProtoOutput.computeStringSize(2, names[i]);
					}
				}
			}
			return size;
		}

		public TagSection mergeFrom(final ProtoInput input) {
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
					title = input.readString();
					break;
				}
				case 18: {
					// Counts the entries that follow one another so the array grows once; entries
					// already present are kept and the new ones appended.
					final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 18);
					int i = (names == null) ? 0 : names.length;
					final String[] newArray = new String[i + arrayLength];
					if (i != 0) {
						System.arraycopy(names, 0, newArray, 0, i);
					}
					// Same run-reading scheme as categories: every name except the last is
					// followed by a readTag that consumes the next field 2 tag.
					for (; i < newArray.length - 1; ++i) {
						newArray[i] = input.readString();
						input.readTag();
					}
					newArray[i] = input.readString();
					names = newArray;
					break;
				}
				}
			}
		}
	}

	/**
	 * A block of cards: title (1) and cards (2, repeated). Fields equal to their defaults are not
	 * written.
	 */
	public static final class CardSection extends ProtoMessage {

		/**
		 * title is field 1 (tag 10) and items is field 2 (tag 18), holding CardPayload records.
		 * Defaults are "" and an empty array.
		 */
		public String title;
		public CardPayload[] items;

		@Override
		public ProtoMessage readFrom(ProtoInput input) {
			return mergeFrom(input);
		}

		public CardSection() {
			reset();
		}

		public CardSection reset() {
			title = "";
			items = new CardPayload[0];
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(ProtoOutput output) throws IOException {
			if (!title.equals("")) {
				output.writeString(1, title);
			}
			if (items != null && items.length > 0) {
				for (int i = 0; i < items.length; i++) {
					if (items[i] != null) {
						// Writes one length-delimited field 2 record per non-null card.
						output.writeMessage(2, items[i]);
					}
				}
			}
			super.writeTo(output);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if (!title.equals("")) {
				size += ProtoOutput.computeStringSize(1, title);
			}
			if (items != null && items.length > 0) {
				for (int i = 0; i < items.length; i++) {
					if (items[i] != null) {
						size += ProtoOutput.computeMessageSize(2, items[i]);
					}
				}
			}
			return size;
		}

		public CardSection mergeFrom(final ProtoInput input) {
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
					title = input.readString();
					break;
				}
				case 18: {
					// Counts the entries that follow one another so the array grows once; entries
					// already present are kept and the new ones appended.
					final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 18);
					int i = (items == null) ? 0 : items.length;
					final CardPayload[] newArray = new CardPayload[i + arrayLength];
					if (i != 0) {
						System.arraycopy(items, 0, newArray, 0, i);
					}
					// Each card is a new CardPayload read by readMessage. The array grows once per
					// run of consecutive field 2 records.
					for (; i < newArray.length - 1; ++i) {
						newArray[i] = new CardPayload();
						input.readMessage(newArray[i]);
						input.readTag();
					}
					newArray[i] = new CardPayload();
					input.readMessage(newArray[i]);
					items = newArray;
					break;
				}
				}
			}
		}
	}

	/**
	 * A post's counts: downloads (1), forwards (2), likes (3), favourites (4), whether the user liked
	 * (5) or favourited it (6), shares to WhatsApp (7), views (8) and its position in a cached list
	 * (9). Fields equal to their defaults are not written.
	 */
	public static final class Stats extends ProtoMessage {

		/**
		 * The seven counts and cachedIndex are varints, and the two flags are bools. Every default
		 * is zero or false, and those values are never written.
		 */
		public long downloadCount;
		public long forwardCount;
		public long likeCount;
		public long favoriteCount;
		public boolean isLiked;
		public boolean isFavorited;
		public long whatsappCount;
		public long viewCount;
		public int cachedIndex;

		@Override
		public ProtoMessage readFrom(ProtoInput input) {
			return mergeFrom(input);
		}

		public Stats() {
			reset();
		}

		/**
		 * Puts every count, flag and cachedIndex back at 0 or false.
		 */
		public Stats reset() {
			downloadCount = 0L;
			forwardCount = 0L;
			likeCount = 0L;
			favoriteCount = 0L;
			isLiked = false;
			isFavorited = false;
			whatsappCount = 0L;
			viewCount = 0L;
			cachedIndex = 0;
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(ProtoOutput output) throws IOException {
			// Only non-zero counts and true flags reach the output, so an all-default Stats writes
			// only whatever the base class adds.
			if (downloadCount != 0L) {
				output.writeInt64(1, downloadCount);
			}
			if (forwardCount != 0L) {
				output.writeInt64(2, forwardCount);
			}
			if (likeCount != 0L) {
				output.writeInt64(3, likeCount);
			}
			if (favoriteCount != 0L) {
				output.writeInt64(4, favoriteCount);
			}
			if (isLiked != false) {
				output.writeBool(5, isLiked);
			}
			if (isFavorited != false) {
				output.writeBool(6, isFavorited);
			}
			if (whatsappCount != 0L) {
				output.writeInt64(7, whatsappCount);
			}
			if (viewCount != 0L) {
				output.writeInt64(8, viewCount);
			}
			if (cachedIndex != 0) {
				output.writeInt32(9, cachedIndex);
			}
			super.writeTo(output);
		}

		@Override
		protected int computeSerializedSize() {
			// Repeats writeTo's checks field by field; the two methods must stay aligned.
			int size = super.computeSerializedSize();
			if (downloadCount != 0L) {
				size += ProtoOutput.computeInt64Size(1, downloadCount);
			}
			if (forwardCount != 0L) {
				size += ProtoOutput.computeInt64Size(2, forwardCount);
			}
			if (likeCount != 0L) {
				size += ProtoOutput.computeInt64Size(3, likeCount);
			}
			if (favoriteCount != 0L) {
				size += ProtoOutput.computeInt64Size(4, favoriteCount);
			}
			if (isLiked != false) {
				size += ProtoOutput.computeBoolSize(5, isLiked);
			}
			if (isFavorited != false) {
				size += ProtoOutput.computeBoolSize(6, isFavorited);
			}
			if (whatsappCount != 0L) {
				size += ProtoOutput.computeInt64Size(7, whatsappCount);
			}
			if (viewCount != 0L) {
				size += ProtoOutput.computeInt64Size(8, viewCount);
			}
			if (cachedIndex != 0) {
				size += ProtoOutput.computeInt32Size(9, cachedIndex);
			}
			return size;
		}

		public Stats mergeFrom(final ProtoInput input) {
			while (true) {
				final int tag = input.readTag();
				// Every Stats field is a varint, so each tag is the field number times 8. Likes
				// (field 3) arrive as 24, and cachedIndex (field 9) arrives as 72.
				switch (tag) {
				case 0:
					return this;
				default:
					if (!ProtoWire.skipField(input, tag)) {
						return this;
					}
					break;
				case 8: {
					downloadCount = input.readInt64();
					break;
				}
				case 16: {
					forwardCount = input.readInt64();
					break;
				}
				case 24: {
					likeCount = input.readInt64();
					break;
				}
				case 32: {
					favoriteCount = input.readInt64();
					break;
				}
				case 40: {
					isLiked = input.readBool();
					break;
				}
				case 48: {
					isFavorited = input.readBool();
					break;
				}
				case 56: {
					whatsappCount = input.readInt64();
					break;
				}
				case 64: {
					viewCount = input.readInt64();
					break;
				}
				case 72: {
					cachedIndex = input.readInt32();
					break;
				}
				}
			}
		}
	}
}
