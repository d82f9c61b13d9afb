package app.share;

/**
 * Stand-in for the skin-smoothing stage of the camera filter chain. It keeps the level it is set
 * to (0 off, higher is stronger); see Filter.
 */
public class BeautyFilter extends Filter {

    private int beautyLevel;

    public void setBeautyLevel(int level) {
        beautyLevel = level;
    }
}
