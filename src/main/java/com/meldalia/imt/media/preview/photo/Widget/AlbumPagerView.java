/*
 * Wraps a paging photo viewer in a `FrameLayout`. It inflates a layout containing an
 * `AlbumViewerPager`, attaches an `AlbumPagerAdapter` and sets a page gap from a dimension
 * resource. It forwards each page selection to an optional listener.
 */
package com.meldalia.imt.media.preview.photo.Widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import app.share.AlbumPagerAdapter;

import com.blizchat.R;

public class AlbumPagerView extends FrameLayout{

    private AlbumViewerPager pager;
    private AlbumPagerAdapter<ViewPager> pagerAdapter;
    private OnPageSelectedListener pageSelectedListener;
    
    
    public AlbumPagerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public AlbumPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }
    
    public AlbumPagerView(Context context) {
        super(context);
        initViews(context);
    }
    
    private void initViews(Context context) {
        View view = View.inflate(context, R.layout.album_viewer_photopagers, this);
        pager = (AlbumViewerPager) view.findViewById(R.id.photo_pager);
        pager.setPageMargin(
                (int) getResources().getDimension(R.dimen.common_12));
        pagerAdapter = new AlbumPagerAdapter<>(getContext());
        pager.setAdapter(pagerAdapter);
        // Only `onPageSelected` does any work; scroll and scroll-state events are ignored.
        pager.setOnPageChangeListener(pageChangeListener);
    }

    public void setPageSelectedListener(OnPageSelectedListener listener) {
        this.pageSelectedListener = listener;
    }
    
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // With no listener set, selections are silently dropped, so `setPageSelectedListener`
            // is optional.
            if (pageSelectedListener != null) {
                pageSelectedListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
            
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            
        }
    };
    
    public void setCurrentPosition(int position) {
        // The `false` argument jumps to the page without a scroll animation, e.g. when opening the
        // viewer on a given photo.
        pager.setCurrentItem(position, false);
    }
    
    /**
     * Callback interface for a page selection
     */
    public interface OnPageSelectedListener {
        public void onPageSelected(int position);
    }
}
