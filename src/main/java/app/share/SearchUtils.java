/*
 * Static helpers over file-message lookups: loadContacts fetches messages matched by name,
 * groupByTarget collects type 1 messages under their sessions, and filterByKeyword keeps messages
 * whose folder or file name contains the keyword. Both filters drop messages whose session
 * SessionManager cannot find.
 */
package app.share;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SearchUtils {

    public static List<ChatMessage> loadContacts(String keyword) {
        return FileRecordManager.getInstance()
                .findByName(keyword);
    }

    public static Map<Session, List<ChatMessage>> groupByTarget(String keyword, List<ChatMessage> origins) {
        // Keys rely on Session's equals and hashCode, so one session found twice must compare
        // equal to merge.
        Map<Session, List<ChatMessage>> map = new LinkedHashMap<>();
        // Map order follows each session's first kept message: for A in s1, B of type 6 in s2 and
        // C in s1, the result is s1 mapped to [A, C] only.
        for (ChatMessage message : origins) {
            Long sessionId = message.getSessionId();
            Session session = SessionManager.getInstance().getSession(sessionId);
            if (session == null || message.getType() != 1)
                continue;
            List<ChatMessage> messages = map.get(session);
            messages = messages == null ? new ArrayList<ChatMessage>() : messages;
            messages.add(message);
            map.put(session, messages);
        }
        return map;
    }

    public static List<ChatMessage> filterByKeyword(String keyword, List<ChatMessage> origins) {
        List<ChatMessage> messages = new LinkedList<>();
        for (ChatMessage message : origins) {
            Long sessionId = message.getSessionId();
            Session session = SessionManager.getInstance().getSession(sessionId);
            if (session == null)
                continue;
            if (message.getType() == 6) {
                if(message.getFolderInfo() == null)
                    continue;
                // Matching is a case-insensitive substring test in the default locale, so keyword
                // "Rep" matches title "Q3 report.pdf". Type 6 matches on folder name, others on
                // file title, and messages lacking that info are skipped.
                if (message.getFolderInfo().getName().toLowerCase().contains(keyword.toLowerCase())) {
                    messages.add(message);
                }
            } else {
                if(message.getFileInfo() == null)
                    continue;
                if (message.getFileInfo().getTitle().toLowerCase().contains(keyword.toLowerCase())) {
                    messages.add(message);
                }
            }
        }
        return messages;
    }
}
