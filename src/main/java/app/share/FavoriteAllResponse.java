package app.share;

import java.io.IOException;

/**
 * All favourites by kind, single items and folders: movies (1, 2), videos (3, 4), photos (5, 6),
 * musics (7, 8) and files (9, 10), each repeated. Fields equal to their defaults are not written.
 */
public final class FavoriteAllResponse extends ProtoMessage {

	public FavoriteItemPayload[] movies;
	public CollectionPayload[] movieFolders;
	public FavoriteItemPayload[] videos;
	public CollectionPayload[] videoFolders;
	public FavoriteItemPayload[] photos;
	public CollectionPayload[] photoFolders;
	public FavoriteItemPayload[] musics;
	public CollectionPayload[] musicFolders;
	public FavoriteItemPayload[] files;
	public CollectionPayload[] fileFolders;

	@Override
	public ProtoMessage readFrom(ProtoInput input) {
		return mergeFrom(input);
	}

	public FavoriteAllResponse() {
		reset();
	}

	public FavoriteAllResponse reset() {
		movies = new FavoriteItemPayload[0];
		movieFolders = new CollectionPayload[0];
		videos = new FavoriteItemPayload[0];
		videoFolders = new CollectionPayload[0];
		photos = new FavoriteItemPayload[0];
		photoFolders = new CollectionPayload[0];
		musics = new FavoriteItemPayload[0];
		musicFolders = new CollectionPayload[0];
		files = new FavoriteItemPayload[0];
		fileFolders = new CollectionPayload[0];
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(ProtoOutput output) throws IOException {
		if (movies != null && movies.length > 0) {
			for (int i = 0; i < movies.length; i++) {
				if (movies[i] != null) {
					output.writeMessage(1, movies[i]);
				}
			}
		}
		if (movieFolders != null && movieFolders.length > 0) {
			for (int i = 0; i < movieFolders.length; i++) {
				if (movieFolders[i] != null) {
					output.writeMessage(2, movieFolders[i]);
				}
			}
		}
		if (videos != null && videos.length > 0) {
			for (int i = 0; i < videos.length; i++) {
				if (videos[i] != null) {
					output.writeMessage(3, videos[i]);
				}
			}
		}
		if (videoFolders != null && videoFolders.length > 0) {
			for (int i = 0; i < videoFolders.length; i++) {
				if (videoFolders[i] != null) {
					output.writeMessage(4, videoFolders[i]);
				}
			}
		}
		if (photos != null && photos.length > 0) {
			for (int i = 0; i < photos.length; i++) {
				if (photos[i] != null) {
					output.writeMessage(5, photos[i]);
				}
			}
		}
		if (photoFolders != null && photoFolders.length > 0) {
			for (int i = 0; i < photoFolders.length; i++) {
				if (photoFolders[i] != null) {
					output.writeMessage(6, photoFolders[i]);
				}
			}
		}
		if (musics != null && musics.length > 0) {
			for (int i = 0; i < musics.length; i++) {
				if (musics[i] != null) {
					output.writeMessage(7, musics[i]);
				}
			}
		}
		if (musicFolders != null && musicFolders.length > 0) {
			for (int i = 0; i < musicFolders.length; i++) {
				if (musicFolders[i] != null) {
					output.writeMessage(8, musicFolders[i]);
				}
			}
		}
		if (files != null && files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				if (files[i] != null) {
					output.writeMessage(9, files[i]);
				}
			}
		}
		if (fileFolders != null && fileFolders.length > 0) {
			for (int i = 0; i < fileFolders.length; i++) {
				if (fileFolders[i] != null) {
					output.writeMessage(10, fileFolders[i]);
				}
			}
		}
		super.writeTo(output);
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (movies != null && movies.length > 0) {
			for (int i = 0; i < movies.length; i++) {
				if (movies[i] != null) {
					size += ProtoOutput.computeMessageSize(1, movies[i]);
				}
			}
		}
		if (movieFolders != null && movieFolders.length > 0) {
			for (int i = 0; i < movieFolders.length; i++) {
				if (movieFolders[i] != null) {
					size += ProtoOutput.computeMessageSize(2, movieFolders[i]);
				}
			}
		}
		if (videos != null && videos.length > 0) {
			for (int i = 0; i < videos.length; i++) {
				if (videos[i] != null) {
					size += ProtoOutput.computeMessageSize(3, videos[i]);
				}
			}
		}
		if (videoFolders != null && videoFolders.length > 0) {
			for (int i = 0; i < videoFolders.length; i++) {
				if (videoFolders[i] != null) {
					size += ProtoOutput.computeMessageSize(4, videoFolders[i]);
				}
			}
		}
		if (photos != null && photos.length > 0) {
			for (int i = 0; i < photos.length; i++) {
				if (photos[i] != null) {
					size += ProtoOutput.computeMessageSize(5, photos[i]);
				}
			}
		}
		if (photoFolders != null && photoFolders.length > 0) {
			for (int i = 0; i < photoFolders.length; i++) {
				if (photoFolders[i] != null) {
					size += ProtoOutput.computeMessageSize(6, photoFolders[i]);
				}
			}
		}
		if (musics != null && musics.length > 0) {
			for (int i = 0; i < musics.length; i++) {
				if (musics[i] != null) {
					size += ProtoOutput.computeMessageSize(7, musics[i]);
				}
			}
		}
		if (musicFolders != null && musicFolders.length > 0) {
			for (int i = 0; i < musicFolders.length; i++) {
				if (musicFolders[i] != null) {
					size += ProtoOutput.computeMessageSize(8, musicFolders[i]);
				}
			}
		}
		if (files != null && files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				if (files[i] != null) {
					size += ProtoOutput.computeMessageSize(9, files[i]);
				}
			}
		}
		if (fileFolders != null && fileFolders.length > 0) {
			for (int i = 0; i < fileFolders.length; i++) {
				if (fileFolders[i] != null) {
					size += ProtoOutput.computeMessageSize(10, fileFolders[i]);
				}
			}
		}
		return size;
	}

	public FavoriteAllResponse mergeFrom(final ProtoInput input) {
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
				int i = (movies == null) ? 0 : movies.length;
				final FavoriteItemPayload[] newArray = new FavoriteItemPayload[i + arrayLength];
				if (i != 0) {
					System.arraycopy(movies, 0, newArray, 0, i);
				}
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = new FavoriteItemPayload();
					input.readMessage(newArray[i]);
					input.readTag();
				}
				newArray[i] = new FavoriteItemPayload();
				input.readMessage(newArray[i]);
				movies = newArray;
				break;
			}
			case 18: {
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 18);
				int i = (movieFolders == null) ? 0 : movieFolders.length;
				final CollectionPayload[] newArray = new CollectionPayload[i + arrayLength];
				if (i != 0) {
					System.arraycopy(movieFolders, 0, newArray, 0, i);
				}
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = new CollectionPayload();
					input.readMessage(newArray[i]);
					input.readTag();
				}
				newArray[i] = new CollectionPayload();
				input.readMessage(newArray[i]);
				movieFolders = newArray;
				break;
			}
			case 26: {
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 26);
				int i = (videos == null) ? 0 : videos.length;
				final FavoriteItemPayload[] newArray = new FavoriteItemPayload[i + arrayLength];
				if (i != 0) {
					System.arraycopy(videos, 0, newArray, 0, i);
				}
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = new FavoriteItemPayload();
					input.readMessage(newArray[i]);
					input.readTag();
				}
				newArray[i] = new FavoriteItemPayload();
				input.readMessage(newArray[i]);
				videos = newArray;
				break;
			}
			case 34: {
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 34);
				int i = (videoFolders == null) ? 0 : videoFolders.length;
				final CollectionPayload[] newArray = new CollectionPayload[i + arrayLength];
				if (i != 0) {
					System.arraycopy(videoFolders, 0, newArray, 0, i);
				}
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = new CollectionPayload();
					input.readMessage(newArray[i]);
					input.readTag();
				}
				newArray[i] = new CollectionPayload();
				input.readMessage(newArray[i]);
				videoFolders = newArray;
				break;
			}
			case 42: {
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 42);
				int i = (photos == null) ? 0 : photos.length;
				final FavoriteItemPayload[] newArray = new FavoriteItemPayload[i + arrayLength];
				if (i != 0) {
					System.arraycopy(photos, 0, newArray, 0, i);
				}
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = new FavoriteItemPayload();
					input.readMessage(newArray[i]);
					input.readTag();
				}
				newArray[i] = new FavoriteItemPayload();
				input.readMessage(newArray[i]);
				photos = newArray;
				break;
			}
			case 50: {
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 50);
				int i = (photoFolders == null) ? 0 : photoFolders.length;
				final CollectionPayload[] newArray = new CollectionPayload[i + arrayLength];
				if (i != 0) {
					System.arraycopy(photoFolders, 0, newArray, 0, i);
				}
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = new CollectionPayload();
					input.readMessage(newArray[i]);
					input.readTag();
				}
				newArray[i] = new CollectionPayload();
				input.readMessage(newArray[i]);
				photoFolders = newArray;
				break;
			}
			case 58: {
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 58);
				int i = (musics == null) ? 0 : musics.length;
				final FavoriteItemPayload[] newArray = new FavoriteItemPayload[i + arrayLength];
				if (i != 0) {
					System.arraycopy(musics, 0, newArray, 0, i);
				}
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = new FavoriteItemPayload();
					input.readMessage(newArray[i]);
					input.readTag();
				}
				newArray[i] = new FavoriteItemPayload();
				input.readMessage(newArray[i]);
				musics = newArray;
				break;
			}
			case 66: {
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 66);
				int i = (musicFolders == null) ? 0 : musicFolders.length;
				final CollectionPayload[] newArray = new CollectionPayload[i + arrayLength];
				if (i != 0) {
					System.arraycopy(musicFolders, 0, newArray, 0, i);
				}
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = new CollectionPayload();
					input.readMessage(newArray[i]);
					input.readTag();
				}
				newArray[i] = new CollectionPayload();
				input.readMessage(newArray[i]);
				musicFolders = newArray;
				break;
			}
			case 74: {
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 74);
				int i = (files == null) ? 0 : files.length;
				final FavoriteItemPayload[] newArray = new FavoriteItemPayload[i + arrayLength];
				if (i != 0) {
					System.arraycopy(files, 0, newArray, 0, i);
				}
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = new FavoriteItemPayload();
					input.readMessage(newArray[i]);
					input.readTag();
				}
				newArray[i] = new FavoriteItemPayload();
				input.readMessage(newArray[i]);
				files = newArray;
				break;
			}
			case 82: {
				// Counts the entries that follow one another so the array grows once; entries
				// already present are kept and the new ones appended.
				final int arrayLength = ProtoWire.getRepeatedFieldArrayLength(input, 82);
				int i = (fileFolders == null) ? 0 : fileFolders.length;
				final CollectionPayload[] newArray = new CollectionPayload[i + arrayLength];
				if (i != 0) {
					System.arraycopy(fileFolders, 0, newArray, 0, i);
				}
				for (; i < newArray.length - 1; ++i) {
					newArray[i] = new CollectionPayload();
					input.readMessage(newArray[i]);
					input.readTag();
				}
				newArray[i] = new CollectionPayload();
				input.readMessage(newArray[i]);
				fileFolders = newArray;
				break;
			}
			}
		}
	}
}
