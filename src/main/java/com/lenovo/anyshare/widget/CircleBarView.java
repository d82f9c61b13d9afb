/*
 * Draws a circular progress ring with a text label in its middle. A full ring is drawn in the
 * receive color, then the first sweepAngle degrees are painted over it in the send color, all
 * rotated by startAngle. onMeasure and a task posted from onFinishInflate both derive arcDiameter
 * from the smaller inner side of the view. After each, the text paint is rebuilt so the text size
 * stays at one fifth of that diameter. setProgressWidth rebuilds every paint so the new stroke
 * width appears on the next draw.
 */
package com.lenovo.anyshare.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.blizchat.R;

public class CircleBarView extends View
{
    private Context context;
    private Paint progressPaint;
    private Paint receivePaint;
    private Paint textPaint;

    /**
     * Stroke width in pixels; it is also subtracted twice from each dimension when the inner size
     * is computed.
     */
    private int progressWidth = 9;
    /**
     * Zero until measurement, so the text paint built in initView starts with a text size of zero.
     */
    private int arcDiameter = 0;
    private int sweepAngle = 0;
    /**
     * With -90, the arc's 0-degree mark, normally at 3 o'clock, is turned to 12 o'clock.
     */
    private int startAngle = -90;
    private RectF arcBounds;

    private String centerText;

    /**
     * Written by computeTextSize and read by drawProgress to place the text baseline.
     */
    private float textSize;

    public CircleBarView(Context context)
    {
        super(context);
        initView(context);
    }

    public CircleBarView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public CircleBarView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setProgressWidth(int width) {
        progressWidth = width;
        initPaints();
        invalidate();
    }

    private void initView(Context context)
    {
        this.context = context;
        this.sweepAngle = 0;

        this.centerText = "0.00MB";
        this.startAngle = -90;
        initPaints();
    }

    /**
     * Both ring paints take the current progressWidth as their stroke width, which is why
     * setProgressWidth calls this method again.
     */
    private void initPaints() {
        this.progressPaint = createRingPaint(context.getResources().getColor(R.color.history_send_color));
        this.receivePaint = createRingPaint(context.getResources().getColor(R.color.history_receive_color));
        this.textPaint = createTextPaint(-7829368);
    }

    @Override
    protected void onFinishInflate() {
        // Posted so it runs after layout, when the measured width and height hold real values.
        post(new Runnable() {
            @Override
            public void run() {
                double tmpViewWidthInner = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - progressWidth * 2;
                double tmpViewHeightInner = getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - progressWidth * 2;
                double tmpMinValue = Math.min(tmpViewWidthInner, tmpViewHeightInner);
                arcDiameter = (int)tmpMinValue - 5;
                textPaint = createTextPaint(-7829368);
            }
        });
        super.onFinishInflate();
    }

    /**
     * Does not invalidate; the new angle takes effect at the next draw.
     */
    public void setStartAngle(int angle) {
        this.startAngle = angle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        drawProgress(canvas);
    }

    private void drawProgress(Canvas canvas)
    {
        float centerX = getPaddingLeft() + (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / 2.0f;
        float centerY = getPaddingTop() + (getMeasuredHeight() - getPaddingTop() - getPaddingBottom()) / 2.0f;
        float outerWidth = (float)arcDiameter / 2.0f;

        canvas.rotate(this.startAngle, centerX, centerY);

        arcBounds = new RectF(
                centerX - outerWidth,
                centerY - outerWidth,
                centerX + outerWidth,
                centerY + outerWidth);

        // The receive ring covers the full 360 degrees, and the progress arc then paints over 0 to
        // sweepAngle, so the receive color shows only on the remainder.
        canvas.drawArc(arcBounds, sweepAngle - 1, 360f, false, this.receivePaint);
        canvas.drawArc(arcBounds, 0, this.sweepAngle, false, this.progressPaint);

        canvas.save();
        // Undo the rotation so the text is drawn upright
        canvas.rotate(-this.startAngle, centerX, centerY);
        // Example: an arcDiameter of 177 gives a textSize of 35.4, so the baseline sits 10.85 px
        // below the center and the measured width is centered horizontally.
        canvas.drawText(this.centerText, centerX - textPaint.measureText(this.centerText) / 2, centerY + textSize / 4 + 2, this.textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int widthSize;
        int heightSize;

        // Example: with AT_MOST specs of 200 by 300, zero padding and a stroke of 9, the inner
        // sizes are 182 and 282, giving a width of 200, a height of 191 and an arcDiameter of 177.
        double tmpViewWidthInner = widthSpecSize - getPaddingLeft() - getPaddingRight() - progressWidth * 2;
        double tmpViewHeightInner = heightSpecSize - getPaddingTop() - getPaddingBottom() - progressWidth * 2;
        if (widthSpecMode == MeasureSpec.EXACTLY)
        {
            widthSize = widthSpecSize;
        }
        else if(tmpViewWidthInner <= tmpViewHeightInner)
        {
            widthSize = widthSpecSize;
        }
        else
        {
            // Shrinks the width to fit a ring sized by the inner height, adding 0.5 to round.
            widthSize = (int)(tmpViewHeightInner + 0.5) + progressWidth + getPaddingLeft() + getPaddingRight();
        }

        if (heightSpecMode == MeasureSpec.EXACTLY)
        {
            heightSize = heightSpecSize;
        }
        else if(tmpViewWidthInner >= tmpViewHeightInner)
        {
            heightSize = heightSpecSize;
        }
        else
        {
            heightSize = (int)tmpViewWidthInner + progressWidth + getPaddingTop() + getPaddingBottom();
        }

        double tmpMinValue = Math.min(tmpViewWidthInner, tmpViewHeightInner);
        this.arcDiameter = (int)tmpMinValue - 5;

        // Rebuilt after arcDiameter changes, because the text size is derived from it.
        this.textPaint = createTextPaint(-7829368);
        setMeasuredDimension(widthSize, heightSize);
    }

    private float computeTextSize() {
        // Stores the size as well as returning it, so drawProgress can use it.
        textSize = 0.2f * arcDiameter;
        return textSize;
    }

    private Paint createTextPaint(int color)
    {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(color);
        p.setTextSize(computeTextSize());
        return p;
    }

    private Paint createRingPaint(int color)
    {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.STROKE);
        p.setColor(color);
        p.setStrokeWidth(this.progressWidth);
        return p;
    }
}
