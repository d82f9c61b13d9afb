/*
 * Shows a level card with three thumbnail slots, a level title, a level number, a progress bar and
 * a count text, all taken from the inflated layout. bindLuckList sets the whole state from a
 * result: a score plus up to three image URLs. bindLuckData adds one to the score and pushes a new
 * thumbnail into the first slot, moving the older ones right. Both go through updateLevelView for
 * the text and progress, and both pass requestManager to every image load, so setmRequestManager
 * has to be called before either bind method.
 */
package com.meldalia.imt.explore.FeelLuck;

import android.content.Context;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.share.ChatMessage;
import app.share.FeelingLuckResult;
import app.share.FeelingLuckItem;
import app.share.ImageLoadHelper;

import com.blizchat.R;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class FeelingLuckBoxView extends ConstraintLayout {
    /**
     * Glide request manager used for every thumbnail load; it stays null until setmRequestManager
     * is called.
     */
    private RequestManager requestManager;
    private ImageView firstIcon;
    private ImageView secondIcon;
    private ImageView thirdIcon;
    private TextView titleView;
    private TextView levelView;
    private ProgressBar progressBar;
    private TextView countView;

    /**
     * URLs last pushed into the three slots by bindLuckData, newest first; each stays null until
     * enough items have been bound to reach that slot.
     */
    private String firstUrl;
    private String secondUrl;
    private String thirdUrl;
    /**
     * Score that picks the level; bindLuckList replaces it and each bindLuckData call raises it by
     * one.
     */
    private int luckValue;

    public FeelingLuckBoxView(Context context) {
        this(context, null);
    }

    public FeelingLuckBoxView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeelingLuckBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates the layout into this view itself, then caches each child once so the bind methods
     * don't look them up again.
     */
    private void initViews() {
        inflate(getContext(), R.layout.feeling_luck_box_view, this);
        firstIcon = (ImageView) findViewById(R.id.icon0);
        secondIcon = (ImageView) findViewById(R.id.icon1);
        thirdIcon = (ImageView) findViewById(R.id.icon2);
        titleView = (TextView) findViewById(R.id.title);
        levelView = (TextView) findViewById(R.id.level);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        countView = (TextView) findViewById(R.id.count);
    }

    public void setmRequestManager(RequestManager mRequestManager) {
        this.requestManager = mRequestManager;
    }

    public void bindLuckData(FeelingLuckItem item) {
        // Counting and shifting happen before the folder null check, so an item with no folder
        // still raises the score and moves the URLs one slot, but loads no images. Example:
        // starting empty, binding A then B leaves firstUrl B, secondUrl A and thirdUrl null.
        luckValue++;
        updateLevelView();
        thirdUrl = secondUrl;
        secondUrl = firstUrl;
        if (item.folder == null) return;
        ChatMessage message = item.folder.getMessage();
        // Type 4 takes the file's medium URL, or the remote URL when the medium one is empty; type
        // 6 takes the folder's preview thumb; any other type gets an empty string, which is not
        // null and so is still passed to the loader.
        if (message.getType() == 4) {
            firstUrl = TextUtils.isEmpty(message.getFileInfo().getMediumUrl()) ? message.getFileInfo().getRemoteUrl() : message.getFileInfo().getMediumUrl();
        } else if (message.getType() == 6) {
            firstUrl = message.getFolderInfo().getPreviewThumb();
        } else {
            firstUrl = "";
        }
        // Center-crop runs first and the common_2 corner rounding second, so the corners are cut
        // on the already cropped 100x60 image.
        RoundedCorners transform = new RoundedCorners((int) getResources().getDimension(R.dimen.common_2));
        MultiTransformation requestOptions = new MultiTransformation(new CenterCrop(), transform);
        // A slot loads only when its URL is non-null, so a slot not reached yet keeps what it last
        // showed; all three use the same default image as placeholder and error image.
        if (firstUrl != null) {
            ImageLoadHelper.loadUrlSized(requestManager, firstUrl, firstIcon, 100, 60,
                    R.drawable.common_video_default_icon, R.drawable.common_video_default_icon,
                    Priority.NORMAL, requestOptions);
        }
        if (secondUrl != null) {
            ImageLoadHelper.loadUrlSized(requestManager, secondUrl, secondIcon, 100, 60,
                    R.drawable.common_video_default_icon, R.drawable.common_video_default_icon,
                    Priority.NORMAL, requestOptions);
        }
        if (thirdUrl != null) {
            ImageLoadHelper.loadUrlSized(requestManager, thirdUrl, thirdIcon, 100, 60,
                    R.drawable.common_video_default_icon, R.drawable.common_video_default_icon,
                    Priority.NORMAL, requestOptions);
        }
    }

    /**
     * 6 level,
     * <=9 -> belongs to level 1
     * >=10 -> belongs to level 2
     * >=30 -> belongs to level 3
     * >=50 -> belongs to level 4
     * >=100 -> belongs to level 5
     * >=200 -> belongs to level 6
     */
    public void bindLuckList(FeelingLuckResult luckList) {
        // expireTime is cast to int and used as the score.
        luckValue = (int) luckList.expireTime;
        updateLevelView();
        RoundedCorners transform = new RoundedCorners((int) getResources().getDimension(R.dimen.common_2));
        MultiTransformation requestOptions = new MultiTransformation(new CenterCrop(), transform);
        // Only the first three tags are used, one per slot in order; with fewer, the slots past
        // the end of the list keep their current images.
        if (luckList.tags.size() > 0) {
            ImageLoadHelper.loadUrlSized(requestManager, luckList.tags.get(0), firstIcon, 100, 60,
                    R.drawable.common_video_default_icon, R.drawable.common_video_default_icon,
                    Priority.NORMAL, requestOptions);
        }
        if (luckList.tags.size() > 1) {
            ImageLoadHelper.loadUrlSized(requestManager, luckList.tags.get(1), secondIcon, 100, 60,
                    R.drawable.common_video_default_icon, R.drawable.common_video_default_icon,
                    Priority.NORMAL, requestOptions);
        }
        if (luckList.tags.size() > 2) {
            ImageLoadHelper.loadUrlSized(requestManager, luckList.tags.get(2), thirdIcon, 100, 60,
                    R.drawable.common_video_default_icon, R.drawable.common_video_default_icon,
                    Priority.NORMAL, requestOptions);
        }
    }

    /**
     * Picks the level, title and divisor from luckValue; each level's divisor is the score that
     * starts the next level, and the count shows the score over it. Example: 35 falls in the 30 to
     * 49 branch, giving level 3, count "35/50" and progress 35*100/50 = 70.
     */
    private void updateLevelView() {
        int lev = 1;
        int maxProgress = 50;
        String title;
        String count;
        if (luckValue > 199) {
            lev = 6;
            maxProgress = 1;
            title = getResources().getString(R.string.feeling_luck_level_6);
            count = String.valueOf(luckValue);
        } else if (luckValue > 99) {
            lev = 5;
            maxProgress = 200;
            title = getResources().getString(R.string.feeling_luck_level_5);
            count = luckValue + "/200";
        } else if (luckValue > 49) {
            lev = 4;
            maxProgress = 100;
            title = getResources().getString(R.string.feeling_luck_level_4);
            count = luckValue + "/100";
        } else if (luckValue > 29) {
            lev = 3;
            maxProgress = 50;
            title = getResources().getString(R.string.feeling_luck_level_3);
            count = luckValue + "/50";
        } else if (luckValue > 9) {
            lev = 2;
            maxProgress = 30;
            title = getResources().getString(R.string.feeling_luck_level_2);
            count = luckValue + "/30";
        } else {
            lev = 1;
            maxProgress = 10;
            title = getResources().getString(R.string.feeling_luck_level_1);
            count = luckValue + "/10";
        }
        titleView.setText(title);
        countView.setText(count);
        levelView.setText(getResources().getString(R.string.feeling_luck_level, lev));
        // Integer percent of the divisor; level 6 uses divisor 1 and shows the bare score as its
        // count.
        int pro = luckValue * 100 / maxProgress;
        // The animated setProgress overload exists only from Android N, so older versions set the
        // value without animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            progressBar.setProgress(pro, true);
        } else {
            progressBar.setProgress(pro);
        }
    }
}
