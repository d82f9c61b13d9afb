/*
 * Keeps one text draft per chat session in memory, mirrored in the "Drafts" SharedPreferences file
 * as hex-encoded SessionInfo bytes keyed by session id. The constructor reloads every stored entry
 * into the shared sparse array, silently skipping entries that fail to decode. saveDraft updates
 * both copies, and empty text deletes both. After clearAll or releaseInstance the prefs field is
 * null until a new instance is constructed, so callers should go back through getInstance.
 */
package app.share;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.LongSparseArray;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DraftManager {
    private static final Pattern numberPattern = Pattern.compile("[\\-0-9]+");
    private static final char[] hexChars = "0123456789ABCDEF".toCharArray();

    private static SharedPreferences draftPrefs;
    /**
     * Static and shared by all instances; the constructor adds stored entries to it without
     * clearing it first.
     */
    private static LongSparseArray<SessionInfo> drafts = new LongSparseArray<>();
    private static DraftManager instance = null;

    public static synchronized DraftManager getInstance() {
        if (instance == null) {
            instance = new DraftManager();
        }
        return instance;
    }

    /**
     * Keys without digits map to session 0 through parseSessionId, so such entries collide on that
     * slot.
     */
    public DraftManager() {
        draftPrefs = AppContext.get().getSharedPreferences("Drafts", android.content.Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : draftPrefs.getAll().entrySet()) {
            try {
                long sessionId = parseSessionId(entry.getKey());
                byte[] data = hexToBytes((String) entry.getValue());
                BinaryBuffer stream = new BinaryBuffer(data);
                SessionInfo draft = SessionInfo.fromStream(stream);
                stream.close();
                drafts.put(sessionId, draft);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Null or empty content removes the session's draft from memory and prefs and returns null.
     * Otherwise the in-memory draft is replaced even if the prefs write throws, since that
     * exception is swallowed.
     */
    public SessionInfo saveDraft(long sessionId, String content, List<MentionUser> drafMentionUsers) {
        Logger.d("DraftManager", "sessionId: " + sessionId + "; content : " + content);
        if (TextUtils.isEmpty(content)) {
            SessionInfo draft = drafts.get(sessionId);
            if (null != draft) {
                drafts.remove(sessionId);
                draftPrefs.edit().remove(sessionId + "").commit();
            }
            return null;
        }

        SessionInfo draft = new SessionInfo(sessionId, content, System.currentTimeMillis(), drafMentionUsers);
        drafts.put(sessionId, draft);
        try {
            SharedPreferences.Editor editor = draftPrefs.edit();
            BinaryBuffer stream = new BinaryBuffer();
            draft.writeFields(stream);
            // The key is the decimal session id, which parseSessionId reads back from its first
            // run of digits and minus signs.
            editor.putString(sessionId + "", bytesToHex(stream.toByteArray()));
            stream.close();
            editor.commit();
        } catch (Exception ignore) {
        }

        return draft;
    }

    public SessionInfo getDraft(long sessionId) {
        return drafts.get(sessionId);
    }

    public void clearAll() {
        drafts.clear();
        draftPrefs.edit().clear().commit();
        // draftPrefs stays null from here until the constructor runs again.
        draftPrefs = null;
    }

    public static synchronized void releaseInstance() {
        if (instance == null) {
            return;
        }

        instance.clearAll();
        instance = null;
    }


    /**
     * Parses the first run of digits and '-' characters: "-42" gives -42, and "abc" gives 0. A run
     * such as "1-2" makes parseLong throw, which is logged and also yields 0.
     */
    private static Long parseSessionId(String name) {
        if (name == null) {
            return 0L;
        }

        Long ret = 0L;

        try {
            Matcher matcher = numberPattern.matcher(name);
            if (matcher.find()) {
                ret = Long.parseLong(matcher.group(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Each byte becomes two uppercase hex characters, high nibble first: 0xff gives "FF", 10 gives
     * "0A". Null input gives an empty string.
     */
    private static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }

        char[] buffer = new char[bytes.length * 2];

        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xff;
            buffer[i * 2] = hexChars[v >>> 4];
            buffer[i * 2 + 1] = hexChars[v & 0xf];
        }
        return new String(buffer);
    }

    /**
     * Inverse of bytesToHex. An odd-length string makes charAt throw on the last pair, which the
     * constructor's catch turns into a skipped entry.
     */
    private static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        }

        int len = hex.length();
        byte[] data = new byte[len / 2];

        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) +
                    Character.digit(hex.charAt(i + 1), 16));
        }

        return data;
    }
}
