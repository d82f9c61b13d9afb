/*
 * Adapter with Integer footer data. It uses a LoadingFooterHolder as its load-more holder through
 * createFooterHolder, which subclasses can override, and returns null from createHeaderHolder.
 */
package app.share;

import android.view.ViewGroup;

/**
 * 支持加载更多
 *
 */
public abstract class LoadMoreAdapter<T> extends HeaderFooterAdapter<T, Integer> {

    @Override
    public app.share.ItemViewHolder createLoadMoreHolder(ViewGroup parent, int viewType) {
        return createFooterHolder(parent, viewType);
    }

    public FooterHolder createFooterHolder(ViewGroup parent, int viewType) {
        return new LoadingFooterHolder(parent);
    }

    @Override
    public app.share.ItemViewHolder createHeaderHolder(ViewGroup parent, int viewType) {
        return null;
    }
}
