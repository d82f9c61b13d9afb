package app.share;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * One emoji of an EmojiCompatImpl: its entry in the metadata table (glyph id, size, code points)
 * and the drawing of its glyph with the emoji typeface.
 */
public class SpanMetadata {
    private final EmojiCompatImpl owner;
    private final int index;

    SpanMetadata(EmojiCompatImpl owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    /**
     * The glyph's code point in the emoji typeface (its id in the table).
     */
    public int getCodePoint() {
        return owner.getMetadata().getId(index);
    }

    public int getCodePointAt(int position) {
        return owner.getMetadata().getCodepoint(index, position);
    }

    public int getCodepointsLength() {
        return owner.getMetadata().getCodepointsLength(index);
    }

    public short getWidth() {
        return owner.getMetadata().getWidth(index);
    }

    public short getHeight() {
        return owner.getMetadata().getHeight(index);
    }

    /**
     * Draws the glyph's chars (slots 2*index and 2*index+1 of the owner) with the emoji
     * typeface; the paint's own typeface is put back afterwards.
     */
    public void drawText(Canvas canvas, float x, float y, Paint paint) {
        Typeface old = paint.getTypeface();
        paint.setTypeface(owner.getTypeface());
        canvas.drawText(owner.getEmojiChars(), index * 2, 2, x, y, paint);
        paint.setTypeface(old);
    }
}
