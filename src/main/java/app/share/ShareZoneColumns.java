/*
 * Holds the column names of the my_sharezone table and an enum of share states, each tied to an
 * int code.
 */
package app.share;

import android.util.SparseArray;

public final class ShareZoneColumns {
	public static String[] COLUMNS = new String[] { "_id", "user_id", "item_type", "item_id", "name", "digest",
			"file_path", "file_size", "data1", "data2", "data3", "status", "sharetime", "data4",
			"data5", "media_id", "media_type", "media_tag" };

	public enum ShareStatus {
		SHARED(1), CLOSED(2), REMOVED(3), UNKNOWN(0);

		/**
		 * Filled by the static block after all four constants exist, mapping each code to its
		 * constant, for example 2 to CLOSED.
		 */
		private static SparseArray<ShareStatus> BY_CODE = new SparseArray<ShareStatus>();
		private int code;
		static {
			for (ShareStatus status : ShareStatus.values()) {
				BY_CODE.put(status.code, status);
			}
		}

		ShareStatus(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}
}
