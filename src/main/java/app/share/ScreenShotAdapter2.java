/*
 * Lists screenshot rows, loading each item's extraText as an image URL into the row's image view,
 * with the screen width passed as the requested size and Integer.MAX_VALUE alongside it.
 */
package app.share;

import android.widget.ImageView;

import com.blizchat.R;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;

public class ScreenShotAdapter2 extends BaseRecyclerAdapter<DisplayTexts, BaseViewHolder> {
    private RequestManager imageLoader;
    private int imageSize;

    public ScreenShotAdapter2(RequestManager imageLoader) {
        super(R.layout.video_screen_shot_item);
        this.imageLoader = imageLoader;
        // Measured once here and reused for every row.
        this.imageSize = StringUtils.getScreenWidth(AppContext.getContext());
    }

    @Override
    protected void convert(BaseViewHolder helper, DisplayTexts item) {
        ImageLoadHelper.loadUrlSized(this.imageLoader, item.extraText, (ImageView) helper.getView(R.id.image_view), this.imageSize, Integer.MAX_VALUE, 0, 0, Priority.NORMAL, null);
    }
}
