/*
 * Provides a screen for picking files and folders to share. The content pages and the selection
 * window track which entries are checked, and the Next button hands the chosen entries to an
 * OnSelectionListener. onCreateView builds a title bar that wraps the content layout, and
 * onViewCreated creates the pager and the selection window. It then schedules initTask, which sets
 * the content source, inflates the search view once and opens the first page. Each check change
 * adds or removes the entry, flies a thumbnail to the counter button and refreshes the count.
 * Search mode is entered from the title bar button and left through the back handling in
 * canSlideBack.
 */
package app.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.blizchat.R;
import com.meldalia.imt.content.search.SearchView;

import java.util.List;

public class ContentFragment2 extends BaseFragment implements
        BaseContentPager.OnPageChangeListener {
    private ShareContentPager contentPagers;
    private ViewGroup titleBar;

    private ImageView rightButton;

    private TextView titleText;
    private ViewStub searchStub;
    private SearchView searchView;

    private View searchLayout;
    private Button returnButton;
    /**
     * Holds the current selection: getLegacyColor shows its size, and the Next button sends its
     * items.
     */
    private GiftBoxWindow selectionManager;

    private TextView giftboxButton;
    private FrameLayout mainContainer;
    private AnimationSet animationSet;
    /**
     * Size of the flying image. createFlyingImage sets it and animateToBar reads it for the layout
     * params and the scale, with 100 by 100 when no holder view has a size.
     */
    private int itemWidth;
    private int itemHeight;
    private OnSelectionListener listener;

    /**
     * A ViewStub can be inflated only once, so initTask checks this before inflating.
     */
    private boolean searchInflated;
    /**
     * Set by the first onContextReady call; every later call returns early.
     */
    private boolean attached;
    private boolean multiSelect = true;
    private boolean searchMode;

    private boolean initDone = false;

    /**
     * Runs after onViewCreated schedules it, so the views it touches already exist; the content
     * source is only set on the pager and the selection window here. The exception argument is not
     * read.
     */
    private TaskRunner.TaskCallback2 initTask = new TaskRunner.TaskCallback2() {
        @Override
        public void callback(Exception e) {
            selectionManager.setCallback(itemListener);
            contentPagers.setOnPageChangeListener(ContentFragment2.this);
            Timer2 timer = new Timer2("Timing.CL").start("ContentFragment.mInitContentPagersTask");
            ContentSource contentSource = DataRepository.getInstance().getContentSource(); // 获取一个contentSource实例
            selectionManager.setContentLoader(contentSource);
            contentPagers.setContentSource(contentSource);
            initDone = true;
            // searchView stays null if the stub is missing or the layout has no search_view, and
            // each later search call checks for that.
            if (searchStub != null && !searchInflated) {
                View searchParent = searchStub.inflate();
                searchView = (SearchView) searchParent.findViewById(R.id.search_view);
                searchInflated = true;
                if (searchView != null) {
                    bindSearchView(contentSource);
                }
            }
            timer.split("done InitAllPages");
            // Reads the launching activity's intent to choose the first page.
            int page = findInitialPage(getActivity().getIntent());
            contentPagers.switchToPage(page);
            timer.split("done switchToPage: " + page);
            timer.finish();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_giftbox:
                    // The selection window is shown only when it holds at least one item.
                    if (selectionManager.countItems() != 0) {
                        selectionManager.show();
                    }
                    break;
                case R.id.btn_next:
                    // When isFastClick reports true the tap is dropped, so no second
                    // count-and-send task starts.
                    if (ViewUtils.isFastClick(view)) {
                        return;
                    }
                    // execute counts files: each MediaItem2 counts 1, and each BaseItem folder
                    // counts its children after being loaded if needed. The callback then decides.
                    // Example: two files plus a folder with 1999 children give 2001, which is over
                    // 2000, so only a toast shows and nothing is sent.
                    TaskRunner.execute(new TaskRunner.TaskCallback() {
                        List<ContentEntry> items;
                        int count;

                        @Override
                        public void execute() {
                            items = selectionManager.getItems();
                            for (ContentEntry entry : items) {
                                if (entry instanceof MediaItem2) {
                                    ++count;
                                } else if (entry instanceof BaseItem) {
                                    BaseItem folder = (BaseItem) entry;
                                    if (!folder.isLoaded()) { // 如果有未解析的文件夹, 此处先加载该文件夹
                                        try {
                                            DataRepository.getInstance().getContentSource().loadFolder(folder);
                                        } catch (LoadException e) {
                                            // ignored
                                        }
                                    }
                                    count += folder.getChildren().size();
                                }
                            }
                        }

                        @Override
                        public void callback(Exception e) {
                            if (count > 2000) {
                                ToastUtils.show(R.string.post_folder_files, Toast.LENGTH_SHORT);
                            } else {
                                if (listener != null) {
                                    listener.onSelection(items);
                                }
                                // Called only after a send under the limit; it sets attached on
                                // its first call.
                                onContextReady(getActivity(), true);
                            }
                        }
                    });
                    Tracker.clickVe(PathBuilder.createFrom("/File")
                            .append("/Send")
                            .append("/0")
                            .build());
                    break;
            }
        }
    };

    /**
     * Keeps the check marks in the pager and the search view in step when the selection window
     * removes or clears items, then refreshes the counter.
     */
    private GiftBoxWindowHost.Listener itemListener = new GiftBoxWindowHost.Listener() {
        @Override
        public void onItemRemoved(ContentEntry entry) {
            contentPagers.setItemChecked(entry, false);
            // The search view is unchecked only while it is in search mode, but clearing is
            // applied to it whenever it exists.
            if (searchView != null && searchView.isSearchMode()) {
                searchView.setItemChecked(entry, false);
            }
            getLegacyColor();
        }

        @Override
        public void onCleared() {
            contentPagers.clearChecked();

            if (searchView != null) {
                searchView.clearChecked();
            }

            getLegacyColor();
        }
    };

    public interface OnSelectionListener {
        /**
         * 点击下一步后回调选中的文件
         *
         * @param res 选中的文件列表
         */
        void onSelection(List<ContentEntry> res);
    }

    /**
     * Inflates the title bar and inserts the content layout into it, pushed down by common_48 so
     * it sits below the bar. The title bar is returned as the fragment's root view, so later
     * lookups through rootView or titleBar search the same tree.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        titleBar = (ViewGroup) inflater.inflate(R.layout.content_fragment_title_bar, container, false);

        View content = inflater.inflate(getLayoutId(), null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.TOP;
        params.topMargin = (int) getResources().getDimension(R.dimen.common_48);
        // Index childCount - 1 places the content before the bar's last existing child.
        titleBar.addView(content, titleBar.getChildCount() - 1, params);

        titleText = (TextView) titleBar.findViewById(R.id.title_text);
        returnButton = (Button) titleBar.findViewById(R.id.return_view);
        rightButton = (ImageView) titleBar.findViewById(R.id.right_button);
        titleBar.findViewById(R.id.common_titlebar).setBackgroundResource(R.color.color_ffffff);
        titleText.setTextColor(getResources().getColor(R.color.color_191919));
        returnButton.setBackgroundResource(R.drawable.common_titlebar_return_bg_black);
        rightButton.setImageResource(R.drawable.actionbar_icon_search_black);

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchClick();
            }
        });

        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        return titleBar;
    }

    /**
     * Creates the pager and the selection window, wires the counter and Next buttons to
     * clickListener, and schedules initTask to finish setup. Until initTask runs, the content
     * source and search view are not set.
     */
    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        Timer2 timer = new Timer2("Timing.UI").start("ContentFragment.onViewCreated");
        super.onViewCreated(rootView, savedInstanceState);
        setTitle(R.string.common_operate_select);
        this.mainContainer = (FrameLayout) rootView.findViewById(R.id.main_container);
        this.contentPagers = new ShareContentPager(this.getActivity(), this.mainContainer);
        this.contentPagers.setMultiSelect(this.multiSelect);
        this.contentPagers.setSupportSelectFolder(true);
        this.giftboxButton = (TextView) rootView.findViewById(R.id.btn_giftbox);
        // The counter starts at 0; getLegacyColor also disables both buttons for an empty
        // selection.
        this.giftboxButton.setText(this.getString(R.string.share_content_selected_button_caps, new Object[]{Integer.valueOf(0)}));
        this.selectionManager = new GiftBoxWindow((BaseActivity3) this.getActivity());

        this.giftboxButton.setOnClickListener(this.clickListener);
        rootView.findViewById(R.id.btn_next).setOnClickListener(this.clickListener);
        this.searchLayout = rootView.findViewById(R.id.search_layout);

        rightButton.setVisibility(View.VISIBLE);
        this.searchStub = (ViewStub) rootView.findViewById(R.id.content_search_view_stub);
        this.getLegacyColor();
        TaskRunner.schedule(this.initTask, 0, 1);
        timer.finish();

        Tracker.showVe(PathBuilder.createFrom("/File")
                .append("/0")
                .append("/0")
                .build());
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (selectionManager != null) {
            selectionManager.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (selectionManager != null) {
            selectionManager.collapse();
        }
    }

    @Override
    public void onDestroy() {
        // The context is marked ready and every check and selected item is cleared before the
        // window and the pager are released below.
        onContextReady(this.getActivity(), false);
        this.popFromStack();

        if (selectionManager != null) {
            selectionManager.close();
        }

        if (contentPagers != null) {
            contentPagers.destroy();
        }

        super.onDestroy();
    }

    /**
     * Returning true consumes the back gesture. It first closes an open selection window, then
     * leaves search mode, then returns true while the current page reports it can scroll. Only
     * when none of these applies does the base class decide.
     */
    @Override
    public boolean canSlideBack() {
        if (selectionManager != null && selectionManager.isShowing()) {
            selectionManager.dismiss();
            return true;
        }
        if (searchMode) {
            // 当处于搜索模式时，点击返回表示退回到普通模式
            getPreviousFragment();
            return true;
        } else if (contentPagers != null && contentPagers.canScrollCurrentPage()) {
            return true;
        }

        return super.canSlideBack();
    }

    /**
     * Undoes enterSearchMode: it restores the title and the search button and hides the search
     * layout, without changing fragments.
     */
    private void getPreviousFragment() {
        searchMode = false;
        setTitle(R.string.common_operate_select);
        rightButton.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.GONE);
        if (searchView != null) {
            searchView.setSearchMode(false);
        }
    }

    /**
     * Gives the search view the same content source, pager and operate listener as the main pages,
     * and starts it with search mode off.
     */
    private void bindSearchView(ContentSource contentSource) {
        searchView.init(getContext(), contentSource, null);
        searchView.setContentPagers(contentPagers);
        searchView.setOperateListener(contentPagers.getOperateListener());
        searchView.setEvents(titleBar);
        searchView.setSearchMode(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("TS.ContentFragment", "requestCode: " + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checking adds the entry through selectItem and flies its thumbnail to the counter button;
     * unchecking removes it. The counter is refreshed either way.
     */
    @Override
    public void onItemCheckChanged(View view, boolean favoured, ContentEntry entry) {
        if (favoured) {
            selectItem(entry);
            this.animateToBar(mainContainer, view, giftboxButton, entry);
        } else {
            selectionManager.removeItem(entry);
        }

        this.getLegacyColor();
    }

    /**
     * The same flow for folders; selectItem adds the folder itself as one item.
     */
    @Override
    public void onItemCheckChanged(View view, boolean favoured, BaseItem folder) {
        if (favoured) {
            selectItem(folder);
            this.animateToBar(mainContainer, view, giftboxButton, folder);
        } else {
            selectionManager.removeItem(folder);
        }
        this.getLegacyColor();
    }

    public void setListener(OnSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Each part is null-checked because this also runs from onDestroy, possibly before initTask
     * has finished.
     */
    public void popFromStack() {
        if (contentPagers != null) {
            contentPagers.clearChecked();
        }

        if (searchView != null) {
            searchView.clearChecked();
        }

        if (selectionManager != null) {
            selectionManager.clearItems();
        }

        this.getLegacyColor();
    }

    /**
     * A key_type extra chooses the media type, otherwise SettingsHelper's default type is used.
     * The result is page 0 when contentPagers is null.
     */
    private int findInitialPage(Intent data) {
        MediaType type;
        if (data.hasExtra("key_type")) {
            type = MediaType.fromString(data.getStringExtra("key_type"));
        } else {
            type = SettingsHelper.getDefaultType();
        }

        int page = 0;
        if (contentPagers != null) {
            page = contentPagers.getPageIndex(type);
        }

        return page;
    }

    /**
     * The first matching type wins. GiftBadge is tested first; an APP ShareSubGroup adds its items
     * instead of itself; then BaseItem folders, then MediaItem2. Any other entry is not added.
     */
    private void selectItem(ContentEntry entry) {
        if (entry instanceof GiftBadge) {
            selectionManager.addItem(entry);
        } else if (entry instanceof ShareSubGroup && entry.getContentType() == MediaType.APP) {
            ShareSubGroup group = (ShareSubGroup) entry;
            selectionManager.addItems(group.getItems());
        } else if (entry instanceof BaseItem) {
            BaseItem folder = (BaseItem) entry;
            selectionManager.addItem(folder);
        } else if (entry instanceof MediaItem2) {
            selectionManager.addItem(entry);
        }
    }

    /**
     * Formats the selection size into the counter caption and enables the counter and Next buttons
     * only when the size is above 0. Example: with 3 items the caption gets 3 and both buttons are
     * enabled; with 0 both are disabled.
     */
    private void getLegacyColor() {
        int size = this.selectionManager.getItems().size();
        this.giftboxButton.setText(this.getString(R.string.share_content_selected_button_caps, new Object[]{Integer.valueOf(size)}));

        if (size == 0) {
            this.giftboxButton.setEnabled(false);
            TextView nextTextView = (TextView) this.titleBar.findViewById(R.id.btn_next);
            nextTextView.setEnabled(false);
        } else {
            this.giftboxButton.setEnabled(true);
            TextView nextTextView = (TextView) this.titleBar.findViewById(R.id.btn_next);
            nextTextView.setEnabled(true);
        }
    }

    /**
     * Picks the view the flying image starts from: the holder's image layout if it has a size,
     * else its icon, else the whole row. It returns null when the row has no holder tag, and
     * animateToBar then skips.
     */
    private View getAnimationTarget(View view) {
        ContentItemHolder2 holder = (ContentItemHolder2) view.getTag();
        if (holder == null) {
            return null;
        }

        if (holder.imageLayout != null && holder.imageLayout.getWidth() > 0 && holder.imageLayout.getHeight() > 0) {
            return holder.imageLayout;
        } else if (holder.iconView != null && holder.iconView.getWidth() > 0 && holder.iconView.getHeight() > 0) {
            return holder.iconView;
        }

        return view;
    }

    /**
     * Follows the same image-then-icon choice as getAnimationTarget and copies that view's drawing
     * cache into a new ImageView, recording its size. When the row itself was chosen, it uses 100
     * by 100 and a type icon, with the container icon for folders.
     */
    private View createFlyingImage(View paramView, ContentEntry entry) {
        ContentItemHolder2 holder = (ContentItemHolder2) paramView.getTag();
        ImageView animator = new ImageView(getActivity());
        animator.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (holder != null && holder.imageLayout != null && holder.imageLayout.getWidth() > 0 && holder.imageLayout.getHeight() > 0) {
            itemWidth = holder.imageLayout.getWidth();
            itemHeight = holder.imageLayout.getHeight();
            // Destroying the cache first forces buildDrawingCache to capture the view as it looks
            // now.
            holder.imageLayout.destroyDrawingCache();
            holder.imageLayout.buildDrawingCache();
            Bitmap bitmap = holder.imageLayout.getDrawingCache();
            if (bitmap != null) {
                animator.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight()));
            }
        } else if (holder != null && holder.iconView != null && holder.iconView.getWidth() > 0 && holder.iconView.getHeight() > 0) {
            itemWidth = holder.iconView.getWidth();
            itemHeight = holder.iconView.getHeight();
            holder.iconView.destroyDrawingCache();
            holder.iconView.buildDrawingCache();
            Bitmap bitmap = holder.iconView.getDrawingCache();
            if (bitmap != null) {
                animator.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight()));
            }
        } else {
            itemWidth = 100;
            itemHeight = 100;
            int resId;
            if (entry instanceof BaseItem) {
                resId = IconMapper.getContainerIconRes(entry.getContentType());
            } else {
                resId = IconMapper.getIconRes(entry.getContentType());
            }
            // A non-positive id means no icon is mapped, so the image is left empty.
            if (resId > 0)
                ViewUtils.setImage(animator, resId);
        }
        return animator;
    }

    /**
     * Adds the flying image over the source item inside parent, then scales it so its height
     * matches the target's, fades it and moves it to the target's centre. Example: a 200 by 100
     * image and a 120 by 50 target give w = 100 and ratio 0.5. transX then adds 60 - 50, and
     * transY adds 25 - 25.
     */
    private void animateToBar(final FrameLayout parent, final View source, final View target,
                              ContentEntry entry) {
        if (parent == null || source == null || target == null) {
            return;
        }

        final View sourceTarget = getAnimationTarget(source);
        if (sourceTarget == null) {
            return;
        }
        int[] windowArray = new int[2];
        int[] local = new int[2];
        int[] end = new int[2];
        parent.getLocationOnScreen(windowArray);
        sourceTarget.getLocationOnScreen(local);
        target.getLocationOnScreen(end);
        // Only one set is tracked, so an unfinished earlier flight is cancelled before a new one
        // starts.
        cancelAnimation();
        final View flyingView = createFlyingImage(source, entry);
        // 设置位置
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemWidth, itemHeight, Gravity.TOP);
        // Screen coordinates are turned into margins relative to parent by subtracting parent's
        // own screen position, plus the source's padding.
        params.leftMargin = local[0] - windowArray[0] + sourceTarget.getPaddingLeft();
        params.topMargin = local[1] - windowArray[1] + sourceTarget.getPaddingTop();
        parent.addView(flyingView, params);
        float targetHeight = target.getHeight();
        float w = itemWidth * targetHeight / itemHeight;
        float transX = end[0] - local[0] + target.getWidth() / 2 - w / 2;
        float transY = end[1] - local[1] + target.getHeight() / 2 - targetHeight / 2;
        // The scale uses the default top-left pivot, which is why transX subtracts half of the
        // scaled width w rather than half of itemWidth.
        float ratio = w / itemWidth;
        TranslateAnimation trans = new TranslateAnimation(0, transX, 0, transY);
        ScaleAnimation scale = new ScaleAnimation(1, ratio, 1, ratio);
        AlphaAnimation alpha = new AlphaAnimation(1, 0.3F);
        animationSet = new AnimationSet(true);
        animationSet.setInterpolator(AnimationUtils.loadInterpolator(getActivity(), android.R.anim.accelerate_interpolator));
        animationSet.setDuration(600);
        animationSet.initialize(itemWidth, itemHeight, parent.getWidth(),
                parent.getHeight());
        animationSet.addAnimation(scale);
        animationSet.addAnimation(alpha);
        animationSet.addAnimation(trans);
        flyingView.setAnimation(animationSet);
        animationSet.startNow();
        // The tag reads true while the image is flying; the callback scheduled with the same 600
        // as the set's duration removes the image and sets the tag back to false.
        source.setTag(R.id.tag_item_animation, "true");
        TaskRunner.schedule(new TaskRunner.TaskCallback2() {
            @Override
            public void callback(Exception ex) {
                parent.removeView(flyingView);
                source.setTag(R.id.tag_item_animation, "false");
            }
        }, 0, 600);
    }

    /**
     * Only an unfinished set is cancelled and dropped; an ended set stays referenced until the
     * next flight replaces it.
     */
    private void cancelAnimation() {
        if (animationSet != null && !animationSet.hasEnded()) {
            animationSet.cancel();
            animationSet = null;
        }
    }

    /**
     * Only the first call sets attached; context and confirmed are not read.
     */
    public void onContextReady(Context context, boolean confirmed) {
        if (this.attached) {
            return;
        }

        this.attached = true;
    }

    private int getLayoutId() {
        return R.layout.share_content_fragment;
    }

    private void goBack() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    private void onSearchClick() {
        enterSearchMode();
    }

    /**
     * The search layout is shown even if searchView is still null because initTask has not
     * inflated it yet.
     */
    private void enterSearchMode() {
        searchMode = true;
        setTitle("");
        rightButton.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);
        if (searchView != null) {
            searchView.setSearchMode(true);
        }

    }

    /**
     * Guarded because titleText is only found in onCreateView.
     */
    private void setTitle(int resId) {
        if (titleText != null) {
            titleText.setText(resId);
        }
    }

    private void setTitle(String text) {
        if (titleText != null) {
            titleText.setText(text);
        }
    }
}
