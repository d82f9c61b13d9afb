/*
 * Counts of saved photos, music, movies, videos and documents, with file names and a total size,
 * mapped to JSON keys through the annotations.
 */
package app.share;

import java.util.LinkedList;

public class SavedStats extends BaseModel {

	@JsonKey(value = "photoCount")
	public long photoCount;

	@JsonKey(value = "musicCount")
	public long musicCount;

	@JsonKey(value = "movieCount")
	public long movieCount;

	@JsonKey(value = "videoCount")
	public long videoCount;

	@JsonKey(value = "fileCount")
	public long documentCount;

	@JsonKey(value = "fileCount")
	public LinkedList<String> fileNames;

	@JsonKey(value = "totalSize")
	public long totalSize;

}
