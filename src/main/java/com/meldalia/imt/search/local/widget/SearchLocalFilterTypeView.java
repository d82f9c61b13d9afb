/*
 * Holds three filter buttons for local search. A tap on one marks a filter as selected, runs
 * showPanel and passes that button's fixed integer to the listener. resetFilter clears the
 * selection, runs hidePanel and passes 62 to the listener. setSelectedFilter changes the flag read
 * by isFilterSelected without calling the listener or either panel method.
 */
package com.meldalia.imt.search.local.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import app.share.ViewAnimations;

import com.blizchat.R;

public class SearchLocalFilterTypeView extends FrameLayout {
    private boolean filterSelected;
    private SearchFilterTypeClickListener listener;

    public SearchLocalFilterTypeView(Context context) {
        this(context, null);
    }

    public SearchLocalFilterTypeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchLocalFilterTypeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.search_local_filter_type_view, this);

        // Each button passes its own constant, which the listener receives unchanged.
        findViewById(R.id.history).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(8);
            }
        });

        findViewById(R.id.group_chat).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(4);
            }
        });
        findViewById(R.id.file).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(16);
            }
        });
    }

    public void setSearchFilterTypeClickListener(SearchFilterTypeClickListener listener){
        this.listener = listener;
    }

    public boolean isFilterSelected() {
        return filterSelected;
    }

    public void setSelectedFilter(boolean filter){
        filterSelected = filter;
    }

    /**
     * Unlike setSelectedFilter(false), this also runs hidePanel and notifies the listener.
     */
    public void resetFilter() {
        filterSelected = false;
        hidePanel();
        if (listener != null){
            listener.onFilterTypeClick(62);
        }
    }

    /**
     * The flag is set before the listener runs, so isFilterSelected already returns true inside
     * the callback.
     */
    private void applyFilter(int filter) {
        filterSelected = true;
        showPanel();
        if (listener != null) {
           listener.onFilterTypeClick(filter);
        }
    }

    public void showPanel() {
        ViewAnimations.fadeOut(this, null);
    }

    public void hidePanel() {
        ViewAnimations.fadeIn(this, null);
    }

    /**
     * Receives the chosen filter value; with no listener set, taps only update the flag and run
     * the panel method.
     */
    public interface SearchFilterTypeClickListener {
        void onFilterTypeClick(int filter);
    }
}
