/*
 * Shows a swipeable pager of preview pages that arrive in the fragment arguments, with one
 * PhotoPreviewFragment3 per page (built by PreviewPagerAdapter2). onViewCreated restores the page
 * list from a serialized argument, then builds the title bar, the pager and, last, the adapter,
 * which it points at the requested index. A BadgeManager listener hides the title bar in
 * fullscreen and shows it otherwise; it is added at the end of onViewCreated and removed in
 * onDestroyView.
 */
package app.share;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blizchat.R;
import com.meldalia.uikit.fragment.BaseTitleBar;

import java.util.List;

public class ChatPreviewFragment extends BaseFragment {
    private PreviewPagerAdapter2 adapter;
    private int index;
    private String keyword;
    private List<String> pages;
    private BaseTitleBar titleBar;
    private ViewPager viewPager;
    /**
     * Maps the fullscreen flag to title bar visibility: true sets GONE so the bar takes no space,
     * false sets VISIBLE again.
     */
    private BadgeManager.ActionListener fullscreenListener = new BadgeManager.ActionListener() {
        @Override
        public void onFlag(boolean isFullscreen) {
            super.onFlag(isFullscreen);
            if (isFullscreen) {
                ChatPreviewFragment.this.titleBar.setVisibility(View.GONE);
            } else {
                ChatPreviewFragment.this.titleBar.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.preview_pager_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        Preconditions.checkNotNull(arguments);
        // The page list arrives as a string under "key_obj" that AppContext.restoreObject turns
        // back into an object; index and keyword are read before the type check but only used if
        // it passes.
        Object object = AppContext.restoreObject(arguments.getString("key_obj"));
        this.index = arguments.getInt("key_index");
        this.keyword = arguments.getString("key_word");
        // A missing object also fails the instanceof test, so any non-List ends the hosting
        // activity and nothing else is set up.
        if (object == null || !(object instanceof List)) {
            getActivity().finish();
            return;
        }
        // Unchecked cast: the elements are later handed to the adapter as strings.
        this.pages = (List) object;
        // Order matters: initViewPager assigns viewPager, which popFromStack then uses for
        // setAdapter and setCurrentItem.
        initTitleBar(view);
        initViewPager(view);
        popFromStack();
        BadgeManager.getInstance().addActionListener(this.fullscreenListener);
    }

    @Override
    public void onDestroyView() {
        BadgeManager.getInstance().removeActionListener(this.fullscreenListener);
        super.onDestroyView();
    }

    @Override
    public boolean isLightTheme() {
        return false;
    }

    private void initTitleBar(View view) {
        this.titleBar = (BaseTitleBar) view.findViewById(R.id.title_bar);
        // A null or empty keyword falls back to the generic screenshot title string.
        BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder builder = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder().showBack(true).fitStatusBar(true).bottomLineVisible(false).title(TextUtils.isEmpty(this.keyword) ? getString(R.string.common_content_screenshot) : this.keyword).backIcon(R.drawable.titlebar_white).backgroundColor(getResources().getColor(R.color.common_black_transparent_30)).titleColor(getResources().getColor(R.color.common_textcolor_ffffff)).backClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatPreviewFragment.this.getActivity().onBackPressed();
            }
        });
        this.titleBar.setConfig(builder.build());
    }

    private void initViewPager(View view) {
        this.viewPager = (ViewPager) view.findViewById(R.id.preview_viewpager);
        // Keeps one page on each side of the current one attached.
        this.viewPager.setOffscreenPageLimit(1);
        View saveBtn = view.findViewById(R.id.photo_save);
        // The layout may have no save button, hence the null check; when present it is hidden.
        if (saveBtn != null) {
            saveBtn.setVisibility(View.GONE);
        }
    }

    private void popFromStack() {
        this.adapter = new PreviewPagerAdapter2(getChildFragmentManager());
        this.adapter.setPages(this.pages);
        this.viewPager.setAdapter(this.adapter);
        // Selecting the index only after setAdapter means the pager already has its pages to move
        // to.
        this.viewPager.setCurrentItem(this.index);
    }
}
