package app.share;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.blizchat.R;
import com.meldalia.imt.discover.following.DiscoveryPagersTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The Feed tab of the main screen: a title bar with the Trending and Following pages, and the
 * pager that holds them. The pages report refreshes here, which clear the hint on their title.
 */
public class DiscoveryPageFragment extends BaseFragment implements EmptyListener {
    private static final int TRENDING = 0;
    private static final int FOLLOWING = 1;

    private DiscoveryPagersTitleBar titleBar;
    private ViewPager viewPager;
    private DiscoverFragment trendingPage;
    private FollowingDiscoveryFragment followingPage;
    private final List<BaseFragment> pages = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        titleBar = new DiscoveryPagersTitleBar(inflater.getContext());
        root.addView(titleBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        viewPager = new ViewPager(inflater.getContext());
        // The pager's fragments are found again by the pager's id, so it needs one.
        viewPager.setId(View.generateViewId());
        root.addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        trendingPage = new DiscoverFragment();
        trendingPage.setEmptyListener(this);
        followingPage = new FollowingDiscoveryFragment();
        followingPage.setPageCallback(this);
        pages.clear();
        pages.add(TRENDING, trendingPage);
        pages.add(FOLLOWING, followingPage);

        titleBar.addTitle(getString(R.string.common_content_trending), 1, R.color.common_textcolor_191919);
        titleBar.addTitle(getString(R.string.common_operate_following), 1, R.color.common_textcolor_191919);
        titleBar.setOnTitleClickListener(new DiscoveryPagersTitleBar.TitleClickListener() {
            @Override
            public void onTitleClick(int item) {
                viewPager.setCurrentItem(item);
            }

            @Override
            public void onCurrentTitleClick(int item) {
                scrollToTop();
            }
        });

        viewPager.setAdapter(new SearchPagerAdapter(getChildFragmentManager(), pages));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                titleBar.onPageScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                titleBar.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                titleBar.setState(state);
            }
        });
        viewPager.setCurrentItem(TRENDING, false);
        titleBar.setCurrentItem(TRENDING);
    }

    @Override
    public String getTitle() {
        return "/Discover";
    }

    /**
     * A page reloaded: the hint on its title goes away unless the page hands one on.
     */
    @Override
    public void onRefreshed(String hint) {
        if (titleBar != null) {
            titleBar.updateHintVisibility(FOLLOWING, hint == null || hint.isEmpty() ? 0 : 1);
        }
    }

    /**
     * Back to the top of the Following page, refreshing it (the Trending page refreshes by pull).
     */
    public void scrollToTop() {
        if (viewPager != null && viewPager.getCurrentItem() == FOLLOWING && followingPage != null) {
            followingPage.scrollToTop(true);
        }
    }

    /**
     * Shows the Following page, where new posts of followed users are.
     */
    public void showFollowingPage() {
        if (viewPager != null) {
            viewPager.setCurrentItem(FOLLOWING, false);
            titleBar.setCurrentItem(FOLLOWING);
        }
    }
}
