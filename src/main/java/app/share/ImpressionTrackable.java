/*
 * Declares the eligibility, impression state, thresholds and impression callback a trackable
 * object provides.
 */
package app.share;

import android.view.View;

public interface ImpressionTrackable {

    boolean isEligible();

    boolean hasImpressed();

    void markImpressed();

    int getMinDurationMs();

    int getMinPercent();

    float getMinAlpha();

    void onImpression(View view);
}
