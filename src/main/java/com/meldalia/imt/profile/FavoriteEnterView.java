/*
 * Shows a summary card of saved content: a total line with the item count and size, one count
 * label for each of five media kinds, and nine cover thumbnails. The caller must pass a Glide
 * RequestManager through setmRequestManager before bindStorage, because bindStorage hands it to
 * ImageLoadHelper for each cover slot that has a stored file. bindStorage reads a SavedStats and
 * can be called again to refresh the card. Each call sets every label and every cover slot again.
 */
package com.meldalia.imt.profile;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.share.ImageLoadHelper;
import app.share.NumberFormatter;
import com.bumptech.glide.RequestManager;
import app.share.SavedStats;

import com.blizchat.R;

import java.util.LinkedList;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class FavoriteEnterView extends ConstraintLayout {

    private TextView saveSizeView;
    private TextView movieCountView;
    private TextView videoCountView;
    private TextView photoCountView;
    private TextView musicCountView;
    private TextView fileCountView;

    /**
     * Cover slots in layout order, cover0 to cover8. Index i here pairs with index i in
     * coverResIds, so both lists must keep the same length and order.
     */
    private LinkedList<ImageView> coverViews;
    /**
     * Built-in drawable for each cover slot. It is passed to ImageLoadHelper when the slot has a
     * stored file, and set directly when it has none.
     */
    private LinkedList<Integer> coverResIds;

    private RequestManager requestManager;

    public FavoriteEnterView(Context context) {
        this(context, null);
    }

    public FavoriteEnterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FavoriteEnterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.favorite_enter_view, this);

        saveSizeView = (TextView) findViewById(R.id.save_size);

        movieCountView = (TextView) findViewById(R.id.movie_count);
        videoCountView = (TextView) findViewById(R.id.video_count);
        photoCountView = (TextView) findViewById(R.id.photo_count);
        musicCountView = (TextView) findViewById(R.id.music_count);
        fileCountView = (TextView) findViewById(R.id.file_count);

        coverViews = new LinkedList<>();
        coverViews.add((ImageView) findViewById(R.id.cover0));
        coverViews.add((ImageView) findViewById(R.id.cover1));
        coverViews.add((ImageView) findViewById(R.id.cover2));
        coverViews.add((ImageView) findViewById(R.id.cover3));
        coverViews.add((ImageView) findViewById(R.id.cover4));
        coverViews.add((ImageView) findViewById(R.id.cover5));
        coverViews.add((ImageView) findViewById(R.id.cover6));
        coverViews.add((ImageView) findViewById(R.id.cover7));
        coverViews.add((ImageView) findViewById(R.id.cover8));

        coverResIds = new LinkedList<>();
        coverResIds.add(R.drawable.favorite_enter_cover_0);
        coverResIds.add(R.drawable.favorite_enter_cover_1);
        coverResIds.add(R.drawable.favorite_enter_cover_2);
        coverResIds.add(R.drawable.favorite_enter_cover_3);
        coverResIds.add(R.drawable.favorite_enter_cover_4);
        coverResIds.add(R.drawable.favorite_enter_cover_5);
        coverResIds.add(R.drawable.favorite_enter_cover_6);
        coverResIds.add(R.drawable.favorite_enter_cover_7);
        coverResIds.add(R.drawable.favorite_enter_cover_8);
    }

    public void setmRequestManager(RequestManager mRequestManager) {
        this.requestManager = mRequestManager;
    }

    public void bindStorage(SavedStats storage) {
        String save_size = "";
        // Sum of the five kind counts, for example 2 movies plus 3 photos gives 5. When the sum is
        // 0 the total line stays empty, and no size is shown.
        long totalFiles = storage.movieCount + storage.videoCount + storage.photoCount + storage.musicCount + storage.documentCount;
        if (totalFiles > 0) {
            save_size = NumberFormatter.formatCount(totalFiles) + " " + saveSizeView.getContext().getResources().getString(R.string.common_content_files);
            // The size is added only when totalSize is positive, giving text of the form "<count>
            // <files label> / <size>". When totalSize is zero, only the count and label show.
            if (storage.totalSize > 0 && !TextUtils.isEmpty(save_size)) {
                String save_size_space = NumberFormatter.formatDateTimePair(getContext(), storage.totalSize);
                save_size += " / " + save_size_space;
            }
        }
        saveSizeView.setText(save_size);

        movieCountView.setText(NumberFormatter.formatCount(storage.movieCount));
        // A count of 0 or less hides its label with GONE, but the text is still set, so a later
        // bind with a positive count shows the right value.
        movieCountView.setVisibility(storage.movieCount > 0 ? VISIBLE : GONE);

        videoCountView.setText(NumberFormatter.formatCount(storage.videoCount));
        videoCountView.setVisibility(storage.videoCount > 0 ? VISIBLE : GONE);

        photoCountView.setText(NumberFormatter.formatCount(storage.photoCount));
        photoCountView.setVisibility(storage.photoCount > 0 ? VISIBLE : GONE);

        musicCountView.setText(NumberFormatter.formatCount(storage.musicCount));
        musicCountView.setVisibility(storage.musicCount > 0 ? VISIBLE : GONE);

        fileCountView.setText(NumberFormatter.formatCount(storage.documentCount));
        fileCountView.setVisibility(storage.documentCount > 0 ? VISIBLE : GONE);

        // Each cover is center-cropped, then rounded with a radius read from the common_2
        // dimension. The transformation is built once per bind and shared by all nine loads.
        RoundedCorners roundTransform = new RoundedCorners((int) getResources().getDimension(R.dimen.common_2));
        MultiTransformation multiTransformation = new MultiTransformation(new CenterCrop(), roundTransform);

        // Fill the cover slots with stored items first, then fall back to the default covers
        for (int i = 0; i < coverViews.size(); i++) {
            // With 3 file names, slots 0 to 2 load those files and slots 3 to 8 show their own
            // default drawables. Names past the ninth are not used.
            if (i < storage.fileNames.size()) {
                ImageLoadHelper.loadUrl(requestManager, storage.fileNames.get(i),
                        coverViews.get(i), coverResIds.get(i), R.drawable.common_video_default_icon,
                        Priority.NORMAL, multiTransformation, false);
            } else {
                // Setting the resource here also replaces any image left in the slot by an earlier
                // bind that had more files.
                coverViews.get(i).setImageResource(coverResIds.get(i));
            }
        }
    }
}
