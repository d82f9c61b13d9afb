/*
 * Keeps the single PageRouter in AppContext's service registry under "page_open_key"; getRouter
 * casts it back.
 */
package app.share;

public class PageRouterHolder {
    public static PageRouter getRouter() {
        return (PageRouter) AppContext.getService("page_open_key");
    }

    public static void setRouter(PageRouter router) {
        AppContext.putService("page_open_key", router);
    }
}
