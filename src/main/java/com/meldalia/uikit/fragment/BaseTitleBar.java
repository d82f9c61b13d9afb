/*
 * Custom title bar view that inflates a fixed layout and redraws itself from a TitleBarConfig. The
 * constructors inflate the layout and cache its child views. setConfig stores a config, and each
 * setter edits that stored config and calls refresh, which rebuilds back button, title, logo,
 * subtitle, colours, menu items and bottom line from it. TitleBarConfigBuilder assembles configs.
 * IconItem and TextItem are the menu entries that refresh places into the left or right panel
 * using each item's width and height.
 */
package com.meldalia.uikit.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.share.StatusBarUtils;
import app.share.StringUtils;

import com.blizchat.R;

import java.util.ArrayList;
import java.util.List;

public class BaseTitleBar extends FrameLayout {
    private View actionBar;
    private ImageView backButton;
    private TextView titleView;
    private TextView subTitleView;
    private LinearLayout leftMenuPanel;
    private LinearLayout rightMenuPanel;
    private View bottomLine;
    /**
     * Shared with the caller who built it: setters write into this object directly, so setConfig
     * must be called before any setter or getTitle.
     */
    private TitleBarConfig config;
    /**
     * Set only at the end of init, after all child views are found. refresh checks it so it never
     * touches a view reference that is still null.
     */
    private volatile boolean inflated = false;

    public BaseTitleBar(Context context) {
        super(context);
        init(context);
    }

    public BaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates into this view itself (the root is this FrameLayout), so the lookups below search
     * the freshly added layout.
     */
    private void init(Context context) {
        final View root = View.inflate(context, R.layout.uikit_base_title_bar, this);
        root.setClickable(true);
        setNavgationHeight(root);
        actionBar = root.findViewById(R.id.action_bar);
        leftMenuPanel = root.findViewById(R.id.left_menu_pannel);
        rightMenuPanel = root.findViewById(R.id.right_menu_pannel);
        backButton = root.findViewById(R.id.action_back_btn);
        titleView = root.findViewById(R.id.action_bar_title);
        subTitleView = root.findViewById(R.id.action_bar_sub_title);
        bottomLine = root.findViewById(R.id.bottom_line);
        inflated = true;
    }

    public void setTitleLogo(Drawable logo) {
        config.logo = logo;
        refresh();
    }

    public void setTitle(String title) {
        config.title = title;
        refresh();
    }

    public String getTitle() {
        return config.title;
    }

    public void setSubTitle(String title) {
        config.subTitle = title;
        refresh();
    }

    /**
     * Replaces every existing right item with the given one. Passing null leaves the right panel
     * empty.
     */
    public void setRightMenu(TitleBarItem item) {
        config.rightItems.clear();
        if (item != null) {
            config.rightItems.add(item);
        }
        refresh();
    }

    public void setBottomLineVisiblity(boolean visible) {
        config.bottomLineVisible = visible;
        refresh();
    }

    public TextView getTitleView() {
        return titleView;
    }

    public ImageView getBackBtn() {
        return backButton;
    }

    public void setConfig(TitleBarConfig config) {
        this.config = config;
        refresh();
    }

    /**
     * The height is the common_72 dimension minus the status bar height. For example, with 72 px
     * and a 24 px status bar the root gets 48 px, truncated to an int.
     */
    private void setNavgationHeight(View rootView) {
        float offset = getResources().getDimension(R.dimen.common_72);
        int statusBarHeight = StringUtils.getStatusBarHeight(getContext());
        float contentHeight = offset - (float) statusBarHeight;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) contentHeight);
        rootView.setLayoutParams(lp);
    }

    /**
     * Rebuilds the whole bar from config on every call, so calling it repeatedly gives the same
     * result. Does nothing until init has finished or while no config is set.
     */
    private void refresh() {
        if (!inflated || config == null) {
            return;
        }
        if (config.showBack) {
            backButton.setVisibility(View.VISIBLE);
            if (config.backClickListener != null) {
                backButton.setOnClickListener(config.backClickListener);
            }
        } else {
            backButton.setVisibility(View.GONE);
        }
        // Integer.MIN_VALUE means "not set" for the icon and both colours, so the layout's own
        // values stay in place.
        if (config.backIcon != Integer.MIN_VALUE) {
            backButton.setImageResource(config.backIcon);
        }
        // Pads the bar by the status bar height only when translucent bars are supported. Turning
        // fitStatusBar off later does not remove padding already applied.
        if (config.fitStatusBar) {
            if (StatusBarUtils.isTranslucentSupported()) {
                actionBar.setPadding(0, StringUtils.getStatusBarHeight(getContext()), 0, 0);
            }
        }
        // The logo is drawn as the title's left compound drawable, sized to common_80 by common_16
        // pixels. A non-null title clears compound drawables just below, so the logo shows only
        // when title is null.
        if (config.logo != null) {
            Drawable drawable = config.logo;
            int qw = getContext().getResources().getDimensionPixelOffset(R.dimen.common_80);
            int qh = getContext().getResources().getDimensionPixelOffset(R.dimen.common_16);
            drawable.setBounds(0, 0, qw, qh);
            titleView.setCompoundDrawables(drawable,null,null,null);
        }
        if (config.title != null) {
            titleView.setText(config.title);
            titleView.setCompoundDrawables(null,null,null,null);
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            titleView.setText("");
        }
        // Visibility is applied after the text, so showTitle false hides even a set title or logo.
        titleView.setVisibility(config.showTitle ? VISIBLE : GONE);
        if (!TextUtils.isEmpty(config.subTitle)) {
            subTitleView.setVisibility(VISIBLE);
            subTitleView.setText(config.subTitle);
        } else {
            subTitleView.setVisibility(GONE);
        }
        if (config.titleColor != Integer.MIN_VALUE) {
            titleView.setTextColor(config.titleColor);
        }
        if (config.backgroundColor != Integer.MIN_VALUE) {
            actionBar.setBackgroundColor(config.backgroundColor);
        }
        // Keeps the first child from the layout and removes only views added by earlier refreshes.
        // Otherwise left items would pile up on each call.
        if (leftMenuPanel.getChildCount() > 1) {
            leftMenuPanel.removeViews(1, leftMenuPanel.getChildCount() - 1);
        }
        if (config.leftItems.size() > 0) {
            for (TitleBarItem item : config.leftItems) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(item.width, item.height);
                // Each left item gets an end margin and each right item a start margin of
                // common_margin_level_1, spacing them away from the neighbouring content.
                int margin = (int) getContext().getResources().getDimension(R.dimen.common_margin_level_1);
                lp.setMarginEnd(margin);
                leftMenuPanel.addView(item.getView(), lp);
            }
        }
        // The right panel has no fixed child, so it is cleared completely before re-adding.
        rightMenuPanel.removeAllViews();
        if (config.rightItems.size() > 0) {
            for (TitleBarItem item : config.rightItems) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(item.width, item.height);
                int margin = (int) getContext().getResources().getDimension(R.dimen.common_margin_level_1);
                lp.setMarginStart(margin);
                rightMenuPanel.addView(item.getView(), lp);
            }
        }

        // Defaults to false on a bare TitleBarConfig but true when built through the builder.
        bottomLine.setVisibility(config.bottomLineVisible ? VISIBLE : GONE);
    }

    /**
     * Plain holder read by refresh. Fields are package-private, so outside this package it is
     * filled only through the builder.
     */
    public static class TitleBarConfig {
        boolean showBack;
        int backIcon = Integer.MIN_VALUE;
        View.OnClickListener backClickListener;
        String title;
        boolean showTitle = true;
        String subTitle;
        int backgroundColor = Integer.MIN_VALUE;
        int titleColor = Integer.MIN_VALUE;
        boolean fitStatusBar;
        List<TitleBarItem> leftItems = new ArrayList<>();
        List<TitleBarItem> rightItems = new ArrayList<>();
        Drawable logo;
        boolean bottomLineVisible;

        /**
         * Unlike a bare config, the builder turns on showBack and bottomLineVisible by default.
         */
        public static class TitleBarConfigBuilder {
            TitleBarConfig config = new TitleBarConfig();

            public TitleBarConfigBuilder() {
                config.showBack = true;
                config.bottomLineVisible = true;
            }

            public TitleBarConfigBuilder showBack(boolean showBack) {
                config.showBack = showBack;
                return this;
            }

            public TitleBarConfigBuilder fitStatusBar(boolean fit) {
                config.fitStatusBar = fit;
                return this;
            }

            public TitleBarConfigBuilder backIcon(int icon) {
                config.backIcon = icon;
                return this;
            }

            public TitleBarConfigBuilder backClickListener(View.OnClickListener l) {
                config.backClickListener = l;
                return this;
            }

            public TitleBarConfigBuilder title(String title) {
                config.title = title;
                return this;
            }

            public TitleBarConfigBuilder showTitle(boolean show) {
                config.showTitle = show;
                return this;
            }

            public TitleBarConfigBuilder backgroundColor(int color) {
                config.backgroundColor = color;
                return this;
            }

            public TitleBarConfigBuilder titleColor(int color) {
                config.titleColor = color;
                return this;
            }

            /**
             * A null item is ignored, so the right list never holds null entries.
             */
            public TitleBarConfigBuilder addRightItem(TitleBarItem item) {
                if (item == null) {
                    return this;
                }
                config.rightItems.add(item);
                return this;
            }

            public TitleBarConfigBuilder bottomLineVisible(boolean visible) {
                config.bottomLineVisible = visible;
                return this;
            }

            /**
             * Returns the builder's own instance rather than a copy, so later builder calls also
             * change a config already passed to setConfig.
             */
            public TitleBarConfig build() {
                return config;
            }
        }
    }

    /**
     * By default an item is as wide as its content and as tall as the panel. Subclasses may
     * overwrite both.
     */
    public static abstract class TitleBarItem {
        int width = LayoutParams.WRAP_CONTENT;
        int height = LayoutParams.MATCH_PARENT;

        public abstract void setClickListener(View.OnClickListener l);

        public abstract View getView();
    }

    public static class IconItem extends TitleBarItem {
        ImageView iconView;

        public IconItem(Context context, int icon, int icon_w, int icon_h) {
            iconView = new ImageView(context);
            iconView.setImageResource(icon);
            iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int containerSize = context.getResources().getDimensionPixelOffset(R.dimen.common_44);
            // The icon is centred in a square of common_44. For example, if that is 44 px and the
            // icon is 24×20, padding is 10 px left and right and 12 px top and bottom, and the
            // item is 44×44. A larger icon gets zero padding and its own size.
            int padding = Math.max(0, containerSize - icon_w) / 2;
            int paddingY = Math.max(0, containerSize - icon_h) / 2;
            iconView.setPadding(padding, paddingY, padding, paddingY);
            this.width = Math.max(containerSize, icon_w);
            this.height = Math.max(containerSize, icon_h);
        }

        @Override
        public void setClickListener(View.OnClickListener l) {
            iconView.setOnClickListener(l);
        }

        @Override
        public View getView() {
            return iconView;
        }
    }

    public static class TextItem extends TitleBarItem {
        TextView textView;

        public TextItem(Context context, String str) {
            textView = new TextView(context);
            textView.setText(str);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            int textColor = context.getResources().getColor(R.color.common_titlebar_textcolor);
            int padding = (int) context.getResources().getDimension(R.dimen.common_15);
            textView.setTextColor(textColor);
            textView.setPadding(padding, 0, padding, 0);
            // The minimum width and the horizontal padding give short labels a tap area of at
            // least common_44. The text size is set in raw pixels because the resource is already
            // resolved to pixels.
            textView.setMinimumWidth((int) context.getResources().getDimension(R.dimen.common_44));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.common_text_size_16sp));
        }

        @Override
        public void setClickListener(View.OnClickListener l) {
            textView.setOnClickListener(l);
        }

        @Override
        public View getView() {
            return getTextView();
        }

        public TextView getTextView() {
            return textView;
        }
    }
}
