/*
 * Builds the five pages of a content picker (files, photos, videos, music and apps) and answers
 * questions about the page the pager currently shows. setupTypes fixes the type order. createTabs
 * then creates each page, registers it in pageViews and in pageMap under its type, and adds its
 * title in the same order. Every page except the file page gets a caching DataLoader from
 * bindDataLoader. The per-page queries look up the current pager index in pageViews and compare
 * that view with the stored tab fields.
 */
package app.share;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.blizchat.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentPager extends BaseContentPager {

    @Override
    protected void setupTypes() {
        // The order here matches the order in which createTabs adds views and titles, so
        // index i means the same tab in all of them.
        this.types = new MediaType[]{MediaType.FILE, MediaType.PHOTO, MediaType.VIDEO, MediaType.MUSIC, MediaType.APP };
        // altTypes lists the same five types with APP and FILE swapped.
        this.altTypes = new MediaType[]{MediaType.APP, MediaType.PHOTO, MediaType.VIDEO, MediaType.MUSIC, MediaType.FILE };
        this.typeCount = this.types.length;
    }

    public ContentPager(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected void bindDataLoader(LoadableContentView2 contentView, final MediaType mediaType) {
        contentView.setDataLoader(new BaseContentView.DataLoader() {
            // Each bound page gets its own cache, keyed by loading path.
            Map<String, BaseItem> cache = new HashMap();

            @Override
            public BaseItem loadData(ContentSource contentSource, BaseItem parentContent, String loadingPath, boolean invalidate) throws LoadException {
                try {
                    // The first request for a path creates and caches the container. Later
                    // requests reuse it and reload it only when invalidate is set.
                    BaseItem result = this.cache.get(loadingPath);
                    if (result == null) {
                        result = contentSource.createContainer(mediaType, loadingPath);
                        this.cache.put(loadingPath, result);
                    } else if (invalidate) {
                        contentSource.loadContainer(result);
                    }
                    // Sub-containers not yet loaded are loaded on every call, whether or not the
                    // container came from the cache.
                    for (BaseItem item : result.getSubContainers()) {
                        if (!item.isLoaded()) {
                            contentSource.loadContainer(item);
                        }
                    }
                    // Callers get the result of FileInfoFactory.copyCollection on the cached
                    // container.
                    return FileInfoFactory.copyCollection(result);
                } catch (LoadException e) {
                    // Dropping the entry makes the next call for this path start again from
                    // createContainer.
                    this.cache.remove(loadingPath);
                    throw e;
                }
            }
        });
    }

    @Override
    protected void createTabs() {
        this.fileTab = new FileContentView(this.context);
        // The file page gets folder selection and the listener but no DataLoader from
        // bindDataLoader.
        this.fileTab.setSupportSelectFolder(this.supportSelectFolder);
        this.fileTab.setLoadContentListener(this.loadContentListener);
        this.pageViews.add(this.fileTab);
        this.pageMap.put(MediaType.FILE, this.fileTab);
        // Titles are added in the same order as pageViews, so indicator index and page index
        // stay aligned.
        this.tabs.addTitle(R.string.common_content_files);
        this.photoTab = new PhotoContentView(this.context);
        this.photoTab.setLoadContentListener(this.loadContentListener);
        bindDataLoader(this.photoTab, MediaType.PHOTO);
        this.pageViews.add(this.photoTab);
        this.pageMap.put(MediaType.PHOTO, this.photoTab);
        this.tabs.addTitle(R.string.common_content_photos);
        this.videoTab = new VideoContentView(this.context);
        this.videoTab.setLoadContentListener(this.loadContentListener);
        bindDataLoader(this.videoTab, MediaType.VIDEO);
        this.pageViews.add(this.videoTab);
        this.pageMap.put(MediaType.VIDEO, this.videoTab);
        this.tabs.addTitle(R.string.common_content_videos);
        this.musicTab = new MusicView(this.context);
        this.musicTab.setLoadContentListener(this.loadContentListener);
        bindDataLoader(this.musicTab, MediaType.MUSIC);
        this.pageViews.add(this.musicTab);
        this.pageMap.put(MediaType.MUSIC, this.musicTab);
        this.tabs.addTitle(R.string.common_content_musics);
        this.appTab = new AppContentView(this.context);
        this.appTab.setLoadContentListener(this.loadContentListener);
        bindDataLoader(this.appTab, MediaType.APP);
        this.pageViews.add(this.appTab);
        this.pageMap.put(MediaType.APP, this.appTab);
        this.tabs.addTitle(R.string.common_content_apps);
        // Matches the five pages added above.
        this.tabs.setMaxPageCount(5);
    }

    @Override
    public void setSupportSelectFolder(boolean selectable) {
        super.setSupportSelectFolder(selectable);
        // fileTab is null until createTabs has run.
        if (this.fileTab != null) {
            this.fileTab.setSupportSelectFolder(selectable);
        }
    }

    /**
     * All five tabs are assigned only in createTabs and stay null before it runs, which is why the
     * queries below check for null.
     */
    private VideoContentView videoTab;
    private MusicView musicTab;
    private AppContentView appTab;
    private PhotoContentView photoTab;
    private FileContentView fileTab;



    public void setPreSelectedItems(List<MediaItem2> list) {
        // A null or empty list is ignored. Otherwise the first item's content type picks the page,
        // and only the app page accepts pre-selected items.
        if (list != null && list.size() != 0) {
            LoadableContentView2 contentView = pageMap.get(list.get(0).getContentType());
            if (contentView instanceof AppContentView) {
                ((AppContentView) contentView).setPreSelectedItems(list);
            }
        }
    }

    /**
     * 获取当前页面的 PickStats，失败时返回 null
     * @return PickStats
     */
    public PickStats getCurrentSelection() {
        try {
            // The failures caught include a pager index past the end of pageViews and a page that
            // is not a BaseContentView.
            return ((BaseContentView) pageViews.get(pager.getCurrentItem())).loadTask;
        } catch (Exception e) {
            return null;
        }

    }

    public boolean canScrollCurrentPage() {
        int ci = pager.getCurrentItem();
        // Only the file, photo, music and video pages are asked. The app page, or a pager index
        // outside pageViews, gives false.
        try {
            View v = pageViews.get(ci);
            if (fileTab != null && fileTab.equals(v)) {
                return fileTab.canScroll();
            } else if (photoTab != null && photoTab.equals(v)) {
                return photoTab.canScroll();
            } else if (musicTab != null && musicTab.equals(v)) {
                return musicTab.canScroll();
            } else if (videoTab != null && videoTab.equals(v)) {
                return videoTab.canScroll();
            }
        } catch (IndexOutOfBoundsException e) {

        }
        return false;
    }

    public boolean hasSelectedItems() {
        int ci = pager.getCurrentItem();
        // Uses the same page matching as canScrollCurrentPage, so the app page and an out-of-range
        // index give false.
        try {
            View v = pageViews.get(ci);
            if (fileTab != null && fileTab.equals(v)) {
                return fileTab.hasSelectedItems();
            } else if (photoTab != null && photoTab.equals(v)) {
                return photoTab.hasSelectedItems();
            } else if (musicTab != null && musicTab.equals(v)) {
                return musicTab.hasSelectedItems();
            } else if (videoTab != null && videoTab.equals(v)) {
                return videoTab.hasSelectedItems();
            }
        } catch (IndexOutOfBoundsException e) {

        }
        return false;
    }
}
