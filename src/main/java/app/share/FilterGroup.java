package app.share;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the camera filter chain, run in order. Its filters are stand-ins too (see
 * Filter), so the chain hands the camera texture on unchanged.
 */
public class FilterGroup extends Filter {

    private final List<Filter> filters;
    private boolean destroyed;

    public FilterGroup(List<Filter> filters) {
        this.filters = new ArrayList<Filter>(filters);
    }

    @Override
    public void init() {
        super.init();
        for (Filter filter : filters) {
            filter.init();
        }
    }

    /**
     * Destroys every filter of the chain. The group cannot be used afterwards.
     */
    public void release() {
        for (Filter filter : filters) {
            filter.destroy();
        }
        destroy();
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public void setInputSize(int width, int height) {
        super.setInputSize(width, height);
        for (Filter filter : filters) {
            filter.setInputSize(width, height);
        }
    }

    @Override
    public void setOutputSize(int width, int height) {
        super.setOutputSize(width, height);
        for (Filter filter : filters) {
            filter.setOutputSize(width, height);
        }
    }

    /**
     * Runs the chain over the texture and returns the texture holding the result: the input
     * texture itself, since no stage changes the image.
     */
    public int drawToTexture(int textureId, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer) {
        for (Filter filter : filters) {
            filter.draw(textureId, vertexBuffer, texCoordBuffer);
        }
        return textureId;
    }
}
