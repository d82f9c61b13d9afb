package app.share;

/**
 * Stand-in for the stage of the camera filter chain that lays a theme frame over the image. It
 * keeps the GL texture of the current theme frame; see Filter.
 */
public class ThemeFilter extends Filter {

    protected int themeTexture = -1;

    public void setThemeTexture(int textureId) {
        themeTexture = textureId;
    }
}
