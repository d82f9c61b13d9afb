package com.meldalia.imt.snap.filter;

import android.content.Context;
import android.util.AttributeSet;

import app.share.BottomPanelView;
import app.share.ThemeAdapter;
import app.share.ThemeCatalog;

/**
 * Bottom panel listing the camera themes, one item per ThemeCatalog type.
 */
public class ThemeView extends BottomPanelView {

	public ThemeView(Context context) {
		super(context);
	}

	public ThemeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ThemeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Runs from the base constructor, before this class's fields are initialised.
	 */
	@Override
	protected void setupContent() {
		adapter = new ThemeAdapter(ThemeCatalog.getThemeTypes());
		recyclerView.setAdapter(adapter);
	}
}
