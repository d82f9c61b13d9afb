/*
 * Abstract span that takes the place of its text with content sized from SpanMetadata. getSize
 * scales the metadata so its height matches the paint's ascent-to-descent span, copies the paint's
 * font metrics into the line metrics, and returns the scaled width. Subclasses read getMetadata
 * and getWidth, and the width stays -1 until getSize has run.
 */
package app.share;

import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/** Abstract ReplacementSpan sized from SpanMetadata. */
public abstract class MetadataSpan extends ReplacementSpan {
  private final Paint.FontMetricsInt metrics = new Paint.FontMetricsInt();
  private final SpanMetadata metadata;

  private short width = -1;
  private short height = -1;
  private float scale = 1.0f;


  MetadataSpan(SpanMetadata metadata) {
    android.support.v4.util.Preconditions.checkNotNull(metadata, "metadata cannot be null");
    this.metadata = metadata;
  }

  @Override
  public int getSize(Paint paint, CharSequence text, int start, int end,
      Paint.FontMetricsInt fontMetricsInt) {
    paint.getFontMetricsInt(metrics);

    // Scale the metadata size to the height of the current font.
    scale = (Math.abs(metrics.descent - metrics.ascent) * 1.0f) / metadata.getHeight();
    // Example: ascent -20 and descent 5 give 25; metadata 50 high and 100 wide gives scale 0.5,
    // height 25 and width 50, and the short casts truncate any fraction.
    height = (short) (metadata.getHeight() * scale);
    width = (short) (metadata.getWidth() * scale);
    if (fontMetricsInt != null) {
      fontMetricsInt.ascent = metrics.ascent;
      fontMetricsInt.descent = metrics.descent;
      fontMetricsInt.top = metrics.top;
      fontMetricsInt.bottom = metrics.bottom;
    }

    return width;
  }

  final SpanMetadata getMetadata() {
    return metadata;
  }

  final int getWidth() {
    return width;
  }

}
