/*
 * Shows an app detection report as a collapsible panel: a title, a list of check results with pass
 * or warning icons, and a button that toggles the details open and closed. The constructor builds
 * the adapter, so it already exists when onFinishInflate looks up the child views and attaches it.
 * onFinishInflate then binds the held report and applies the expand state. bindResult hides the
 * whole layout when there is no report; otherwise it fills the adapter and sizes the list to its
 * row count. The button flips the shared expanded flag and redraws through updateExpandState, but
 * does nothing while no report is held.
 */
package com.lenovo.anyshare.share.session.viewholder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.share.AppDetector;

import com.blizchat.R;

import java.util.ArrayList;
import java.util.List;

public class AppDetectLayout extends LinearLayout {

    private TextView actionButton;
    private TextView riskContentTitle;
    private View riskContent;
    private ListView resultInfoList;
    private ResultInfoAdapter resultAdapter;
    private AppDetector.Report detectResult;
    private ViewStub portalStub;

    /**
     * Starts true, so the panel first appears open, with the close label and the up arrow.
     */
    private boolean expanded = true;
    /**
     * Read by updateExpandState on every toggle to show or hide the risk action row.
     */
    private boolean hasRiskAction = false;

    private boolean inflated = false;

    public AppDetectLayout(Context context) {
        this(context, null);
    }

    public AppDetectLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppDetectLayout(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        initAdapter(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Child views are looked up here, after inflation, because bindResult and
        // updateExpandState below dereference them.
        riskContent = findViewById(R.id.risk_content);
        actionButton = (TextView) findViewById(R.id.action_button);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap is ignored while no report is held, which matches bindResult hiding the
                // layout in that case.
                if(null == detectResult) {
                    return;
                }
                expanded = !expanded;
                updateExpandState(expanded);
            }
        });
        riskContentTitle = (TextView) findViewById(R.id.risk_content_title);
        resultInfoList = (ListView) findViewById(R.id.result_info_list);
        resultInfoList.setAdapter(resultAdapter);
        portalStub = (ViewStub) findViewById(R.id.portal_trans_app_ad_detect);

        inflated = true;

        // Binding runs before the expand state so that the visibility and the list height are
        // settled first.
        bindResult(detectResult);
        updateExpandState(expanded);

    }

    private void initAdapter(Context context) {
        resultAdapter = new ResultInfoAdapter(context);
    }

    /**
     * Shows a report by writing its title, handing its items to the adapter and resizing the list;
     * a null report makes the whole layout GONE instead.
     */
    private void bindResult(AppDetector.Report result) {

        if(null == result) {
            setVisibility(GONE);
            return;
        }
        // A null or empty title leaves the title text the layout already has.
        if(!TextUtils.isEmpty(result.getTitle())) {
            riskContentTitle.setText(result.getTitle());
        }

        resultAdapter.setItems(result.getItems());

        // Size the list so that every row is shown without scrolling
        ViewGroup.LayoutParams layoutParams = resultInfoList.getLayoutParams();
        // The cast requires the list's parent to be a LinearLayout. Example: three rows give a
        // height of three times the pixel size of 30dp.
        LinearLayout.LayoutParams params = (LayoutParams) layoutParams;
        params.height = getContext().getResources().getDimensionPixelSize(R.dimen.common_dimens_30dp) * resultAdapter.getCount();
        resultInfoList.setLayoutParams(params);

        setVisibility(VISIBLE);

    }

    /**
     * Takes the state as a parameter instead of reading the field; both callers pass the field.
     */
    private void updateExpandState(boolean expanded) {
        findViewById(R.id.risk_action_layout).setVisibility(hasRiskAction ? VISIBLE : GONE);

        if(expanded) {
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.share_session_app_detect_arrow_up);
            // setCompoundDrawables draws the drawable using its own bounds, so without this call
            // the arrow would have zero size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            actionButton.setCompoundDrawables(null, null, drawable, null);
            actionButton.setText(R.string.share_session_app_detect_action_close);
            actionButton.invalidateDrawable(drawable);

            riskContent.setVisibility(VISIBLE);
        } else {
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.share_session_app_detect_arrow_down);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            actionButton.setCompoundDrawables(null, null, drawable, null);
            actionButton.invalidateDrawable(drawable);

            actionButton.setText(R.string.share_session_app_detect_action_more);

            riskContent.setVisibility(GONE);
        }
    }

    /**
     * Feeds result rows to the list and keeps three default rows from string resources to fall
     * back on.
     */
    static class ResultInfoAdapter extends BaseAdapter {

        private Context context;
        private List<AppDetector.Item> defaultItems = new ArrayList<AppDetector.Item>();
        private List<AppDetector.Item> items = new ArrayList<AppDetector.Item>();

        public ResultInfoAdapter(Context context) {
            this.context = context;

            // The defaults have status 0, so they render with the warning icon.
            defaultItems.add(new AppDetector.Item(0, this.context.getResources().getString(R.string.share_session_app_detect_first_item_desc), this.context.getResources().getString(R.string.share_session_app_detect_first_item_result)));
            defaultItems.add(new AppDetector.Item(0, this.context.getResources().getString(R.string.share_session_app_detect_second_item_desc), this.context.getResources().getString(R.string.share_session_app_detect_second_item_result)));
            defaultItems.add(new AppDetector.Item(0, this.context.getResources().getString(R.string.share_session_app_detect_third_item_desc), this.context.getResources().getString(R.string.share_session_app_detect_third_item_result)));

            items.addAll(defaultItems);

        }

        /**
         * The list must not be null, since isEmpty is called on it directly. Callers must refresh
         * the list themselves, because this method does not notify the adapter of the change.
         */
        public void setItems(List<AppDetector.Item> list) {
            items.clear();

            // Fall back to the default items when the result has none
            if (list.isEmpty()) {
                items.addAll(defaultItems);
            } else {
                items.addAll(list);
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // For an out-of-range position, the convert view is handed back unchanged.
            if(i >= items.size())
                return view;

            ResultItemHolder vh;

            // New rows cache their child views in a tag; recycled rows reuse that holder instead
            // of searching again.
            if(view == null) {
                vh = new ResultItemHolder();
                view = View.inflate(context, R.layout.portal_trans_app_detect_result_info_item, null);

                vh.icon = (ImageView) view.findViewById(R.id.result_icon);
                vh.title = (TextView) view.findViewById(R.id.result_info_title);
                vh.text = (TextView) view.findViewById(R.id.result_info_text);

                view.setTag(vh);
            } else {
                vh = (ResultItemHolder) view.getTag();
            }

            AppDetector.Item item = items.get(i);

            // Any non-zero status shows the pass icon, and zero shows the warning icon.
            if(0 != item.getStatus()) {
                vh.icon.setImageResource(R.drawable.share_session_app_detect_result_right);
            } else {
                vh.icon.setImageResource(R.drawable.share_session_app_detect_result_warning);
            }

            if(!TextUtils.isEmpty(item.getDescription())) {
                vh.title.setText(item.getDescription());
            } else if(i < 3) {
                vh.title.setText(defaultItems.get(i).getDescription());
            }

            if(!TextUtils.isEmpty(item.getResult())) {
                // The result is wrapped by the divider format string and prefixed with a space.
                vh.text.setText(" " + context.getString(R.string.share_session_app_detect_item_result_divider, item.getResult()));
            } else if(i < 3) {
                vh.text.setText(" " + context.getString(R.string.share_session_app_detect_item_result_divider, defaultItems.get(i).getResult()));
            }

            return view;
        }
    }

    /**
     * Holds one row's views so getView can refill a recycled row without another lookup.
     */
    static class ResultItemHolder {

        ImageView icon;
        TextView title, text;

        private ResultItemHolder() {}
    }
}
