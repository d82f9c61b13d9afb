/*
 * Holds one row of search results of any kind. type tells what the row is and which payload field
 * is set; each create overload fills keyword and type plus one payload or a pair, and leaves every
 * other field null. The private constructor means rows come only from these factories, so readers
 * such as the binders pick the field to read from type.
 */
package app.share;

import java.util.List;

public class SearchResult2 {
    /**
     * Codes run 0 to 14, one per constant, and serve as list view types through getCode; a new
     * constant with no case in SearchAdapter.getViewType falls to its default and is drawn as a
     * category title.
     */
    public enum SearchResultType {
        CATEGORY_TITLE(0), USER(1), USER_MORE(2), PRIVATE_GROUP(3), PRIVATE_GROUP_MORE(4), CHAT_HISTORY(5),
        CHAT_HISTORY_MORE(6), DOCUMENT(7), DOCUMENT_OFFLINE_FIL(8), DOCUMENT_MORE(9), SEARCH_CLOUD(10),
        NUMBER(11), SPLIT_SPACE(12), ADDRESS_BOOK_USR(13), ADDRESS_BOOK_USER_MORE(14);

        private final int code;

        SearchResultType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public String keyword;
    public SearchResultType type;

    public GroupInfo group;
    public UserProfile contact;
    public AddressBookEntry userInfo;
    public Session target;
    public MediaItem2 file;
    public ChatMessage message;
    public List<ChatMessage> messages;
    public String title;

    private SearchResult2() {
    }

    /**
     * A bare null as the third argument does not compile, since several overloads take a reference
     * there; it needs a cast.
     */
    public static SearchResult2 create(String keyword, SearchResultType type, String title) {
        SearchResult2 result = new SearchResult2();
        result.keyword = keyword;
        result.type = type;
        result.title = title;
        return result;
    }

    public static SearchResult2 create(String keyword, SearchResultType type, UserProfile contact) {
        SearchResult2 result = new SearchResult2();
        result.keyword = keyword;
        result.type = type;
        result.contact = contact;
        return result;
    }

    public static SearchResult2 create(String keyword, SearchResultType type, AddressBookEntry contact) {
        SearchResult2 result = new SearchResult2();
        result.keyword = keyword;
        result.type = type;
        result.userInfo = contact;
        return result;
    }

    /**
     * Builds the chat-history title row: contact names the person and target the session.
     */
    public static SearchResult2 create(String keyword, SearchResultType type, UserProfile contact, Session target) {
        SearchResult2 result = new SearchResult2();
        result.keyword = keyword;
        result.type = type;
        result.contact = contact;
        result.target = target;
        return result;
    }

    public static SearchResult2 create(String keyword, SearchResultType type, GroupInfo group) {
        SearchResult2 result = new SearchResult2();
        result.keyword = keyword;
        result.type = type;
        result.group = group;
        return result;
    }

    /**
     * Puts a session and its messages in one row; ChatHistorySearchFragment later reads target and
     * messages from such an object.
     */
    public static SearchResult2 create(String keyword, SearchResultType type, Session target, List<ChatMessage> messages) {
        SearchResult2 result = new SearchResult2();
        result.keyword = keyword;
        result.type = type;
        result.target = target;
        result.messages = messages;
        return result;
    }

    /**
     * Same two kinds of payload as the Session-and-List overload but in the other order; this one
     * sets a single message and its session, as chat-history rows use.
     */
    public static SearchResult2 create(String keyword, SearchResultType type, ChatMessage message, Session target) {
        SearchResult2 result = new SearchResult2();
        result.keyword = keyword;
        result.type = type;
        result.message = message;
        result.target = target;
        return result;
    }

    public static SearchResult2 create(String keyword, SearchResultType type, ChatMessage message) {
        SearchResult2 result = new SearchResult2();
        result.keyword = keyword;
        result.type = type;
        result.message = message;
        return result;
    }

    public static SearchResult2 create(String keyword, SearchResultType type, MediaItem2 file) {
        SearchResult2 result = new SearchResult2();
        result.keyword = keyword;
        result.type = type;
        result.file = file;
        return result;
    }

    public static SearchResult2 create(String keyword, SearchResultType type) {
        SearchResult2 result = new SearchResult2();
        result.keyword = keyword;
        result.type = type;
        return result;
    }
}
