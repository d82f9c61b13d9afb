package app.share;

import java.io.IOException;

/**
 * The user's collections by kind: video (1), movie (2), music (3), photo (4) and file (5), each
 * repeated. Fields equal to their defaults are not written.
 */
public final class CollectionsResponse extends ProtoMessage {

	public CollectionPayload[] video;
	public CollectionPayload[] movie;
	public CollectionPayload[] music;
	public CollectionPayload[] photo;
	public CollectionPayload[] file;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public CollectionsResponse() {
		reset();
	}

	public CollectionsResponse reset() {
		video = new CollectionPayload[0];
		movie = new CollectionPayload[0];
		music = new CollectionPayload[0];
		photo = new CollectionPayload[0];
		file = new CollectionPayload[0];
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (video != null && video.length > 0) {
			for (int i = 0; i < video.length; i++) {
				if (video[i] != null) {
					output.writeMessage(1, video[i]);
				}
			}
		}
		if (movie != null && movie.length > 0) {
			for (int i = 0; i < movie.length; i++) {
				if (movie[i] != null) {
					output.writeMessage(2, movie[i]);
				}
			}
		}
		if (music != null && music.length > 0) {
			for (int i = 0; i < music.length; i++) {
				if (music[i] != null) {
					output.writeMessage(3, music[i]);
				}
			}
		}
		if (photo != null && photo.length > 0) {
			for (int i = 0; i < photo.length; i++) {
				if (photo[i] != null) {
					output.writeMessage(4, photo[i]);
				}
			}
		}
		if (file != null && file.length > 0) {
			for (int i = 0; i < file.length; i++) {
				if (file[i] != null) {
					output.writeMessage(5, file[i]);
				}
			}
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (video != null && video.length > 0) {
			for (int i = 0; i < video.length; i++) {
				if (video[i] != null) {
					size += ProtoOutput.computeMessageSize(1, video[i]);
				}
			}
		}
		if (movie != null && movie.length > 0) {
			for (int i = 0; i < movie.length; i++) {
				if (movie[i] != null) {
					size += ProtoOutput.computeMessageSize(2, movie[i]);
				}
			}
		}
		if (music != null && music.length > 0) {
			for (int i = 0; i < music.length; i++) {
				if (music[i] != null) {
					size += ProtoOutput.computeMessageSize(3, music[i]);
				}
			}
		}
		if (photo != null && photo.length > 0) {
			for (int i = 0; i < photo.length; i++) {
				if (photo[i] != null) {
					size += ProtoOutput.computeMessageSize(4, photo[i]);
				}
			}
		}
		if (file != null && file.length > 0) {
			for (int i = 0; i < file.length; i++) {
				if (file[i] != null) {
					size += ProtoOutput.computeMessageSize(5, file[i]);
				}
			}
		}
		return size;
	}

	public CollectionsResponse mergeFrom(final ProtoInput input) {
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
				int i = (video == null) ? 0 : video.length;
				final CollectionPayload[] newArray = new CollectionPayload[i + arrayLength];
				if (i != 0) {
					System.arraycopy(video, 0, newArray, 0, i);
				}
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = new CollectionPayload();
					input.readMessage(newArray[i]);
					input.readTag();
				}
				newArray[i] = new CollectionPayload();
				input.readMessage(newArray[i]);
				video = newArray;
				break;
			}
			case 18: {
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 18);
				int i = (movie == null) ? 0 : movie.length;
				final CollectionPayload[] newArray = new CollectionPayload[i + arrayLength];
				if (i != 0) {
					System.arraycopy(movie, 0, newArray, 0, i);
				}
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = new CollectionPayload();
					input.readMessage(newArray[i]);
					input.readTag();
				}
				newArray[i] = new CollectionPayload();
				input.readMessage(newArray[i]);
				movie = newArray;
				break;
			}
			case 26: {
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 26);
				int i = (music == null) ? 0 : music.length;
				final CollectionPayload[] newArray = new CollectionPayload[i + arrayLength];
				if (i != 0) {
					System.arraycopy(music, 0, newArray, 0, i);
				}
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = new CollectionPayload();
					input.readMessage(newArray[i]);
					input.readTag();
				}
				newArray[i] = new CollectionPayload();
				input.readMessage(newArray[i]);
				music = newArray;
				break;
			}
			case 34: {
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 34);
				int i = (photo == null) ? 0 : photo.length;
				final CollectionPayload[] newArray = new CollectionPayload[i + arrayLength];
				if (i != 0) {
					System.arraycopy(photo, 0, newArray, 0, i);
				}
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = new CollectionPayload();
					input.readMessage(newArray[i]);
					input.readTag();
				}
				newArray[i] = new CollectionPayload();
				input.readMessage(newArray[i]);
				photo = newArray;
				break;
			}
			case 42: {
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 42);
				int i = (file == null) ? 0 : file.length;
				final CollectionPayload[] newArray = new CollectionPayload[i + arrayLength];
				if (i != 0) {
					System.arraycopy(file, 0, newArray, 0, i);
				}
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = new CollectionPayload();
					input.readMessage(newArray[i]);
					input.readTag();
				}
				newArray[i] = new CollectionPayload();
				input.readMessage(newArray[i]);
				file = newArray;
				break;
			}
			}
		}
	}
}
