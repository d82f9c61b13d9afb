/*
 * Saves Post upload sessions in the "post" table so that rows not yet at SUCCEED can be reloaded.
 * insertSession stores the generated row id in the Post under "_id", and deleteSession and
 * updateSession then use that id, while getSession looks rows up by post_id. getSessions returns
 * every row whose status is not SUCCEED. On load, readSession maps some stored states to other
 * states. Errors are logged and yield -1, null or an empty list.
 */
package app.share;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SessionDBHelper {
	private static final String postIdWhereClause = StringFormatter.format("%s = ?", "post_id");
	private static final String idWhereClause = StringFormatter.format("%s = ?", "_id");
	private String tableName = "post";
	private SQLiteOpenHelper openHelper;
	public SessionDBHelper (SQLiteOpenHelper openHelper){
		this.openHelper = openHelper;
	}
	
	public List<Post> getSessions() {
		List<Post> sessions = new ArrayList<Post>();
		Cursor c = null;
		try {
			// status holds the enum ordinal, so the filter compares against SUCCEED's ordinal as
			// text; reordering Post.State would change what is stored and matched.
			String selection = StringFormatter.format("%s != ?", "status");
			String[] selectionArgs = new String[]{
					String.valueOf(Post.State.SUCCEED.ordinal()) };
			c = openHelper.getReadableDatabase().query(tableName, null, selection,
					selectionArgs, null, null, null);
			if (c != null && c.moveToFirst()) {
				do {
					Post session = readSession(c);
					sessions.add(session);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			Logger.error("DB.SessionDBHelper", "getSessions error, " + e);
		} finally {
			StringUtils.closeQuietly(c);
		}
		return sessions;
	}
	
	/**
	 * 插入Session
	 */
	public long insertSession(Post session){
		ContentValues cv = buildValues(session);
		try {
			long id = openHelper.getWritableDatabase().insert(tableName, null, cv);
			// Records the generated row id in the Post. deleteSession and updateSession read it
			// back, so they need a Post that came from insertSession or readSession; a failed
			// insert returning -1 stores -1 here too.
			session.putLong("_id", id);
			return id;
		} catch (SQLiteException e) {
			e.printStackTrace();
			Logger.error("DB.SessionDBHelper", "insert Session error, " + e);
		}
		return -1;
		
	}
	
	/**
	 * 删除Session
	 */
	public void deleteSession(Post session){
			try {
				// A Post with no stored _id defaults to 0, so the delete matches only a row whose
				// _id is 0.
				String[] whereArgs = new String[]{String.valueOf(session.getLong("_id",  0L))};
				openHelper.getReadableDatabase().delete(tableName, idWhereClause, whereArgs);
			} catch (Exception e) {
				Logger.error("DB.SessionDBHelper", "delete Session error, " + e);
			} finally {
				StringUtils.closeQuietly((Cursor) null);
			}
	}
	
	public void updateSession(Post session) {
		// Same 0 default for _id as in deleteSession; every column from buildValues is rewritten
		// on the matched row.
		String[] whereArgs = new String[] { String.valueOf(session.getLong("_id", 0L)) };
		ContentValues cv = buildValues(session);
		try {
			openHelper.getWritableDatabase().update(tableName, cv, idWhereClause,
					whereArgs);
		} catch (SQLiteException e) {
			Logger.error("DB.SessionDBHelper", "update Session error, " + e);
		}
	}
	
	public Post getSession(long postId){
		   Cursor c = null;
		   String[] whereArgs = new String[]{String.valueOf(postId)};
		   try {
				// Matches post_id rather than the row _id; when several rows share a post_id, only
				// the first one returned is used.
				c = openHelper.getReadableDatabase().query(tableName, null, postIdWhereClause, whereArgs, null, null, null);
				if (c != null && c.moveToFirst()) {
					return readSession(c);
				}
			} catch (Exception e) {
				Logger.error("DB.SessionDBHelper", "query Session error, " + e);
			} finally {
				StringUtils.closeQuietly(c);
			}
		   return null;
	}

	private ContentValues buildValues(Post session) {
		ContentValues cv = new ContentValues();
		cv.put("post_id", session.postId);
		// getMessage() is used without a null check, so every Post saved here must carry a
		// message.
		cv.put("msg_id", session.getMessage().getMessageId());
		
		if(session.originalPost != null){
			// org_post_id is written only when an original post exists; readSession treats a value
			// above 0 as marking one.
			cv.put("org_post_id", session.originalPost.postId);
		}
		cv.put("status", session.state.ordinal());
		cv.put("desp", session.description);
		cv.put("send_time", session.createTime);
		// For messages of type 4 that have an upload task, the task's path is stored as
		// change_cover, and readSession rebuilds a photo item from it.
		if(session.getMessage().getType() == 4&&
				session.getMessage().getFileInfo().getUploadTask() !=null){
			cv.put("change_cover", session.getMessage()
					.getFileInfo().getUploadTask().getPath());
		}
		return cv;
	}
	
	private Post readSession(Cursor c) {
		Post session = new Post();
		session.putLong("_id", c.getLong(c.getColumnIndex("_id")));
		session.postId =  c.getLong(c.getColumnIndex("post_id"));
		ChatMessage message = new ChatMessage();
		message.setMessageId(c.getLong(c.getColumnIndex("msg_id")));
		// A null or empty change_cover leaves the rebuilt message without file info.
		String changeCover = c.getString(c.getColumnIndex("change_cover"));
		if(!TextUtils.isEmpty(changeCover)){
			FileEntry fileInfo =new FileEntry ();
			fileInfo.setUploadTask(FileInfoFactory.createPhotoItem(changeCover));
			message.setFileInfo(fileInfo);
		}
		long orgpostId = c.getLong(c.getColumnIndex("org_post_id"));
		// With a positive org_post_id, the message goes onto a new original Post holding that id,
		// and no message is set on the session itself.
		if(orgpostId > 0){
			Post original = new Post();
			original.postId = orgpostId;
			original.setMessage(message);
			session.originalPost = original;
		}else{
			session.setMessage(message);
		}
		session.description = c.getString(c.getColumnIndex("desp"));
		session.createTime = c.getLong(c.getColumnIndex("send_time"));
		
		int num = c.getInt(c.getColumnIndex("status"));
		// The ordinal is mapped back through values(); a stored number outside the enum's range
		// throws, and the exception reaches the catch block in getSessions or getSession.
		Post.State state = Post.State.values()[num];
		/**
		 * 状态容错
		 */
		if(state == Post.State.CREATED){
			session.state = Post.State.PREPARE_MD5_FAILED;
		}else if(state == Post.State.PREPARE_MD5_SUCCESS){
			session.state = Post.State.PREPARE_COVER_FAILED;
		}else if(state == Post.State.PREPARE_COVER_SUCCESS){
			session.state = Post.State.PREPARE_ID_FAILED;
		}else if(state == Post.State.PREPARE_ID_SUCCESS){
			session.state = Post.State.TRANS_START;
		}else if(state == Post.State.PREPARE_ID_SUCCESS){
			session.state = Post.State.TRANS_START;
		}else{
			session.state = state;
		}
		
		return session;
	}
}
