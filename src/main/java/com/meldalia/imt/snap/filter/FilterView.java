package com.meldalia.imt.snap.filter;

import android.content.Context;
import android.util.AttributeSet;

import app.share.BottomPanelView;
import app.share.FilterAdapter;
import app.share.FilterCatalog;

/**
 * Bottom panel listing the camera filters, one item per FilterCatalog type. The chosen type goes
 * to the listener set with setChangeListener.
 */
public class FilterView extends BottomPanelView {

	public FilterView(Context context) {
		super(context);
	}

	public FilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FilterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Runs from the base constructor, before this class's fields are initialised.
	 */
	@Override
	protected void setupContent() {
		adapter = new FilterAdapter(FilterCatalog.getFilterTypes());
		recyclerView.setAdapter(adapter);
	}

	public void setChangeListener(FilterAdapter.OnFilterSelectedListener listener) {
		((FilterAdapter) adapter).setOnFilterSelectedListener(listener);
	}

	/**
	 * True from show() until the next hide().
	 */
	public boolean isShowing() {
		return shown;
	}

	@Override
	public void show() {
		shown = true;
		super.show();
	}

	@Override
	public void hide() {
		shown = false;
		super.hide();
	}
}
