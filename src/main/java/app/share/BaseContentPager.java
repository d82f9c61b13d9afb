package app.share;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meldalia.imt.content.ContentPagersTitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The content picker's pages under a row of tab titles: a subclass names the media types and
 * builds one page for each; a page loads from the content source when it is first shown, and its
 * item checks reach the OnPageChangeListener.
 */
public abstract class BaseContentPager {

    /**
     * Told which page is shown and which items the user checks or unchecks on the pages.
     */
    public interface OnPageChangeListener {
        void onPageSelected(int position);

        void onItemCheckChanged(View view, boolean checked, ContentEntry entry);

        void onItemCheckChanged(View view, boolean checked, BaseItem folder);
    }

    protected Context context;
    protected MediaType[] types;
    /** The same types in the order the default page is looked up by. */
    protected MediaType[] altTypes;
    protected int typeCount;
    protected boolean supportSelectFolder;
    protected boolean multiSelect = true;
    protected LoadableContentView2.LoadContentListener loadContentListener;
    protected List<LoadableContentView2> pageViews = new ArrayList<LoadableContentView2>();
    protected Map<MediaType, LoadableContentView2> pageMap = new HashMap<MediaType, LoadableContentView2>();
    protected ContentPagersTitleBar tabs;
    protected ViewPager pager;
    private ContentSource contentSource;
    private OnPageChangeListener pageChangeListener;

    /**
     * Forwards the pages' item checks; in single-select mode a check first clears the others.
     */
    private final BaseContentView.SelectionListener operateListener = new BaseContentView.SelectionListener() {
        @Override
        public void onItemSelected(View view, boolean checked, ContentEntry entry) {
            if (checked && !multiSelect) {
                clearChecked();
                setItemChecked(entry, true);
            }
            if (pageChangeListener == null) {
                return;
            }
            if (entry instanceof BaseItem) {
                pageChangeListener.onItemCheckChanged(view, checked, (BaseItem) entry);
            } else {
                pageChangeListener.onItemCheckChanged(view, checked, entry);
            }
        }
    };

    public BaseContentPager(Context context, ViewGroup parent) {
        this.context = context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        tabs = new ContentPagersTitleBar(context);
        root.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        parent.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        setupTypes();
        createTabs();
        for (LoadableContentView2 page : pageViews) {
            page.setSelectionListener(operateListener);
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                LoadableContentView2 page = pageViews.get(position);
                container.addView(page);
                // A list off the pager missed its adapter's changes (checks cleared on another
                // page) and drops taps until it is laid out again.
                if (page.boundList != null) {
                    page.boundList.requestLayout();
                }
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tabs.onPageScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                tabs.setCurrentItem(position);
                loadPage(position);
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                tabs.setState(state);
            }
        });
        tabs.setOnTitleClickListener(new ContentPagersTitleBar.TitleClickListener() {
            @Override
            public void onItemClick(int position) {
                switchToPage(position);
            }
        });
    }

    /** Fills types, altTypes and typeCount. */
    protected abstract void setupTypes();

    /** Builds the pages into pageViews and pageMap, with a tab title each. */
    protected abstract void createTabs();

    /** Gives a page the loader of its media type. */
    protected abstract void bindDataLoader(LoadableContentView2 pageView, MediaType type);

    public MediaType[] getTypes() {
        return types;
    }

    public void setSupportSelectFolder(boolean supportSelectFolder) {
        this.supportSelectFolder = supportSelectFolder;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /** Hands the pages' item and folder checks to the listener, as setOnPageChangeListener does. */
    public void setItemCheckListener(final ContentOperation.Listener listener) {
        setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onItemCheckChanged(View view, boolean checked, ContentEntry entry) {
                listener.onItemChecked(view, checked, entry);
            }

            @Override
            public void onItemCheckChanged(View view, boolean checked, BaseItem folder) {
                listener.onItemChecked(view, checked, folder);
            }
        });
    }

    /** How many items are checked on the page of the type; 0 for a type the pager has not. */
    public int getSelectedCount(MediaType type) {
        LoadableContentView2 page = pageMap.get(type);
        return page != null ? page.selectionTracker.getSelectedCount() : 0;
    }

    public BaseContentView.SelectionListener getOperateListener() {
        return operateListener;
    }

    /** Sets the source the pages load from and loads the page shown now. */
    public void setContentSource(ContentSource contentSource) {
        this.contentSource = contentSource;
        loadPage(pager.getCurrentItem());
    }

    public void switchToPage(int page) {
        if (page < 0 || page >= pageViews.size()) {
            return;
        }
        pager.setCurrentItem(page, false);
        tabs.setCurrentItem(page);
        loadPage(page);
    }

    /** The page of the type, or the first page for a type the pager has not. */
    public int getPageIndex(MediaType type) {
        for (int i = 0; i < typeCount; i++) {
            if (types[i] == type) {
                return i;
            }
        }
        return 0;
    }

    public void setItemChecked(ContentEntry entry, boolean checked) {
        LoadableContentView2 page = pageMap.get(entry.getContentType());
        if (page != null) {
            page.setItemChecked(entry, checked);
        }
    }

    public void clearChecked() {
        for (LoadableContentView2 page : pageViews) {
            page.clearChecked();
        }
    }

    public void destroy() {
        for (LoadableContentView2 page : pageViews) {
            page.cancelLoad(context);
        }
    }

    private void loadPage(int position) {
        if (contentSource == null || position < 0 || position >= pageViews.size()) {
            return;
        }
        LoadableContentView2 page = pageViews.get(position);
        if (page.startLoading(context)) {
            page.loadContent(context, contentSource, null);
        }
    }
}
