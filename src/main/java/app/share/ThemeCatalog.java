/*
 * Defines seven theme types but exposes only NONE through getThemeTypes. It maps each type to its
 * resources: a ThemeInfo with either a video path or a pair of drawable ids, a label string and a
 * thumbnail drawable.
 */
package app.share;

import com.blizchat.R;

import java.io.File;

public class ThemeCatalog {
	public enum ThemeType {
		NONE, HEART, MALE, FEMALE, BUBBLE, CHRISTMAS, SNOW
	};

	private static ThemeType[]	themeTypes	= { ThemeType.NONE };

	public static ThemeType[] getThemeTypes() {
		return themeTypes;
	}

	/**
	 * Holds either videoPath for video themes or drawableIds for image themes; the other field
	 * stays null, and both are null for NONE.
	 */
	public static class ThemeInfo {
		public String			videoPath;
		public int[]			drawableIds;
	}

	public static ThemeInfo createThemeInfo(ThemeCatalog.ThemeType type) {
		ThemeInfo themeInfo = new ThemeInfo();
		switch (type) {
		case NONE:
			break;
		case HEART:
			// Video themes resolve to files in a theme folder under AppState's storage path, such
			// as <storage>/theme/theme_heart.mp4; the path is logged but not checked for
			// existence.
			themeInfo.videoPath = AppState.getInstance().getStoragePath() + File.separator + "theme/theme_heart.mp4";
			Logger.info("ThemeFactory", themeInfo.videoPath);
			break;
		case BUBBLE:
			themeInfo.videoPath = AppState.getInstance().getStoragePath() + File.separator + "theme/theme_bubble.mp4";
			Logger.info("ThemeFactory", themeInfo.videoPath);
			break;
		case MALE:
			themeInfo.drawableIds = new int[] { R.drawable.filter_thumb_original, R.drawable.filter_thumb_original };
			break;
		case FEMALE:
			themeInfo.drawableIds = new int[] { R.drawable.filter_thumb_original, R.drawable.filter_thumb_original };
			break;
		case CHRISTMAS:
			themeInfo.drawableIds = new int[] { R.drawable.filter_thumb_original, R.drawable.filter_thumb_original };
			break;
		case SNOW:
			themeInfo.videoPath = AppState.getInstance().getStoragePath() + File.separator + "theme/theme_snow.mp4";
			Logger.info("ThemeFactory", themeInfo.videoPath);
			break;
		default:
			break;
		}
		return themeInfo;
	}

	/**
	 * 所需对应string值
	 */
	public static int getLabelRes(ThemeType type) {
		// Each type has its own label; NONE and any unlisted value share the original label.
		switch (type) {
		case HEART:
			return R.string.common_content_heart;
		case BUBBLE:
			return R.string.common_content_bubble;
		case MALE:
			return R.string.common_content_male;
		case FEMALE:
			return R.string.common_content_female;
		case CHRISTMAS:
			return R.string.common_content_christmas;
		case SNOW:
			return R.string.common_content_snow;
		case NONE:
			return R.string.common_content_original;
		default:
			return R.string.common_content_original;
		}
	}

	/**
	 * 所需对应封面图
	 */
	public static int getThumbRes(ThemeType type) {
		// Every type, including the default branch, maps to the same thumbnail drawable.
		switch (type) {
		case HEART:
			return R.drawable.filter_thumb_original;
		case BUBBLE:
			return R.drawable.filter_thumb_original;
		case MALE:
			return R.drawable.filter_thumb_original;
		case FEMALE:
			return R.drawable.filter_thumb_original;
		case CHRISTMAS:
			return R.drawable.filter_thumb_original;
		case SNOW:
			return R.drawable.filter_thumb_original;
		case NONE:
			return R.drawable.filter_thumb_original;
		default:
			return R.drawable.filter_thumb_original;
		}
	}
}
