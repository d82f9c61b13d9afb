/*
 * Lays out RecyclerView items as a stack of cards. Every position from 0 to lastPosition is placed
 * at the same centred spot, and each card further back is scaled down by scaleStep and shifted up,
 * so its top edge shows above the card in front. Layout runs from lastPosition down to 0, so
 * position 0 is added last and is drawn in front. Measurement ignores the specs and sizes the view
 * from the screen width and the dimension resources read in the constructor.
 */
package com.meldalia.imt.explore.FeelLuck;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.share.StringUtils;

import com.blizchat.R;

public class OverLayCardLayoutManager extends RecyclerView.LayoutManager {

    public int cardHeight;
    private int tailSpace;
    public int bottomSpace;
    private int sideMargin;
    private int topSpacing;
    /**
     * Gap in pixels by which each card's top edge shows above the card in front of it.
     */
    private int baseOffset;

    private float scaleStep;//层叠Item之间的缩放度(后一个比前一个缩小多少)
    private boolean reverseLayout = false;//列表是否是反向滚动
    private Context context;
    /**
     * Highest adapter position placed; positions past it, or past the item count, get no view.
     */
    private int lastPosition;
    private boolean scaleDisabled;


    public OverLayCardLayoutManager(Context context, int lastPosition,
                                    float scaleStep, int baseOffset) {
        this.context = context;
        this.lastPosition = lastPosition;
        this.scaleStep = scaleStep;
        this.baseOffset = baseOffset;
        Resources resources = context.getResources();
        sideMargin = resources.getDimensionPixelSize(R.dimen.common_dimens_10dp);
        cardHeight = resources.getDimensionPixelSize(R.dimen.common_140);
        bottomSpace = resources.getDimensionPixelSize(R.dimen.common_dimens_38dp);
        topSpacing = resources.getDimensionPixelSize(R.dimen.common_dimens_10dp);
        tailSpace = resources.getDimensionPixelSize(R.dimen.common_dimens_48dp);
    }


    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        // width: the screen width; height: a 16:9 card across the screen minus the side margins, plus the fixed spaces
        int screenWidth = StringUtils.getScreenWidth(context);
        // The 0.563 product is cast to int only after the fixed spaces are added. Example: a
        // 1080px screen with 30px side margins gives 1020 * 0.563 = 574.26 before the card height
        // and spaces are added.
        setMeasuredDimension(screenWidth, (int) ((screenWidth - sideMargin * 2) * 0.563F + cardHeight + bottomSpace + tailSpace));
    }


    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Scrapping every attached view first means each pass rebuilds the whole stack from
        // recycled or new views.
        detachAndScrapAttachedViews(recycler);
        int normalCount = getItemCount();
        /**
         * reverse the calc op, start from the tail card
         */
        for (int i = lastPosition; i >= 0; i--) {
            if (i < normalCount) {
                final View view = recycler.getViewForPosition(i);
                addView(view);

                // Clears any rotation left on a reused view, since scale and translation are set
                // below but rotation is not.
                view.setRotation(0);
                measureChildWithMargins(view, 0, 0);
                int width = getDecoratedMeasuredWidth(view);
                int height = getDecoratedMeasuredHeight(view);
                // Every card gets the same frame, centred horizontally with its top at cardHeight
                // minus topSpacing; the stacking comes only from scale and translation.
                int left = (getWidth() - width) / 2;
                int top = cardHeight - topSpacing;
                layoutDecoratedWithMargins(view, left, top, left + width, top + height);
                if (!scaleDisabled) {
                    // A view scales around its centre by default, so one step moves its top edge
                    // down by height*scaleStep/2; moving it up by that plus baseOffset leaves
                    // baseOffset showing. Example: height 400, scaleStep 0.05 and baseOffset 20
                    // give offset 30, so card 1 at scale 0.95 ends with its top 20px above card 0.
                    int offset = (int) (baseOffset + height * scaleStep / 2);
                    if (reverseLayout) {//列表反向显示的情况
                        if (i > 0) {
                            view.setScaleX(1 - scaleStep * (i - 1));
                            view.setScaleY(1 - scaleStep * (i - 1));
                            view.setTranslationX(0);
                            view.setTranslationY(offset * (i - 1));
                        } else {
                            view.setScaleX(1);
                            view.setScaleY(1);
                            // Position 0 is shifted left by getWidth(), the value each card is centred
                            // within, and position 1 then sits full size in front.
                            view.setTranslationX(-getWidth());
                            view.setTranslationY(0);
                        }
                    } else {//列表正向显示的情况
                        // The last card copies the scale and shift of the card before it, so it
                        // sits exactly behind that card. Example: lastPosition 3 and scaleStep 0.1
                        // give scales 1, 0.9, 0.8 and 0.8 for positions 0 to 3.
                        if (i == lastPosition) {
                            view.setScaleX(1 - scaleStep * (i - 1));
                            view.setScaleY(1 - scaleStep * (i - 1));
                            view.setTranslationX(0);
                            view.setTranslationY(offset * -1 * (i - 1));
                        } else if (i > 0) {
                            view.setScaleX(1 - scaleStep * i);
                            view.setScaleY(1 - scaleStep * i);
                            view.setTranslationX(0);
                            view.setTranslationY(offset * -1 * i);
                        } else {
                            view.setScaleX(1);
                            view.setScaleY(1);
                            view.setTranslationX(0);
                            view.setTranslationY(0);
                        }
                    }
                }
            }
        }
    }

}
