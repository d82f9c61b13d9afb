/*
 * Draws a span's text through its metadata. While DeleteHelper is enabled, it first fills a
 * rectangle as wide as the span behind the text.
 */
package app.share;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

public final class HighlightSpan extends MetadataSpan {
	/**
	 * Shared by every instance and built on first use, so the DeleteHelper color read at that
	 * moment is kept for all later draws.
	 */
	private static Paint backgroundPaint;

	public HighlightSpan(SpanMetadata metadata) {
		super(metadata);
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		if (DeleteHelper.getInstance().isEnabled()) {
			canvas.drawRect(x, top, x + getWidth(), bottom, getHighlightPaint());
		}
		getMetadata().drawText(canvas, x, y, paint);
	}

	private static Paint getHighlightPaint() {
		if (backgroundPaint == null) {
			backgroundPaint = new TextPaint();
			backgroundPaint.setColor(DeleteHelper.getInstance().getColor());
			backgroundPaint.setStyle(Paint.Style.FILL);
		}
		return backgroundPaint;
	}
}
