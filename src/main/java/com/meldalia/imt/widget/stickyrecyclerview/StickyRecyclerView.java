package com.meldalia.imt.widget.stickyrecyclerview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A RecyclerView that keeps a section header (the sticky view, laid over the top of the list)
 * stuck while its section scrolls by. On every scroll it asks the provider for the header row of
 * the next section; while that row reaches into the sticky view, the sticky view is pushed up by
 * the overlap, so the next header seems to push the current one away.
 */
public class StickyRecyclerView extends RecyclerView {

    public interface NextGroupViewProvider {
        /**
         * The header row of the section after the one the sticky view shows, or null when it is
         * not laid out (or there is none). The provider also brings the sticky view up to date.
         */
        View getNextGroupView();
    }

    private View stickyView;
    private NextGroupViewProvider nextGroupViewProvider;

    public StickyRecyclerView(Context context) {
        super(context);
    }

    public StickyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setStickyView(View stickyView) {
        this.stickyView = stickyView;
        updateSticky();
    }

    public void setNextGroupViewListener(NextGroupViewProvider provider) {
        this.nextGroupViewProvider = provider;
        updateSticky();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        updateSticky();
    }

    private void updateSticky() {
        // The provider reads the list's layout manager: nothing to update before it is set.
        if (stickyView == null || nextGroupViewProvider == null || getLayoutManager() == null) {
            return;
        }
        View next = nextGroupViewProvider.getNextGroupView();
        int stickyHeight = stickyView.getHeight();
        float offset = 0;
        if (next != null && stickyHeight > 0) {
            // The header row's top in the sticky view's frame: both hang from the list's top.
            int nextTop = next.getTop() + getTop() - stickyView.getTop();
            if (nextTop > 0 && nextTop < stickyHeight) {
                offset = nextTop - stickyHeight;
            }
        }
        stickyView.setTranslationY(offset);
    }
}
