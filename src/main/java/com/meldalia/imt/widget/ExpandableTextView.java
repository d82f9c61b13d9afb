/*
 * Shows text cut to a maximum number of lines that ends in a clickable "... more" link; when
 * expanded, it shows the full text with a clickable "less" link. setContent stores the text, state
 * and listener, then refresh either builds a DynamicLayout at the known width or waits for a
 * global layout pass to learn the view's width. applyLineLimit picks collapse or expand from the
 * layout's line count, and collapse uses findFitOffset to trim the last visible line so the suffix
 * fits. The link spans set clickSuppressed so the same tap does not also run the view's own click.
 */
package com.meldalia.imt.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import app.share.StringUtils;

import com.blizchat.R;

public class ExpandableTextView extends AppCompatTextView {

    private boolean expandable = true;

    private boolean collapsed = true;

    /**
     * Defaults to 4 and is overridden by etv_maxLines; a negative value turns off collapsing in
     * applyLineLimit.
     */
    private int maxLines = 4;

    private String moreText;

    private String lessText;

    private OnExpandListener listener;


    private TextPaint paint;

    /**
     * The width used to lay out text for counting lines. It starts as the screen width minus a
     * fixed margin, and the layout listener replaces it with the measured inner width.
     */
    private int contentWidth;

    private DynamicLayout layout;

    private CharSequence content;

    /**
     * Set by the link spans' onClick and cleared at the start of each touch event; while it is
     * set, performClick reports the click as handled without calling the superclass.
     */
    public boolean clickSuppressed;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
        setupDefaults();
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray mLocalTypeArray = getContext().obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        maxLines = mLocalTypeArray.getInt(R.styleable.ExpandableTextView_etv_maxLines, 4);
        moreText = mLocalTypeArray.getString(R.styleable.ExpandableTextView_etv_moreText);
        lessText = mLocalTypeArray.getString(R.styleable.ExpandableTextView_etv_lessText);
        expandable = mLocalTypeArray.getBoolean(R.styleable.ExpandableTextView_etv_expandable, true);
        mLocalTypeArray.recycle();


        paint = getPaint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Assumes the text spans the screen minus the common_32 margin; refresh uses this value
        // unless it is not positive.
        contentWidth = (int) (StringUtils.getScreenWidth(getContext()) - getResources().getDimension(R.dimen.common_32)) ;
    }

    private void setupDefaults() {

        setFocusable(true);
        setFocusableInTouchMode(true);
        if (TextUtils.isEmpty(moreText)) {
            moreText = getResources().getString(R.string.common_more);
        }
        if (TextUtils.isEmpty(lessText)) {
            lessText = getResources().getString(R.string.common_less);
        }
    }

    public void setContent(CharSequence content, boolean collapsed, OnExpandListener listener) {
        this.listener = listener;
        this.content = content;
        this.collapsed = collapsed;
        refresh();
    }

    private void refresh() {
        // Any pending layout wait is removed first, so repeated calls don't stack registrations of
        // the same listener.
        cancelWait();
        if (content == null) {
            return;
        }
        if (contentWidth <= 0) {
            waitForLayout();
        } else {
            setRealContent(content);
        }
    }

    private void waitForLayout() {
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void cancelWait() {
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    private void setRealContent(CharSequence content) {
        // The line spacing multiplier is 1.2 and padding is included. This layout only counts and
        // measures lines; the view still shows whatever setText receives.
        layout = new DynamicLayout(content, paint, contentWidth, Layout.Alignment.ALIGN_NORMAL, 1.2f, 0, true);
        applyLineLimit();
    }

    @Override
    public boolean performClick() {
        if (clickSuppressed) {
            return true;
        }
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Cleared before the superclass handles the event, so a suppression left from an earlier
        // tap cannot swallow this tap's click.
        clickSuppressed = false;
        return super.onTouchEvent(event);
    }

    private void applyLineLimit() {
        if (collapsed) {
            // A collapsed request with no limit, or with few enough lines, shows the full text,
            // and expand then adds no less link because the count is within maxLines.
            if (maxLines < 0 || layout.getLineCount() <= maxLines) {
                expand();
            } else {
                collapse();
            }
        } else {
            expand();
        }
    }

    private void collapse() {
        collapsed = true;
        int lineStart = maxLines - 1;
        int lineEnd = layout.getLineEnd(lineStart);
        int lineStartOffset = layout.getLineStart(lineStart);
        float lineWidth = layout.getLineWidth(lineStart);
        String hideContent = getHideEndContent();
        float endWidth = paint.measureText(hideContent);
        // The content is cut at the offset findFitOffset picks inside that last line, starting
        // with no extra width reserved.
        SpannableStringBuilder subSpanned = (SpannableStringBuilder) new SpannableStringBuilder(content)
                .subSequence(0, findFitOffset(hideContent, lineEnd, lineStartOffset, lineWidth, endWidth, 0));
        // A trailing newline is dropped so the suffix stays on the kept line instead of starting a
        // new one.
        if (subSpanned.toString().endsWith("\n")) {
            subSpanned = (SpannableStringBuilder) subSpanned
                    .subSequence(0, subSpanned.length() - "\n".length());
        }
        subSpanned.append(hideContent);
        // The span starts 4 characters into the suffix, past "... ", so only the more text is
        // clickable; a click expands the text and calls onExpand.
        subSpanned.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.common_black_transparent_30));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                clickSuppressed = true;
                expand();
                if (listener != null) {
                    listener.onExpand();
                }
            }
        }, subSpanned.length() - hideContent.length() + 4, subSpanned.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        subSpanned.append(" ");
        setText(subSpanned);
    }

    private void expand() {
        SpannableStringBuilder content = new SpannableStringBuilder(this.content);
        // The less link is added only when expanding is enabled, the limit is positive and the
        // text really exceeds it; otherwise the plain content is shown.
        if (expandable && layout.getLineCount() > maxLines && maxLines > 0) {
            String endContent = getExpandEndContent();
            content.append(endContent);
            // The span skips the leading space of the suffix, so only the less text is clickable;
            // a click collapses the text and calls onCollapse.
            content.setSpan(new ClickableSpan() {

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(getResources().getColor(R.color.common_black_transparent_30));
                    ds.setUnderlineText(false);

                }

                @Override
                public void onClick(View widget) {
                    clickSuppressed = true;
                    collapse();
                    if (listener != null) {
                        listener.onCollapse();
                    }
                }
            }, content.length() - endContent.length() + 1, content.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        content.append(" ");
        setText(content);
    }

    // Finds the offset in the last visible line that leaves room for the trailing "more" text.
    private int findFitOffset(String endContent, int lineEnd, int lineOffset, float lineWidth,
                              float endWidth, float groupWidth) {
        // Estimates how many characters fit once the suffix width and any reserved width are
        // removed, by scaling the line's character count by the remaining fraction of its width.
        // For example, a 300px line of 60 characters with a 90px suffix gives (210*60)/300 = 42.
        int approxOffset = (int) (((lineWidth - (endWidth + groupWidth)) * (lineEnd - lineOffset)) / lineWidth);
        // If the estimate is no longer than the suffix itself, the whole line end is returned and
        // the suffix is appended without trimming.
        if (approxOffset <= endContent.length()) {
            return lineEnd;
        }
        // The estimated prefix is measured; if it fits beside the suffix it is used, otherwise the
        // call repeats with one more space width reserved, which shrinks the estimate.
        float test = paint.measureText(content.toString().substring(lineOffset,
                lineOffset + approxOffset));
        if (test <= (lineWidth - endWidth)) {
            return lineOffset + approxOffset;
        } else {
            return findFitOffset(endContent, lineEnd, lineOffset, lineWidth, endWidth,
                    groupWidth + paint.measureText(" "));
        }
    }

    private String getHideEndContent() {
        return String.format("... %s", moreText);
    }

    private String getExpandEndContent() {
        return String.format(" %s", lessText);
    }

    public interface OnExpandListener {

        void onExpand();

        void onCollapse();


    }

    /**
     * Runs on each layout pass until the view has a positive width. It then unregisters itself,
     * takes the width inside the padding as contentWidth and builds the layout for the current
     * content.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            if (getWidth() > 0) {
                cancelWait();
                contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                setRealContent(content);
            }
        }
    };
}
