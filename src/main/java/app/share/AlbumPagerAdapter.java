/*
 * Supplies album pages to a ViewPager. Each page inflates a layout with one ImageView and loads
 * the bitmap from its item's URL into it. The inflated view is also the key object, so
 * isViewFromObject compares by identity and destroyItem removes that same view. When there is no
 * item list, getCount reports zero pages.
 */
package app.share;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.blizchat.R;

import java.util.List;
import android.support.v4.view.PagerAdapter;

/**
 * 相册页面
 */
public class AlbumPagerAdapter<T extends ViewGroup> extends PagerAdapter {
    private static final String TAG = "UI.AlbumPagerAdapter";

    private List<MediaItem2> items;
    private Context context;

    public AlbumPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Logger.debug(TAG, "instantiateItem() : " + position);
        View rootView = View.inflate(context, R.layout.album_viewer_photopageritem, null);

        //photo view
        final ImageView photoView = (ImageView) rootView.findViewById(R.id.full_photoview);

        //images gallery
        MediaItem2 item = items.get(position);
        ImageLoader2.with(context)
                .asBitmap()
                .load(item.getUrl())
                .into(photoView);
        // Added at index 0, not appended; the pager finds the page through the returned view, not
        // through its child order.
        container.addView(rootView, 0);
        return rootView;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Logger.debug(TAG, "destroyItem() : " + position);
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
