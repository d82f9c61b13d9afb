/*
 * Draws a fixed viewfinder on each onDraw: a translucent mask over everything outside the camera
 * framing rect and L-shaped marks at its four corners, all sized from resources. Until
 * CameraManager exists and returns a rect, it draws nothing, and nothing in this class schedules
 * another draw.
 */
package com.meldalia.imt.qrcode.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.share.CameraManager;

import com.blizchat.R;

public class FinderView extends View {
    private Paint paint;
    private int maskColor;
    private int cornerColor;
    private int cornerLength;
    private int cornerThickness;

    public FinderView(Context context) {
        super(context);
        init();
    }

    public FinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FinderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.common_black_transparent_40);
        cornerColor = resources.getColor(R.color.color_ffffff);
        cornerLength = resources.getDimensionPixelSize(R.dimen.common_14);
        cornerThickness = resources.getDimensionPixelSize(R.dimen.common_3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (CameraManager.get() == null) {
            // Not initialized
            return;
        }

        Rect frame = CameraManager.get().getFramingRect();
        if (frame == null) {
            // Framing rect not available yet
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // draw mask region
        paint.setColor(maskColor);
        // The mask is four bands around the frame: full-width bands above and below, with side
        // strips between them. The right strip and the bottom band start one pixel past the rect,
        // so the frame's last row and column stay unmasked.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        // draw corner
        paint.setColor(cornerColor);

        // top left corner
        canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerThickness, paint);
        // Each corner is two bars inside the frame, cornerLength long and cornerThickness deep.
        // For a frame with left 100 and top 200, a length of 40 and a thickness of 9, the top-left
        // bars cover x 100–140 by y 200–209 and x 100–109 by y 200–240.
        canvas.drawRect(frame.left, frame.top, frame.left + cornerThickness, frame.top + cornerLength, paint);

        // top right corner
        canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerThickness, paint);
        canvas.drawRect(frame.right - cornerThickness, frame.top, frame.right, frame.top + cornerLength, paint);

        // bottom left corner
        canvas.drawRect(frame.left, frame.bottom - cornerThickness, frame.left + cornerLength, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerThickness, frame.bottom, paint);

        // bottom right corner
        canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerThickness, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerThickness, frame.bottom - cornerLength, frame.right, frame.bottom, paint);
    }
}
