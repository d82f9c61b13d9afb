/*
 * Lists the available filter types, only NONE, and maps a type to a Filter and a label string.
 */
package app.share;

import com.blizchat.R;

public class FilterCatalog {
	public enum FilterType {
		NONE,
	}

	private static FilterType[]	filterTypes	= { 
			FilterType.NONE,
			};

	public static FilterType[] getFilterTypes() {
		return filterTypes;
	}

	/**
	 * Every type, NONE included, falls through to return null, so no Filter object is created.
	 */
	public static Filter createFilter(FilterCatalog.FilterType type) {
		switch (type) {
		case NONE:
		}
		return null;
	}

	/**
	 * Returns the label resource id of the given type.
	 */
	public static int getLabelRes(FilterCatalog.FilterType type) {
		switch (type) {
		case NONE:
			return R.string.common_content_origin;
		default:
			return R.string.common_content_origin;
		}
	}
}
