/*
 * Draws a fixed 300-degree arc that jumps 50 degrees once per second. The tick reschedules itself
 * on the host for as long as the host reports it is running. start redraws and queues the first
 * tick; stop removes any pending tick.
 */
package app.share;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

public class RotatingArcSpinner implements SpinnerStrategy {
    private static final long FRAME_DELAY_MS = TimeUnit.SECONDS.toMillis(1);
    private int rotation;
    private final SpinnerDrawable host;
    private final Runnable frameTick = new Runnable() {
        @Override
        public void run() {
            // Rotation wraps within 0-359; e.g. 330 + 50 gives 20.
            rotation = (rotation + 50);
            rotation = rotation % 360;
            // The next tick is queued only while the host is running, so ticks end on their own
            // once it stops.
            if (host.isRunning()) {
                host.scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY_MS);
            }
            host.refresh();
        }
    };

    public RotatingArcSpinner(SpinnerDrawable host) {
        this.host = host;
    }

    @Override
    public void draw(Canvas canvas, Paint arcPaint) {
        final int arcSweep = 300;
        canvas.drawArc(host.getArcRect(), rotation, arcSweep, false, arcPaint);
    }

    @Override
    public void start() {
        host.refresh();
        host.scheduleSelf(frameTick, SystemClock.uptimeMillis() + FRAME_DELAY_MS);
    }

    @Override
    public void stop() {
        host.unscheduleSelf(frameTick);
    }

}
