package app.share;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chat sessions of the signed-in user, kept in memory and in the "sessions" table through
 * SessionDbHelper. One-to-one sessions with users who are not contacts are hidden: they are
 * shown together under one stranger session, whose id is getSelfId(). Listeners hear every
 * change; refresh listeners hear only the changes of the hidden sessions.
 */
public final class SessionManager {

    /**
     * Id of the stranger session that stands for all hidden sessions; Session.isInvalid reads it.
     */
    private static final long STRANGER_SESSION_ID = -2L;

    /**
     * Flag bits of Session: 4 marks a draft, 0x80 a muted session (Session.isArchived).
     */
    private static final int FLAG_DRAFT = 4;
    /**
     * Set by Session's constructor; a session the user has clears it (Session.isEnabled), so
     * that marking all read (SessionDbHelper.setMsgsRead) reaches it.
     */
    private static final int FLAG_DISABLED = 1;
    private static final int FLAG_MUTED = 0x80;

    private static SessionManager instance;

    private final Map<Long, Session> sessions = new LinkedHashMap<>();
    private final List<SessionListener> listeners = new CopyOnWriteArrayList<>();
    private final List<SessionListener> refreshListeners = new CopyOnWriteArrayList<>();
    private final List<SessionIdListener> idListeners = new CopyOnWriteArrayList<>();
    private SessionDbHelper dbHelper;
    private boolean loaded;
    /**
     * The session whose chat is on screen (-1 for none): its messages are read as they come.
     */
    private volatile long shownSessionId = -1;

    public interface SessionListener {
        enum ChangeType {INSERT, UPDATE, DELETE, REFRESH}

        /**
         * A null session with REFRESH means that the whole list changed.
         */
        void onChange(ChangeType type, Session session);
    }

    public interface SessionIdListener {
        enum RefreshType {ID_CHANGED}

        /**
         * The session that had the id sid now stands as session.
         */
        void onIdEvent(RefreshType type, long sid, Session session);
    }

    private static final Comparator<Session> BY_LAST_MESSAGE = new Comparator<Session>() {
        @Override
        public int compare(Session a, Session b) {
            return Long.compare(b.lastMsgTime, a.lastMsgTime);
        }
    };

    private SessionManager() {
    }

    /**
     * A folder under the app's storage root (AppState) where received files of one kind are kept.
     */
    public static final class Folder {
        private final String name;

        private Folder(String name) {
            this.name = name;
        }

        /**
         * The folder's path, created when missing.
         */
        public String getRootPath() {
            File dir = new File(AppState.getInstance().getStoragePath(), name);
            dir.mkdirs();
            return dir.getAbsolutePath();
        }
    }

    /**
     * Files of any other kind.
     */
    public static Folder getDefaultSession() {
        return new Folder("files");
    }

    /**
     * Photos (message type 2).
     */
    public static Folder getSessionTwo() {
        return new Folder("photos");
    }

    /**
     * Music (message type 3).
     */
    public static Folder getSessionThree() {
        return new Folder("music");
    }

    /**
     * Videos (message type 4).
     */
    public static Folder getSessionFour() {
        return new Folder("videos");
    }

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public void addListener(SessionListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SessionListener listener) {
        listeners.remove(listener);
    }

    public void addRefreshListener(SessionListener listener) {
        if (listener != null && !refreshListeners.contains(listener)) {
            refreshListeners.add(listener);
        }
    }

    public void removeRefreshListener(SessionListener listener) {
        refreshListeners.remove(listener);
    }

    public void addIdListener(SessionIdListener listener) {
        if (listener != null && !idListeners.contains(listener)) {
            idListeners.add(listener);
        }
    }

    public void removeIdListener(SessionIdListener listener) {
        idListeners.remove(listener);
    }

    public long getSelfId() {
        return STRANGER_SESSION_ID;
    }

    public synchronized boolean hasSession(long sessionId) {
        ensureLoaded();
        return sessions.containsKey(sessionId);
    }

    /**
     * The session with this id, the stranger session for getSelfId(), or null.
     */
    public synchronized Session getSession(long sessionId) {
        ensureLoaded();
        if (sessionId == STRANGER_SESSION_ID) {
            return buildStrangerSession();
        }
        return sessions.get(sessionId);
    }

    /**
     * The sessions of the main list, newest first: every visible session and, when there are
     * hidden ones, the stranger session.
     */
    public synchronized List<Session> getSessions() {
        ensureLoaded();
        List<Session> result = new ArrayList<>();
        for (Session s : sessions.values()) {
            if (!s.hidden) {
                result.add(s);
            }
        }
        Session stranger = buildStrangerSession();
        if (stranger != null) {
            result.add(stranger);
        }
        Collections.sort(result, BY_LAST_MESSAGE);
        return result;
    }

    /**
     * Every real session, hidden or not, newest first; the stranger session is left out.
     */
    public synchronized List<Session> getSessionsExcludingSelf() {
        ensureLoaded();
        List<Session> result = new ArrayList<>(sessions.values());
        Collections.sort(result, BY_LAST_MESSAGE);
        return result;
    }

    /**
     * The hidden sessions, newest first.
     */
    public synchronized List<Session> getSortedSessions() {
        ensureLoaded();
        List<Session> result = new ArrayList<>();
        for (Session s : sessions.values()) {
            if (s.hidden) {
                result.add(s);
            }
        }
        Collections.sort(result, BY_LAST_MESSAGE);
        return result;
    }

    public synchronized int getUnreadTotal() {
        ensureLoaded();
        int total = 0;
        for (Session s : sessions.values()) {
            total += s.unreadCount;
        }
        return total;
    }

    public synchronized boolean isMuted(long sessionId) {
        ensureLoaded();
        Session s = sessions.get(sessionId);
        return s != null && s.isArchived();
    }

    /**
     * Mutes (true) or unmutes the session.
     */
    public void setSessionFlag(long sessionId, boolean muted) {
        Session s;
        synchronized (this) {
            ensureLoaded();
            s = sessions.get(sessionId);
            if (s == null) {
                return;
            }
            s.setFlag(muted, FLAG_MUTED);
            db().updateSession(s);
        }
        notifyChange(SessionListener.ChangeType.REFRESH, s);
    }

    /**
     * Adds a session with no message yet; a one-to-one session with a user who is not a friend is
     * hidden.
     */
    public void addLocalSession(long sessionId, int sessionType, boolean isFriend) {
        Session s;
        synchronized (this) {
            ensureLoaded();
            if (sessions.containsKey(sessionId)) {
                return;
            }
            s = new Session();
            s.setFlag(false, FLAG_DISABLED);
            s.sessionId = sessionId;
            s.sessionType = sessionType;
            s.lastMsgTime = System.currentTimeMillis();
            s.hidden = sessionType == 0 && !isFriend;
            sessions.put(sessionId, s);
            db().insertSession(s);
        }
        notifyChange(SessionListener.ChangeType.INSERT, s);
    }

    public void insertSession(UserProfile user) {
        addLocalSession(user.uuid, 0, user.isMyFriend());
    }

    /**
     * Adds the session of a group the user is in.
     */
    public void onSessionUpdate(GroupInfo group) {
        addLocalSession(group.groupId, 1, true);
    }

    public void onGroupAdded(GroupInfo group) {
        addLocalSession(group.groupId, 1, true);
    }

    public void onGroupUpdated(long groupId) {
        refreshSession(groupId);
    }

    public void onGroupRemoved(long groupId) {
        deleteSession(groupId);
    }

    /**
     * The user became a contact: their session leaves the stranger list.
     */
    public void hideSession(UserProfile user) {
        setHidden(user.uuid, false);
    }

    /**
     * The user is no longer a contact: their session moves to the stranger list.
     */
    public void showSession(UserProfile user) {
        setHidden(user.uuid, true);
    }

    /**
     * A contact was added (false) or removed (true).
     */
    public void onUserChanged(UserProfile user, boolean removed) {
        setHidden(user.uuid, removed);
    }

    private void setHidden(long sessionId, boolean hidden) {
        Session s;
        synchronized (this) {
            ensureLoaded();
            s = sessions.get(sessionId);
            if (s == null || s.sessionType != 0 || s.hidden == hidden) {
                return;
            }
            s.hidden = hidden;
        }
        // UPDATE takes the session out of the list it was in; REFRESH places it in the other.
        notifyChange(SessionListener.ChangeType.UPDATE, s);
        notifyChange(SessionListener.ChangeType.REFRESH, null);
    }

    /**
     * The session of a user who had the temporary id oldId now belongs to user.
     */
    public void updateSession(long oldId, UserProfile user) {
        Session s;
        synchronized (this) {
            ensureLoaded();
            Session old = sessions.remove(oldId);
            if (old == null) {
                return;
            }
            db().deleteSession(oldId);
            s = sessions.get(user.uuid);
            if (s == null) {
                s = old.copy();
                s.sessionId = user.uuid;
                s.hidden = !user.isMyFriend();
                sessions.put(s.sessionId, s);
                db().insertSession(s);
            }
        }
        for (SessionIdListener l : idListeners) {
            l.onIdEvent(SessionIdListener.RefreshType.ID_CHANGED, oldId, s);
        }
        notifyChange(SessionListener.ChangeType.REFRESH, null);
    }

    /**
     * Makes the message the session's last one unless that one is later, creating the session
     * when there is none. An unread message from someone else adds one to the unread count.
     */
    public void onMessageAdded(ChatMessage message) {
        Session s;
        boolean inserted = false;
        synchronized (this) {
            ensureLoaded();
            long sessionId = message.getSessionId();
            s = sessions.get(sessionId);
            if (s == null) {
                s = new Session();
                s.setFlag(false, FLAG_DISABLED);
                s.sessionId = sessionId;
                s.sessionType = message.getSessionType();
                s.hidden = s.sessionType == 0 && !isContact(sessionId);
                sessions.put(sessionId, s);
                inserted = true;
            }
            // a message added twice (its sender's add and the receive chain's) counts once
            boolean again = message.equals(s.getTask());
            // one added after a later one (a new group's notice, held while its group loads) stays behind it
            if (s.getTask() == null || message.getSendTime() >= s.getTask().getSendTime()) {
                s.setTask(message);
                s.lastMsgTime = message.getSendTime();
            }
            if (!again) {
                s.totalCount++;
            }
            if (!again && message.getReadStatus() == 0 && sessionId != shownSessionId
                    && message.getSenderId() != AccountManager.getInstance().getUid()) {
                s.unreadCount++;
            }
            if (inserted) {
                db().insertSession(s);
            } else {
                db().updateSession(s);
            }
        }
        notifyChange(inserted ? SessionListener.ChangeType.INSERT : SessionListener.ChangeType.REFRESH, s);
    }

    /**
     * The message's record changed (for example it was deleted): its session is shown again.
     */
    public void refreshFromServer(ChatMessage message) {
        refreshSession(message.getSessionId());
    }

    public void refreshSession(long sessionId) {
        Session s;
        synchronized (this) {
            ensureLoaded();
            s = sessions.get(sessionId);
        }
        if (s != null) {
            notifyChange(SessionListener.ChangeType.REFRESH, s);
        }
    }

    /**
     * Deletes the session; the stranger session's id deletes every hidden session it stands for.
     */
    public void deleteSession(long sessionId) {
        Session s;
        synchronized (this) {
            ensureLoaded();
            if (sessionId == STRANGER_SESSION_ID) {
                s = buildStrangerSession();
                for (Session hidden : getSortedSessions()) {
                    sessions.remove(hidden.sessionId);
                    db().deleteSession(hidden.sessionId);
                }
            } else {
                s = sessions.remove(sessionId);
            }
            if (s == null) {
                return;
            }
            db().deleteSession(sessionId);
        }
        notifyChange(SessionListener.ChangeType.DELETE, s);
    }

    public void setShownSession(long sessionId) {
        shownSessionId = sessionId;
    }

    public void clearUnread(Session session) {
        if (session == null) {
            return;
        }
        Session s;
        synchronized (this) {
            ensureLoaded();
            s = sessions.get(session.sessionId);
            if (s == null) {
                return;
            }
            s.unreadCount = 0;
            session.unreadCount = 0;
            db().updateSession(s);
        }
        notifyChange(SessionListener.ChangeType.REFRESH, s);
    }

    /**
     * Marks every session read, except those with flag bit 0 set, as SessionDbHelper.setMsgsRead
     * does in the table.
     */
    public void clearAllUnread() {
        synchronized (this) {
            ensureLoaded();
            for (Session s : sessions.values()) {
                if ((s.flags & FLAG_DISABLED) == 0) {
                    s.unreadCount = 0;
                }
            }
            db().setMsgsRead();
        }
        notifyChange(SessionListener.ChangeType.REFRESH, null);
    }

    /**
     * Marks the hidden sessions read.
     */
    public void flushCounts() {
        synchronized (this) {
            ensureLoaded();
            for (Session s : sessions.values()) {
                if (s.hidden && s.unreadCount != 0) {
                    s.unreadCount = 0;
                    db().updateSession(s);
                }
            }
        }
        notifyChange(SessionListener.ChangeType.REFRESH, null);
    }

    public void clearAll() {
        synchronized (this) {
            ensureLoaded();
            sessions.clear();
            db().clearAll();
        }
        notifyChange(SessionListener.ChangeType.REFRESH, null);
    }

    /**
     * Shows the draft as the session's last line.
     */
    public void setDraft(long sessionId, SessionInfo draft) {
        Session s;
        synchronized (this) {
            ensureLoaded();
            s = sessions.get(sessionId);
            if (s == null) {
                return;
            }
            applyDraft(s, draft);
        }
        notifyChange(SessionListener.ChangeType.REFRESH, s);
    }

    /**
     * Reads the session's draft back from DraftManager when its chat closes.
     */
    public void restoreDraftSession(long sessionId) {
        setDraft(sessionId, DraftManager.getInstance().getDraft(sessionId));
    }

    private void applyDraft(Session s, SessionInfo draft) {
        boolean hasDraft = draft != null && draft.name != null && !draft.name.isEmpty();
        s.lastMessage = hasDraft ? draft : null;
        s.setFlag(hasDraft, FLAG_DRAFT);
        if (hasDraft && draft.updateTime > s.lastMsgTime) {
            s.lastMsgTime = draft.updateTime;
        }
    }

    /**
     * Reads the sessions again from the table.
     */
    public void reload() {
        synchronized (this) {
            loaded = false;
            ensureLoaded();
        }
        notifyChange(SessionListener.ChangeType.REFRESH, null);
    }

    /**
     * The account changed: the sessions are read from the new user's table.
     */
    public void refreshAll() {
        synchronized (this) {
            if (dbHelper != null) {
                dbHelper.close();
                dbHelper = null;
            }
            loaded = false;
            ensureLoaded();
        }
        notifyChange(SessionListener.ChangeType.REFRESH, null);
    }

    private SessionDbHelper db() {
        if (dbHelper == null) {
            dbHelper = new SessionDbHelper(MessageDatabase.getInstance(AppContext.get()));
        }
        return dbHelper;
    }

    private void ensureLoaded() {
        if (loaded) {
            return;
        }
        sessions.clear();
        for (Session s : db().getSessions()) {
            s.hidden = s.sessionType == 0 && !isContact(s.sessionId);
            SessionInfo draft = DraftManager.getInstance().getDraft(s.sessionId);
            if (draft != null) {
                applyDraft(s, draft);
            }
            sessions.put(s.sessionId, s);
        }
        loaded = true;
    }

    private static boolean isContact(long uuid) {
        UserProfile user = ChatContactCache.getInstance().getRecord(uuid);
        return user != null && user.isMyFriend();
    }

    /**
     * Sums the hidden sessions into one; null when there is none.
     */
    private Session buildStrangerSession() {
        Session stranger = null;
        for (Session s : sessions.values()) {
            if (!s.hidden) {
                continue;
            }
            if (stranger == null) {
                stranger = new Session();
                stranger.sessionId = STRANGER_SESSION_ID;
                stranger.lastMsgTime = Long.MIN_VALUE;
            }
            stranger.unreadCount += s.unreadCount;
            stranger.totalCount += s.totalCount;
            if (s.lastMsgTime > stranger.lastMsgTime) {
                stranger.lastMsgTime = s.lastMsgTime;
                stranger.setTaskSilently(s.getTask());
            }
        }
        return stranger;
    }

    private void notifyChange(SessionListener.ChangeType type, Session session) {
        for (SessionListener l : listeners) {
            l.onChange(type, session);
        }
        if (session == null || session.hidden) {
            for (SessionListener l : refreshListeners) {
                l.onChange(type, session);
            }
        }
    }
}
