/*
 * Wraps the single ScaleType enum with its two fitting modes.
 */
package app.share;

public class ScaleTypes
{
    public enum ScaleType
    {
        //完全图片全部展示在框内
        CENTER_INSIDE,
        //延展至填满整个view，居中裁剪
        CENTER_CROP
    }
}
