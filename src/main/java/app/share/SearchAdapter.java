/*
 * Joins the item binders of the global search screen into one list adapter: getViewType maps each
 * SearchResult2 type to a view-type code, and the registered binder reporting that code builds and
 * fills the row. The constructor starts with no data.
 */
package app.share;

import app.share.SearchResult2.SearchResultType;
import com.bumptech.glide.RequestManager;

public class SearchAdapter extends BaseRecyclerAdapter<SearchResult2, BaseViewHolder> {

    private RequestManager imageLoader;

    public SearchAdapter(RequestManager imageLoader) {
        super(null);
        this.imageLoader = imageLoader;
        // imageLoader is assigned before initialize(); registerBinders passes it to the user,
        // private-group, chat-history and address-book binders.
        initialize();
    }

    @Override
    protected int getViewType(SearchResult2 item) {
        // Several types share a code and so a binder: PRIVATE_GROUP_MORE and every *_MORE type
        // return USER_MORE's code 2, and SEARCH_CLOUD and any unlisted type return
        // CATEGORY_TITLE's code 0. Among the binders registered below, LocalHeaderAdapter reports
        // 0, DocumentAdapter 7 and OfflineFileAdapter 8.
        switch (item.type) {
            case USER:
                return SearchResultType.USER.getCode();
            case ADDRESS_BOOK_USR:
                return SearchResultType.ADDRESS_BOOK_USR.getCode();
            case PRIVATE_GROUP:
                return SearchResultType.PRIVATE_GROUP.getCode();
            case PRIVATE_GROUP_MORE:
                return SearchResultType.USER_MORE.getCode();
            case DOCUMENT_OFFLINE_FIL:
                return SearchResultType.DOCUMENT_OFFLINE_FIL.getCode();
            case NUMBER:
                return SearchResultType.NUMBER.getCode();
            case SEARCH_CLOUD:
                return SearchResultType.CATEGORY_TITLE.getCode();
            case CHAT_HISTORY:
                return SearchResultType.CHAT_HISTORY.getCode();
            case DOCUMENT:
                return SearchResultType.DOCUMENT.getCode();
            case USER_MORE:
            case CHAT_HISTORY_MORE:
            case DOCUMENT_MORE:
            case ADDRESS_BOOK_USER_MORE:
                return SearchResultType.USER_MORE.getCode();
            case CATEGORY_TITLE:
                return SearchResultType.CATEGORY_TITLE.getCode();
            case SPLIT_SPACE:
                return SearchResultType.SPLIT_SPACE.getCode();
            default:
                return SearchResultType.CATEGORY_TITLE.getCode();
        }
    }

    @Override
    public void registerBinders() {
        registerBinder(new LocalHeaderAdapter());
        registerBinder(new SearchUserAdapter(imageLoader));
        registerBinder(new SearchPrivateGroupAdapter(imageLoader));
        registerBinder(new SearchSpaceDividerAdapter());
        registerBinder(new SearchChatHistoryAdapter(imageLoader));
        registerBinder(new SearchLocalMoreAdapter());
        registerBinder(new DocumentAdapter());
        registerBinder(new OfflineFileAdapter());
        registerBinder(new SearchGlobalAdapter());
        registerBinder(new UserResultAdapter.AddressBookItem(imageLoader));
    }
}
