package com.lenovo.anyshare.share.detail.folder;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Collections;

import app.share.CollectionHeaderView2;
import app.share.MediaItem2;

/**
 * Header of the detail page of one shared item: the collection header (cover, type, sender and
 * the action row) for a collection of just that item. The header is built once the fragment
 * manager its dialogs need is set.
 */
public class SingleFileDetailHeaderView extends FrameLayout {

    private CollectionHeaderView2 header;

    public SingleFileDetailHeaderView(Context context) {
        super(context);
    }

    public SingleFileDetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleFileDetailHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        if (header != null) {
            header.release();
            removeView(header);
        }
        header = new CollectionHeaderView2(getContext(), fragmentManager);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * isOwn is true when the item is the signed-in user's own (upload wording instead of
     * download). Nothing is shown before setFragmentManager or without an item.
     */
    public void bind(MediaItem2 item, boolean isOwn, long uuid, String peerDeviceId, String portalType) {
        if (header == null || item == null) {
            return;
        }
        header.bind(Collections.singletonList(item), item.getContentType(), isOwn, uuid, peerDeviceId, portalType);
    }

    public void release() {
        if (header != null) {
            header.release();
        }
    }
}
