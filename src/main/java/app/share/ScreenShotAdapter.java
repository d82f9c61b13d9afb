/*
 * Binds each DisplayTexts item to a screenshot cell, loading its secondaryText as an image through
 * the given Glide manager with a default placeholder, and forwards taps to the listener.
 */
package app.share;

import android.view.View;
import android.widget.ImageView;

import com.blizchat.R;
import com.bumptech.glide.RequestManager;

public class ScreenShotAdapter extends BaseRecyclerAdapter<DisplayTexts, BaseViewHolder> {
    private RequestManager imageContext;
    private ItemListener clickListener;

    public ScreenShotAdapter(RequestManager imageContext, ItemListener listener) {
        super(R.layout.screen_shot_item);
        this.imageContext = imageContext;
        this.clickListener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, DisplayTexts item) {
        ImageView imageView = (ImageView) helper.getView(R.id.photo);
        ImageLoadHelper.loadUrl(imageContext, item.secondaryText,
                imageView, R.drawable.common_photo_default_icon, null, null);
        // The click listener is set again on every bind, so a recycled cell reports the item it
        // currently shows.
        imageView.setOnClickListener(v -> onItemClick(item, v));
    }

    private void onItemClick(DisplayTexts info, View view) {
        clickListener.onItemClick(info);
    }
}
