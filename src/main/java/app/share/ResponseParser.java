/*
 * Checks server replies for a file transfer and pulls out chunk URLs. The parse methods decode the
 * HTTP body into ParsedResult or UploadResponse and return it paired with code 0. They return null
 * with 12 when the status is not 200, and null with 13 when md5, size or chunk count disagree with
 * the FileEntry. The collect methods copy the decoded index-to-URL map into the caller's map.
 */
package app.share;

import android.util.Pair;

import java.net.HttpURLConnection;
import java.util.Map;

public final class ResponseParser {

	public static Pair<ParsedResult, Integer> parseRangeResponse(HttpResponse result, FileEntry info) {
		ParsedResult pr = null;
		int code = 0;
		if (result.statusCode != HttpURLConnection.HTTP_OK) {
			code = 12;
			return new Pair<>(pr, code);
		}
		pr = ProtoParser.parseInto(new ParsedResult(), result.body);
		// check result
		if (!info.getMd5().equalsIgnoreCase(pr.md5)
				|| info.getLength() != pr.size || pr.chunks == null
				|| pr.chunks.size() != info.getChunkCount()) {
			// md5 is compared ignoring case, and a missing chunks list also counts as a mismatch.
			pr = null;
			code = 13;
			return new Pair<>(pr, code);
		}
		return new Pair<>(pr, code);
	}

	public static Pair<UploadResponse, Integer> parseManifestResponse(
			HttpResponse result, FileEntry info) {
		UploadResponse ur = null;
		int code = 0;
		if (result.statusCode != HttpURLConnection.HTTP_OK) {
			code = 12;
			return new Pair<>(ur, code);
		}
		// The same checks as in parseRangeResponse, applied to the upload reply.
		ur = ProtoParser.parseInto(new UploadResponse(), result.body);
		// check result
		if (!info.getMd5().equalsIgnoreCase(ur.md5)
				|| info.getLength() != ur.size || ur.chunks == null
				|| ur.chunks.size() != info.getChunkCount()) {
			ur = null;
			code = 13;
			return new Pair<>(ur, code);
		}
		return new Pair<>(ur, code);
	}

	public static void collectRangeUrls(ParsedResult result, Map<Integer, String> remoteUrls) {
		Preconditions.check(result != null);
		// A reply without URLs leaves the map as it was; keys already present are overwritten with
		// the new URLs.
		if (result.remoteUrls == null) return;

		for (Map.Entry<Integer, String> c : result.remoteUrls.entrySet()) {
			remoteUrls.put(c.getKey(), c.getValue());
			Logger.debug("PrepareBodyParser", "remote url: " + c.getKey() + " = "
					+ c.getValue());
		}
	}

	public static void collectManifestUrls(UploadResponse ur, Map<Integer, String> manifest) {
		Preconditions.check(ur != null);
		if (ur.remoteUrls == null) return;

		for (Map.Entry<Integer, String> c : ur.remoteUrls.entrySet()) {
			manifest.put(c.getKey(), c.getValue());
			Logger.debug("PrepareBodyParser", "remote url: " + c.getKey() + " = "
					+ c.getValue());
		}
	}
}
