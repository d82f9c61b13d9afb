/*
 * Shows a title and a flow of tappable tag labels for a list of strings. The tag click listener is
 * fixed at construction, and each setTags call builds a new adapter that inflates one TextView per
 * string into the TagFlowLayout.
 */
package com.meldalia.imt.search.global.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.share.TagAdapter;

import com.blizchat.R;
import com.meldalia.imt.widget.tagflowlayout.TagFlowLayout;

import java.util.List;

public class HotKeysView extends ConstraintLayout {
    private TextView titleView;
    private TagFlowLayout tagsView;
    private TagAdapter<String> adapter;

    public HotKeysView(Context context, TagFlowLayout.OnTagClickListener l) {
        super(context);
        initViews();
        tagsView.setOnTagClickListener(l);
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.explore_key_holder, this);
        titleView = this.findViewById(R.id.title);
        tagsView = this.findViewById(R.id.tags_view);
    }

    /**
     * Replaces any previous adapter; each view is inflated against tagsView only for its layout
     * params and is not attached, since the layout adds what the adapter returns.
     */
    public void setTags(List<String> data) {
        adapter = new TagAdapter<String>(data) {
            @Override
            public View getView(TagFlowLayout parent, int position, String tag) {
                TextView tv = (TextView)LayoutInflater.from(HotKeysView.this.getContext()).inflate(R.layout.tag_text_layout,
                        tagsView, false);
                tv.setText(tag);
                return tv;
            }
        };
        tagsView.setAdapter(adapter);
    }
}
