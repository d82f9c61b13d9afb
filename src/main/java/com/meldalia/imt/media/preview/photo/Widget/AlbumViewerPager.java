/*
 * Shrinks the width reported to `ViewPager` by the page margin.
 */
package com.meldalia.imt.media.preview.photo.Widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class AlbumViewerPager extends ViewPager {

    public AlbumViewerPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public AlbumViewerPager(Context context) {
        super(context);
    }
    
    @Override
    public void onSizeChanged(int width, int height, int oldw, int oldh) {
        // Example: width 1080 with a 36 px margin is passed as 1044; the old width is reduced by
        // the same margin, while heights pass through unchanged.
        super.onSizeChanged(width - getPageMargin(), height,
                oldw - getPageMargin(), oldh);
    }
}
