package com.meldalia.imt.discover;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * The WhatsApp icon of a discover item; playAnimation draws attention to it with a short pulse.
 */
public class DiscoveryWhatsAppView extends AppCompatImageView {
    private AnimatorSet pulse;

    public DiscoveryWhatsAppView(Context context) {
        super(context);
    }

    public DiscoveryWhatsAppView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscoveryWhatsAppView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Scales the icon up and back twice; a running pulse is restarted.
     */
    public void playAnimation() {
        if (pulse != null) {
            pulse.cancel();
        }
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", 1f, 1.3f, 1f, 1.3f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "scaleY", 1f, 1.3f, 1f, 1.3f, 1f);
        pulse = new AnimatorSet();
        pulse.playTogether(scaleX, scaleY);
        pulse.setDuration(800);
        pulse.start();
    }
}
