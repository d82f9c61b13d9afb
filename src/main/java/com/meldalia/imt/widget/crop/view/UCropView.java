package com.meldalia.imt.widget.crop.view;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The crop area: the image (GestureCropImageView) under the dimming overlay with its crop window
 * (OverlayView), both filling this view and kept in step: the window's bounds tell the image
 * what to cover, the image's aspect ratio shapes the window.
 */
public class UCropView extends FrameLayout {

    private final GestureCropImageView cropImageView;
    private final OverlayView overlayView;

    public UCropView(Context context) {
        this(context, null);
    }

    public UCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cropImageView = new GestureCropImageView(context);
        overlayView = new OverlayView(context);
        addView(cropImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(overlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        cropImageView.setCropBoundsChangeListener(new GestureCropImageView.CropBoundsChangeListener() {
            @Override
            public void onCropAspectRatioChanged(float ratio) {
                overlayView.setTargetAspectRatio(ratio);
            }
        });
        overlayView.setCropBoundsListener(new OverlayView.CropBoundsListener() {
            @Override
            public void onCropBoundsChanged(RectF cropRect) {
                cropImageView.setCropRect(cropRect);
            }
        });
    }

    public GestureCropImageView getCropImageView() {
        return cropImageView;
    }

    public OverlayView getOverlayView() {
        return overlayView;
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }
}
