/*
 * Fragment base that inflates a title layout and fills it from a FragmentConfig. onViewCreated
 * finds the bar's views, pads for a translucent status bar and wires the back button. setConfig
 * stores a config and calls popFromStack, which applies back visibility, title, colours and left
 * and right FragmentItems. It also indexes items that have a key in itemsByKey.
 */
package com.meldalia.uikit.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.share.BaseFragment;
import app.share.StatusBarUtils;
import app.share.StringUtils;

import com.blizchat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseTitleFragment extends BaseFragment {

    private View actionBar;
    private ImageView backButton;
    private TextView titleView;
    private LinearLayout leftMenuPanel;
    private LinearLayout rightMenuPanel;
    private FragmentConfig config;
    private volatile boolean inflated = false;
    /**
     * Maps each non-empty item key to the item last added with that key. Filled only by
     * popFromStack.
     */
    private Map<String, FragmentItem> itemsByKey = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.uikit_fragment_basetitle, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Must run before popFromStack can do anything, because it sets the view references and then
     * the inflated flag.
     */
    private void initViews(View root) {
        actionBar = root.findViewById(R.id.action_bar);
        if (StatusBarUtils.isTranslucentSupported()) {
            actionBar.setPadding(0, StringUtils.getStatusBarHeight(getContext()), 0, 0);
        }
        leftMenuPanel = root.findViewById(R.id.left_menu_pannel);
        rightMenuPanel = root.findViewById(R.id.right_menu_pannel);
        backButton = root.findViewById(R.id.action_back_btn);
        titleView = root.findViewById(R.id.action_bar_title);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back clicks are routed to the hosting activity's back handling.
                getActivity().onBackPressed();
            }
        });
        inflated = true;
    }

    /**
     * If called before the view exists, the config is stored but nothing is drawn, since
     * popFromStack returns early.
     */
    public void setConfig(FragmentConfig fragmentConfig) {
        config = fragmentConfig;
        popFromStack();
    }

    /**
     * Applies the stored config to the views. Does nothing while inflated is false or config is
     * null.
     */
    private void popFromStack() {
        if (!inflated || config == null) {
            return;
        }
        if (config.showBack) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }
        // A null title leaves the previous text. The builder's default of an empty string clears
        // it instead.
        if (config.title != null) {
            titleView.setText(config.title);
        }
        if (config.titleColor != Integer.MIN_VALUE) {
            titleView.setTextColor(config.titleColor);
        }
        if (config.backgroundColor != Integer.MIN_VALUE) {
            actionBar.setBackgroundColor(config.backgroundColor);
        }
        // Keeps the layout's first child and removes only views added by earlier calls. Right
        // items are cleared fully below.
        if (leftMenuPanel.getChildCount() > 1) {
            leftMenuPanel.removeViews(1, leftMenuPanel.getChildCount() - 1);
        }
        if (config.leftItems.size() > 0) {
            for (FragmentItem item : config.leftItems) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                leftMenuPanel.addView(item.getView(), lp);
                // Items with a null or empty key are shown but not indexed. A later item with the
                // same key replaces the earlier map entry.
                if (!TextUtils.isEmpty(item.getKey())) {
                    itemsByKey.put(item.getKey(), item);
                }
            }
        }
        rightMenuPanel.removeAllViews();
        if (config.rightItems.size() > 0) {
            for (FragmentItem item : config.rightItems) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                rightMenuPanel.addView(item.getView(), lp);
                if (!TextUtils.isEmpty(item.getKey())) {
                    itemsByKey.put(item.getKey(), item);
                }
            }
        }
    }

    /**
     * Colours use Integer.MIN_VALUE as "not set", so popFromStack leaves the layout's colours when
     * they are unset.
     */
    public static class FragmentConfig {
        boolean showBack;
        String title;
        int backgroundColor = Integer.MIN_VALUE;
        int titleColor = Integer.MIN_VALUE;
        List<FragmentItem> leftItems = new ArrayList<>();
        List<FragmentItem> rightItems = new ArrayList<>();

        public static class FragmentConfigBuilder {
            FragmentConfig config = new FragmentConfig();

            /**
             * Builder defaults show the back button and set an empty title, so applying a built
             * config always overwrites the title text.
             */
            public FragmentConfigBuilder() {
                config.showBack = true;
                config.title = "";
            }

            public FragmentConfigBuilder title(String title) {
                config.title = title;
                return this;
            }

            public FragmentConfig build() {
                return config;
            }
        }
    }

    /**
     * A menu entry supplies the view to place in a panel and an optional key under which the
     * fragment indexes it.
     */
    public static abstract class FragmentItem {
        public abstract String getKey();
        public abstract View getView();
    }
}
