/*
 * Image span that draws its drawable vertically centred on the text's ascent-to-descent box rather
 * than resting on the baseline.
 */
package app.share;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredDrawableSpan extends ImageSpan
{
    public CenteredDrawableSpan(Drawable drawable)
    {
        super(drawable);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint)
    {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // Midpoint of the glyph box minus half the drawable height. For example, y 100, ascent -30
        // and descent 10 give a midpoint of 90, so a 40px drawable is drawn from 70 to 110.
        int transY = (y + fontMetricsInt.descent + y + fontMetricsInt.ascent) / 2 - drawable.getBounds().bottom / 2;
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
