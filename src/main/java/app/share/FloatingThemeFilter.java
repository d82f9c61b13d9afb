package app.share;

/**
 * Stand-in for the theme stage that floats animated shapes over the image (bubble, heart and snow
 * themes); see ThemeFilter.
 */
public class FloatingThemeFilter extends ThemeFilter {
}
