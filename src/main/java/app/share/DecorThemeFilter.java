package app.share;

/**
 * Stand-in for the theme stage that frames the image with a decoration (male, female and
 * Christmas themes); see ThemeFilter.
 */
public class DecorThemeFilter extends ThemeFilter {
}
