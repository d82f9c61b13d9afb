/*
 * Contract for an arc animation: draw with the given paint, and start or stop its own timing.
 */
package app.share;

import android.graphics.Canvas;
import android.graphics.Paint;

interface SpinnerStrategy {
    void draw(Canvas canvas, Paint arcPaint);
    void start();
    void stop();
}
