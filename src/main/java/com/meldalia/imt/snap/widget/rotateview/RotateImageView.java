package com.meldalia.imt.snap.widget.rotateview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Camera button whose icon turns with the phone, so it stays upright while the screen stays in
 * portrait.
 */
public class RotateImageView extends ImageView {
    private static final long ANIMATION_TIME = 200L;

    private int orientation;
    private float rotationTarget;

    public RotateImageView(Context context) {
        this(context, null);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rotationTarget = getRotation();
    }

    /**
     * Turns the icon to degrees (0, 90, 180 or 270), along the shorter way when animated.
     */
    public void setOrientation(int degrees, boolean animation) {
        degrees = ((degrees % 360) + 360) % 360;
        if (degrees == orientation) {
            return;
        }
        int delta = degrees - orientation;
        if (delta > 180) {
            delta -= 360;
        } else if (delta < -180) {
            delta += 360;
        }
        orientation = degrees;
        rotationTarget += delta;
        float target = rotationTarget;
        if (animation) {
            animate().rotation(target).setDuration(ANIMATION_TIME).start();
        } else {
            setRotation(target);
        }
    }
}
