package com.meldalia.imt.sessions.chat.transdetail.file;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.share.FolderInfo;
import app.share.Post;

import com.blizchat.R;

/**
 * The bar above the collection list of the video detail page: the collection's name and how many
 * files it holds. A tap folds the list away or opens it again. Without a collection the bar is
 * hidden.
 */
public class CollectionInfoView extends LinearLayout {

    private TextView titleView;
    private TextView countView;
    private RecyclerView collectionRecyclerView;
    private boolean folded;

    public CollectionInfoView(Context context) {
        this(context, null);
    }

    public CollectionInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollectionInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        countView = new TextView(context);
        addView(countView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(this::onToggle);
        setVisibility(GONE);
    }

    public void setCollectionRecyclerView(RecyclerView recyclerView) {
        this.collectionRecyclerView = recyclerView;
    }

    /**
     * Shows the collection of the post with its file count; a null post hides the bar.
     */
    public void setCollection(Post post, int count) {
        FolderInfo folder = post == null || post.getMessage() == null ? null : post.getMessage().getFolderInfo();
        if (post == null) {
            setVisibility(GONE);
            return;
        }
        titleView.setText(folder == null ? "" : folder.getName());
        countView.setText(count + " " + getResources().getString(R.string.chat_trans_collection_countText));
        folded = false;
        setVisibility(VISIBLE);
    }

    private void onToggle(View view) {
        if (collectionRecyclerView == null) {
            return;
        }
        folded = !folded;
        collectionRecyclerView.setVisibility(folded ? GONE : VISIBLE);
    }
}
