/*
 * Builds the following screen: a title bar with back and add-friend actions, and a pager whose
 * pages are the follow list and, when remote config allows, the topic list. Title clicks and pager
 * swipes both go through selectPage, which keeps currentPage, the highlighted title and the pager
 * in step and logs a show event for the page. The pager listener also forwards scroll state and
 * offsets to the title bar so its indicator follows the swipe.
 */
package app.share;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blizchat.R;
import com.meldalia.imt.content.ContentPagersTitleBar;
import com.meldalia.uikit.fragment.BaseTitleBar;

import java.util.ArrayList;
import java.util.List;

public class FollowingFragment extends BaseFragment {
    private BaseTitleBar titleBar;

    private ContentPagersTitleBar pagerTitleBar;
    private ViewPager viewPager;

    private FollowingFragment2 followPage;
    private TopicListFragment topicPage;

    /**
     * Page order matters: index 0 is always the follow page and index 1 the topic page, and
     * selectPage and the title order rely on these indices.
     */
    private List<BaseFragment> pages = new ArrayList<>();

    /**
     * -1 matches no page, so the first selectPage call for any position always goes through.
     */
    private int currentPage = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.following_page_layout, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleBar(view);
        initPager(view);
        popFromStack();
    }

    private void initTitleBar(View root) {
        titleBar = root.findViewById(R.id.title_bar);
        int iconSize = getResources().getDimensionPixelOffset(R.dimen.common_22);
        BaseTitleBar.IconItem add = new BaseTitleBar.IconItem(getContext(), R.drawable.main_bottom_profile, iconSize, iconSize);
        add.setClickListener(v -> onAddFriendClick(v));

        BaseTitleBar.TitleBarConfig config = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .showBack(true)
                .addRightItem(add)
                .title(getResources().getString(R.string.common_operate_following))
                .bottomLineVisible(false)
                .backClickListener(v -> onBackClick(v))
                .build();
        titleBar.setConfig(config);
    }


    private void onAddFriendClick(View v) {
        PageRouterHolder.getRouter().openProfilePage(getContext());
        Tracker.clickVe(EventBuilder.of("/Following")
                .append("/AddFriend")
                .append("/0")
                .build());
    }

    private void onBackClick(View v) {
        getActivity().onBackPressed();
    }

    private void initPager(View root) {
        pagerTitleBar = root.findViewById(R.id.pager_title_bar);
        pagerTitleBar.setIndicateViewColor(R.color.common_base_color_green);
        viewPager = root.findViewById(R.id.pager_view);

        followPage = new FollowingFragment2();

        pages.add(0, followPage);

        pagerTitleBar.addTitle(getResources().getString(R.string.common_operate_follow), 1, R.color.common_textcolor_191919);

        // The remote flag decides whether a second, topic page exists; its default is true on any
        // flavor but the default one. With the flag off only one page is shown, so the title strip
        // is hidden.
        if(RemoteConfig.getBoolean("show_following_topic", !AppFlavor.isDefaultFlavor())) {
            topicPage = new TopicListFragment();
            pages.add(1, topicPage);
            pagerTitleBar.addTitle(getResources().getString(R.string.common_content_topic), 1, R.color.common_textcolor_191919);
        }
        else {
            pagerTitleBar.setVisibility(View.GONE);
        }

        pagerTitleBar.setOnTitleClickListener(onTitleClickListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // The adapter gets this same pages list, so every page must be added before this point;
        // the offscreen limit of 2 keeps both pages alive while switching.
        SearchPagerAdapter pagerAdapter = new SearchPagerAdapter(getChildFragmentManager(), pages);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(2);
        // Starts on the follow page and colors its title to match.
        viewPager.setCurrentItem(0, false);
        pagerTitleBar.setCurrentItemColored(0, R.color.common_textcolor_191919);

    }

    /**
     * Field initializers run at construction, so this listener and pageChangeListener already
     * exist when initPager registers them.
     */
    ContentPagersTitleBar.TitleClickListener onTitleClickListener = position -> selectPage(position);

    private void selectPage(int position) {
        // Breaks the loop of title click, setCurrentItem, onPageSelected and selectPage: the
        // second call sees the same position and returns.
        if(position == currentPage){
            return;
        }
        currentPage = position;
        pagerTitleBar.setCurrentItemColored(currentPage, R.color.common_textcolor_191919);
        viewPager.setCurrentItem(position);
        // Each switch logs one show event: /Following/Follow/0 for page 0 and /Following/Topic/0
        // for page 1.
        if(position == 0){
            getPreviousFragment();
        }
        else if(position == 1){
            getLegacyColor();
        }
    }

    private void popFromStack() {
    }

    private void getPreviousFragment(){
        Tracker.showVe(EventBuilder.of("/Following")
                .append("/Follow")
                .append("/0")
                .build());
    }

    private void getLegacyColor(){
        Tracker.showVe(EventBuilder.of("/Following")
                .append("/Topic")
                .append("/0")
                .build());
    }


    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int position) {
            // The argument is the ViewPager scroll state (idle, dragging or settling), passed on
            // for the title bar's indicator.
            pagerTitleBar.setState(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            pagerTitleBar.onPageScrolled(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // A swipe lands here; a change started by selectPage has already set currentPage, so
            // it is not handled twice.
            if(currentPage != position){
                selectPage(position);
            }
        }
    };
}
