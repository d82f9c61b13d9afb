/*
 * Turns a RecyclerView into a stacked card deck and rescales the cards behind the top one while it
 * is dragged. The constructor fixes three visible cards, a 0.05 scale step and a pixel offset,
 * then builds the overlay layout manager from them and installs it. Item animations are turned
 * off. The swipe code calls applyScale on every drawn frame with the current vertical offset.
 */
package app.share;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.blizchat.R;
import com.meldalia.imt.explore.FeelLuck.OverLayCardLayoutManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class CardScaleHelper {
    private Context context;
    private RecyclerView recyclerView;

    public OverLayCardLayoutManager layoutManager;
    public AtomicBoolean animating;


    private int visibleCount;
    private float scaleStep;
    private int cardOffset;

    public CardScaleHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        context = recyclerView.getContext();
        animating = new AtomicBoolean(false);

        Resources resources = context.getResources();
        visibleCount = 3;
        scaleStep = 0.05f;
        cardOffset =  resources.getDimensionPixelSize(R.dimen.common_dimens_11dp);
        recyclerView.setClipToPadding(false);
        // A null animator stops add and remove animations from fighting the deck layout when the
        // top card is removed.
        recyclerView.setItemAnimator(null);

        layoutManager = new OverLayCardLayoutManager(context, visibleCount, scaleStep, cardOffset);
        recyclerView.setLayoutManager(layoutManager);

    }

    public float applyScale(RecyclerView recyclerView, float dY) {
        // Drag progress is the offset as a fraction of 40% of the list width, capped at 1. For
        // example, width 1000 and dY -200 give 200 / 400 = 0.5.
        float rate = Math.min(1f, Math.abs(dY / getScaleDistance()));
        final int itemCount = recyclerView.getChildCount();
        for (int i = 0; i < itemCount; i++) {
            View child = recyclerView.getChildAt(i);
            // The last child is the top card (level 0). The top card shrinks by up to 10%, while
            // each card behind it grows one step toward the next level. For example, at level 1
            // with rate 0.5 the scale is 1 - 0.05 + 0.025 = 0.975.
            int level = itemCount - i - 1;
            if (level == 0) {
                child.setScaleX(Math.min(1.0f - 0.1f * rate, 1f));
                child.setScaleY(Math.min(1.0f - 0.1f * rate, 1f));
            } else if (level < visibleCount) {
                child.setScaleX(1.0f - scaleStep * level + scaleStep * rate);
                child.setScaleY(1.0f - scaleStep * level + scaleStep * rate);
                // The per-level lift adds half of the height lost to one scale step, so the
                // shrunken cards still peek out by the full offset.
                int cardOffset = (int) (this.cardOffset + child.getHeight() * scaleStep / 2);
                child.setTranslationY(-1 * cardOffset * (level) + cardOffset * rate);
            }
        }

        return rate;
    }

    private float getScaleDistance() {
        return recyclerView.getWidth() * 0.4f;
    }

}
