package com.meldalia.imt.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * Whole-star rating bar of the rate dialog; the listener hears each new rating as a whole number
 * of stars.
 */
public class EmotionRatingBar extends RatingBar {

    public interface OnRatingChangeListener {
        void onRatingChanged(EmotionRatingBar bar, int rating);
    }

    public EmotionRatingBar(Context context) {
        this(context, null);
    }

    public EmotionRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStepSize(1f);
    }

    public void setOnRatingBarChangeListener(final OnRatingChangeListener listener) {
        super.setOnRatingBarChangeListener(listener == null ? null
                : (RatingBar bar, float rating, boolean fromUser) -> listener.onRatingChanged(EmotionRatingBar.this, Math.round(rating)));
    }
}
