/*
 * Image span that reshapes the line's font metrics around the drawable's half height. It then
 * draws the drawable vertically centred between the line's top and bottom.
 */
package app.share;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class ResizableImageSpan extends ImageSpan
{

    public ResizableImageSpan(Context context, int resoureId)
    {
        super(context, resoureId);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm)
    {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null)
        {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = (rect.bottom - rect.top)/2;
            int cha =  fontHeight / 4;

            int top = drHeight-cha;
            int bottom = drHeight+cha;
            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = top;
            fm.descent = top;

        }
        // The span's width is the bounds' right edge, which equals the drawable width when its
        // bounds start at 0.
        return rect.right;

    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top,
        int y, int bottom, Paint paint)
    {
        Drawable d = getDrawable();
        canvas.save();
        // Centres within the line box: top 0, bottom 60 and a drawable bottom of 40 give a shift
        // of 10.
        int transY = (bottom - top - d.getBounds().bottom) / 2 + top;
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
