/*
 * Encodes and decodes a film record in the protocol buffer wire format through ProtoOutput and
 * ProtoInput. writeTo emits each field that differs from the value reset() gives it, and
 * computeSerializedSize adds up the bytes of exactly those fields. mergeFrom reads tags until the
 * input ends, overwriting scalars and appending repeated entries. Person and Rating follow the
 * same pattern and are written as nested messages under fields 14 and 15.
 */
package app.share;

import java.io.IOException;

/**
 * A film or show: id (1), title (2), release date (3), poster url (4), score (5, double), vote
 * count (6), IMDb id (7), overview (8), runtime (9), kind (10), genres, actors and classifications
 * (11 to 13, repeated), people (14, repeated), ratings by source (15, repeated), whether the user
 * wants to watch it (16) and the user's rating (17: 1 dislike, 2 ordinary, 3 like). Fields equal
 * to their defaults are not written.
 */
public final class MediaPayload extends ProtoMessage {

	public long id;
	public String title;
	public String releaseDate;
	public String posterUrl;
	public double score;
	public long voteCount;
	public String imdbId;
	public String overview;
	public long runtime;
	public String kind;
	public String[] genres;
	public String[] actors;
	public String[] classifications;
	public Person[] people;
	public Rating[] ratings;
	public boolean wantToWatch;
	public int myRating;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		// Merges rather than replaces: an object already holding entries keeps them and gains the
		// new ones. Call reset() first when parsing into a reused object.
		return mergeFrom(input);
	}

	public MediaPayload() {
		// Every field starts at its default, so no string or array is null after construction.
		reset();
	}

	/**
	 * Returns this, so a reused object can be cleared and parsed in one chain, as in
	 * reset().mergeFrom(input).
	 */
	public MediaPayload reset() {
		id = 0L;
		title = "";
		releaseDate = "";
		posterUrl = "";
		score = 0.0D;
		voteCount = 0L;
		imdbId = "";
		overview = "";
		runtime = 0L;
		kind = "";
		genres = new String[0];
		actors = new String[0];
		classifications = new String[0];
		people = new Person[0];
		ratings = new Rating[0];
		wantToWatch = false;
		myRating = 0;
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		// A field is written only when it differs from its reset value: 0, an empty string, an
		// empty array or false. A null string or array is also skipped, so null and the default
		// encode the same way.
		if (id != 0L) {
			output.writeInt64(1, id);
		}
		if (title != null && !title.equals("")) {
			output.writeString(2, title);
		}
		if (releaseDate != null && !releaseDate.equals("")) {
			output.writeString(3, releaseDate);
		}
		if (posterUrl != null && !posterUrl.equals("")) {
			output.writeString(4, posterUrl);
		}
		// Compares bit patterns rather than values. -0.0 differs from 0.0 in its bits and is
		// therefore written; only +0.0 is left out.
		if (Double.doubleToLongBits(score) != Double.doubleToLongBits(0.0D)) {
			output.writeDouble(5, score);
		}
		if (voteCount != 0L) {
			output.writeInt64(6, voteCount);
		}
		if (imdbId != null && !imdbId.equals("")) {
			output.writeString(7, imdbId);
		}
		if (overview != null && !overview.equals("")) {
			output.writeString(8, overview);
		}
		if (runtime != 0L) {
			output.writeInt64(9, runtime);
		}
		if (kind != null && !kind.equals("")) {
			output.writeString(10, kind);
		}
		// Each non-null element becomes its own field-11 entry. Null elements are dropped, so a
		// decoded array can be shorter than the one written.
		if (genres != null && genres.length > 0) {
			for (int i = 0; i < genres.length; i++) {
				if (genres[i] != null) {
					output.writeString(11, genres[i]);
				}
			}
		}
		if (actors != null && actors.length > 0) {
			for (int i = 0; i < actors.length; i++) {
				if (actors[i] != null) {
					output.writeString(12, actors[i]);
				}
			}
		}
		if (classifications != null && classifications.length > 0) {
			for (int i = 0; i < classifications.length; i++) {
				if (classifications[i] != null) {
					output.writeString(13, classifications[i]);
				}
			}
		}
		// Each Person is written as its own nested message under field 14; null entries are
		// dropped as with the strings.
		if (people != null && people.length > 0) {
			for (int i = 0; i < people.length; i++) {
				if (people[i] != null) {
					output.writeMessage(14, people[i]);
				}
			}
		}
		if (ratings != null && ratings.length > 0) {
			for (int i = 0; i < ratings.length; i++) {
				if (ratings[i] != null) {
					output.writeMessage(15, ratings[i]);
				}
			}
		}
		if (wantToWatch != false) {
			output.writeBool(16, wantToWatch);
		}
		if (myRating != 0) {
			output.writeInt32(17, myRating);
		}
		// The parent's part is written after this class's fields; computeSerializedSize starts
		// from the parent's size so that it counts the same bytes.
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		// Must test exactly the conditions writeTo tests, field for field. A size that disagrees
		// with the bytes written would give a wrong length for any message written nested, as
		// Person and Rating are here.
		int size = super.computeSerializedSize();
		if (id != 0L) {
			size += ProtoOutput.computeInt64Size(1, id);
		}
		if (title != null && !title.equals("")) {
			size += ProtoOutput.computeStringSize(2, title);
		}
		if (releaseDate != null && !releaseDate.equals("")) {
			size += ProtoOutput.computeStringSize(3, releaseDate);
		}
		if (posterUrl != null && !posterUrl.equals("")) {
			size += ProtoOutput.computeStringSize(4, posterUrl);
		}
		if (Double.doubleToLongBits(score) != Double.doubleToLongBits(0.0D)) {
			size += ProtoOutput.computeDoubleSize(5, score);
		}
		if (voteCount != 0L) {
			size += ProtoOutput.computeInt64Size(6, voteCount);
		}
		if (imdbId != null && !imdbId.equals("")) {
			size += ProtoOutput.computeStringSize(7, imdbId);
		}
		if (overview != null && !overview.equals("")) {
			size += ProtoOutput.computeStringSize(8, overview);
		}
		if (runtime != 0L) {
			size += ProtoOutput.computeInt64Size(9, runtime);
		}
		if (kind != null && !kind.equals("")) {
			size += ProtoOutput.computeStringSize(10, kind);
		}
		if (genres != null && genres.length > 0) {
			for (int i = 0; i < genres.length; i++) {
				if (genres[i] != null) {
					size += ProtoOutput.computeStringSize(11, genres[i]);
				}
			}
		}
		if (actors != null && actors.length > 0) {
			for (int i = 0; i < actors.length; i++) {
				if (actors[i] != null) {
					size += ProtoOutput.computeStringSize(12, actors[i]);
				}
			}
		}
		if (classifications != null && classifications.length > 0) {
			for (int i = 0; i < classifications.length; i++) {
				if (classifications[i] != null) {
					size += ProtoOutput.computeStringSize(13, classifications[i]);
				}
			}
		}
		if (people != null && people.length > 0) {
			for (int i = 0; i < people.length; i++) {
				if (people[i] != null) {
					size += ProtoOutput.computeMessageSize(14, people[i]);
				}
			}
		}
		if (ratings != null && ratings.length > 0) {
			for (int i = 0; i < ratings.length; i++) {
				if (ratings[i] != null) {
					size += ProtoOutput.computeMessageSize(15, ratings[i]);
				}
			}
		}
		if (wantToWatch != false) {
			size += ProtoOutput.computeBoolSize(16, wantToWatch);
		}
		if (myRating != 0) {
			size += ProtoOutput.computeInt32Size(17, myRating);
		}
		return size;
	}

	public MediaPayload mergeFrom(final ProtoInput input) {
		while (true) {
			// A tag is the field number shifted left three bits and ORed with the wire type. For
			// example, 8 is field 1 as a varint (1 << 3 | 0), 18 is field 2 length-delimited (2 <<
			// 3 | 2), and 41 is field 5 as a 64-bit double (5 << 3 | 1).
			final int tag = input.readTag();
			switch (tag) {
			// Tag 0 means the input has ended, and parsing stops with everything read so far.
			case 0:
				return this;
			// Fields this class does not know are skipped. When skipField returns false, parsing
			// stops and the fields read so far are kept.
			default:
				if (!ProtoWire.skipField(input, tag)) {
					return this;
				}
				break;
			case 8: {
				id = input.readInt64();
				break;
			}
			case 18: {
				title = input.readString();
				break;
			}
			case 26: {
				releaseDate = input.readString();
				break;
			}
			case 34: {
				posterUrl = input.readString();
				break;
			}
			case 41: {
				score = input.readDouble();
				break;
			}
			case 48: {
				voteCount = input.readInt64();
				break;
			}
			case 58: {
				imdbId = input.readString();
				break;
			}
			case 66: {
				overview = input.readString();
				break;
			}
			case 72: {
				runtime = input.readInt64();
				break;
			}
			case 82: {
				kind = input.readString();
				break;
			}
			case 90: {
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 90);
				// Tag 90 is field 11 length-delimited (11 << 3 | 2).
				int i = (genres == null) ? 0 : genres.length;
				final String[] newArray = new String[i + arrayLength];
				if (i != 0) {
					System.arraycopy(genres, 0, newArray, 0, i);
				}
				// Each pass reads one value and then the next tag, which
				// getRepeatedFieldArrayLength has already counted as another entry of this field.
				// The last value is read without its following tag, so the outer loop's readTag
				// sees that tag. Example: genres holds one entry and three field-11 entries
				// follow. arrayLength is 3 and newArray has length 4; index 0 is copied, indexes 1
				// and 2 are read in the loop, and index 3 after it.
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = input.readString();
					input.readTag();
				}
				newArray[i] = input.readString();
				genres = newArray;
				break;
			}
			case 98: {
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 98);
				// Same steps as for genres, with tag 98 (12 << 3 | 2).
				int i = (actors == null) ? 0 : actors.length;
				final String[] newArray = new String[i + arrayLength];
				if (i != 0) {
					System.arraycopy(actors, 0, newArray, 0, i);
				}
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = input.readString();
					input.readTag();
				}
				newArray[i] = input.readString();
				actors = newArray;
				break;
			}
			case 106: {
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 106);
				// Same steps with tag 106 (13 << 3 | 2).
				int i = (classifications == null) ? 0 : classifications.length;
				final String[] newArray = new String[i + arrayLength];
				if (i != 0) {
					System.arraycopy(classifications, 0, newArray, 0, i);
				}
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = input.readString();
					input.readTag();
				}
				newArray[i] = input.readString();
				classifications = newArray;
				break;
			}
			case 114: {
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 114);
				int i = (people == null) ? 0 : people.length;
				final Person[] newArray = new Person[i + arrayLength];
				if (i != 0) {
					System.arraycopy(people, 0, newArray, 0, i);
				}
				for (; i < newArray.length - 1; ++i) {
					// Each Person is created fresh and filled by readMessage, which reads that
					// entry's length-delimited bytes into it.
					newArray[i] = new Person();
					input.readMessage(newArray[i]);
					input.readTag();
				}
				newArray[i] = new Person();
				input.readMessage(newArray[i]);
				people = newArray;
				break;
			}
			case 122: {
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 122);
				int i = (ratings == null) ? 0 : ratings.length;
				final Rating[] newArray = new Rating[i + arrayLength];
				if (i != 0) {
					System.arraycopy(ratings, 0, newArray, 0, i);
				}
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = new Rating();
					input.readMessage(newArray[i]);
					input.readTag();
				}
				// Same pattern for ratings under tag 122 (15 << 3 | 2).
				newArray[i] = new Rating();
				input.readMessage(newArray[i]);
				ratings = newArray;
				break;
			}
			// Fields 16 and 17 are varints whose tags, 16 << 3 = 128 and 17 << 3 = 136, each take
			// two bytes on the wire.
			case 128: {
				wantToWatch = input.readBool();
				break;
			}
			case 136: {
				myRating = input.readInt32();
				break;
			}
			}
		}
	}

	/**
	 * A person of the cast or crew: id (1) and name (2). Fields equal to their defaults are not
	 * written.
	 */
	public static final class Person extends ProtoMessage {

		public String id;
		public String name;

		@Override
		public ProtoMessage readFrom(ProtoInput input) {
			return mergeFrom(input);
		}

		public Person() {
			reset();
		}

		/**
		 * Empty strings are the defaults, so a Person with both fields empty writes no bytes of
		 * its own.
		 */
		public Person reset() {
			id = "";
			name = "";
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(ProtoOutput output) throws IOException {
			if (id != null && !id.equals("")) {
				output.writeString(1, id);
			}
			if (name != null && !name.equals("")) {
				output.writeString(2, name);
			}
			super.writeTo(output);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if (id != null && !id.equals("")) {
				size += ProtoOutput.computeStringSize(1, id);
			}
			if (name != null && !name.equals("")) {
				size += ProtoOutput.computeStringSize(2, name);
			}
			return size;
		}

		public Person mergeFrom(final ProtoInput input) {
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
				// Tag 10 is field 1 length-delimited (1 << 3 | 2); tag 18 is field 2.
				case 10: {
					id = input.readString();
					break;
				}
				case 18: {
					name = input.readString();
					break;
				}
				}
			}
		}
	}

	/**
	 * A rating: its source (1) and value (2). Fields equal to their defaults are not written.
	 */
	public static final class Rating extends ProtoMessage {

		public String source;
		public long value;

		@Override
		public ProtoMessage readFrom(ProtoInput input) {
			return mergeFrom(input);
		}

		public Rating() {
			reset();
		}

		public Rating reset() {
			source = "";
			value = 0L;
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(ProtoOutput output) throws IOException {
			if (source != null && !source.equals("")) {
				output.writeString(1, source);
			}
			// A value of 0 is not written and reads back as 0, so it cannot be told apart from an
			// absent value.
			if (value != 0L) {
				output.writeInt64(2, value);
			}
			super.writeTo(output);
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if (source != null && !source.equals("")) {
				size += ProtoOutput.computeStringSize(1, source);
			}
			if (value != 0L) {
				size += ProtoOutput.computeInt64Size(2, value);
			}
			return size;
		}

		public Rating mergeFrom(final ProtoInput input) {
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
					source = input.readString();
					break;
				}
				// Tag 16 is field 2 as a varint (2 << 3 | 0), holding the long value.
				case 16: {
					value = input.readInt64();
					break;
				}
				}
			}
		}
	}
}
