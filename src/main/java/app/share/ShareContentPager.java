/*
 * Builds the five content tabs of the share screen: files, photos, videos, music and apps. Each
 * tab is registered in pageViews and pageMap and gets its title added in the same order, so a tab
 * index and a page index match. Every tab except the file tab gets a data loader that caches
 * scanned groups by id and refreshes them on later loads. canScrollCurrentPage asks the page now
 * on screen whether it can scroll.
 */
package app.share;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.blizchat.R;

import java.util.HashMap;
import java.util.Map;

public class ShareContentPager extends BaseContentPager {

	private FileContentView fileTab;
	private PhotoContentView photoTab;
	private VideoContentView videoTab;
	private MusicView musicTab;
	private AppContentView appTab;

	public ShareContentPager(Context context, ViewGroup parent) {
		super(context, parent);
	}

	@Override
	protected void setupTypes() {
		// types follows the tab order built in createTabs; altTypes lists the same types with APP
		// before MUSIC.
		types = new MediaType[] { MediaType.FILE, MediaType.PHOTO,
				MediaType.VIDEO, MediaType.MUSIC, MediaType.APP };
		altTypes = new MediaType[] { MediaType.FILE, MediaType.PHOTO,
				MediaType.VIDEO, MediaType.APP, MediaType.MUSIC };
		typeCount = types.length;
	}

	@Override
	protected void createTabs() {

		fileTab = new FileContentView(context);
		// The file tab gets no data loader here. It takes the folder-selection flag, which
		// setSupportSelectFolder also passes on after creation.
		fileTab.setSupportSelectFolder(supportSelectFolder);
		fileTab.setLoadContentListener(loadContentListener);
		pageViews.add(fileTab);
		pageMap.put(MediaType.FILE, fileTab);
		tabs.addTitle(R.string.common_content_files);

		photoTab = new PhotoContentView(context);
		photoTab.setLoadContentListener(loadContentListener);
		bindDataLoader(photoTab, MediaType.PHOTO);
		pageViews.add(photoTab);
		pageMap.put(MediaType.PHOTO, photoTab);
		tabs.addTitle(R.string.common_content_photos);

		videoTab = new VideoContentView(context);
		videoTab.setLoadContentListener(loadContentListener);
		bindDataLoader(videoTab, MediaType.VIDEO);
		pageViews.add(videoTab);
		pageMap.put(MediaType.VIDEO, videoTab);
		tabs.addTitle(R.string.common_content_videos);

		musicTab = new MusicView(context);
		musicTab.setLoadContentListener(loadContentListener);
		bindDataLoader(musicTab, MediaType.MUSIC);
		pageViews.add(musicTab);
		pageMap.put(MediaType.MUSIC, musicTab);
		tabs.addTitle(R.string.common_content_musics);

		appTab = new AppContentView(context);
		appTab.setLoadContentListener(loadContentListener);
		bindDataLoader(appTab, MediaType.APP);
		pageViews.add(appTab);
		pageMap.put(MediaType.APP, appTab);
		tabs.addTitle(R.string.common_content_apps);

		tabs.setMaxPageCount(5);

	}

	@Override
	public void setSupportSelectFolder(boolean supportSelectFolder) {
		super.setSupportSelectFolder(supportSelectFolder);
		// The tab is null until createTabs runs, so an earlier call only sets the base flag.
		if (fileTab != null)
			fileTab.setSupportSelectFolder(supportSelectFolder);
	}

	/**
	 * The app tab is not checked, so it yields false, as does any index outside pageViews.
	 */
	public boolean canScrollCurrentPage() {
		int currentIndex = pager.getCurrentItem();
		try {
			View view = this.pageViews.get(currentIndex);
			if (this.fileTab != null && this.fileTab.equals(view)) {
				return this.fileTab.canScroll();
			} else if (this.photoTab != null && this.photoTab.equals(view)) {
				return this.photoTab.canScroll();
			} else if (this.musicTab != null && this.musicTab.equals(view)) {
				return this.musicTab.canScroll();
			} else if (this.videoTab != null && this.videoTab.equals(view)) {
				return this.videoTab.canScroll();
			}
		} catch (IndexOutOfBoundsException e) {
		}
		return false;
	}

	@Override
	protected void bindDataLoader(LoadableContentView2 pageView,
			final MediaType type) {
		// Each call creates a new loader with its own cache, so tabs never share cached groups.
		pageView.setDataLoader(new LoadableContentView2.DataLoader() {

			Map<String, BaseItem> cache = new HashMap<String, BaseItem>();

			@Override
			public BaseItem loadData(ContentSource source, BaseItem parent,
					String id, boolean refresh) throws LoadException {

				try {

					BaseItem root = cache.get(id);

					// The first load of an id scans the group and caches it. Later loads reuse the
					// cached root and refresh it only when asked.
					if (root == null) {
						root = source.scanGroup(type, id);
						cache.put(id, root);
					} else if (refresh)
						source.refresh(root);

					// ensure sub-group has updated
					for (BaseItem sub : root.getSubGroups()) {
						if (sub.isHidden())
							continue;

						source.refresh(sub);
					}

					// Callers receive FileInfoFactory.copyCollection of the root, not the cached
					// root itself.
					return FileInfoFactory.copyCollection(root);
				} catch (LoadException e) {
					// A failed load evicts the id, so the next call scans it from scratch.
					cache.remove(id);
					throw e;
				}
			}
		});
	}

}
