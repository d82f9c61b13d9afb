/*
 * Runs a share-content picker: a white title bar with back and search buttons wraps a paged
 * content view, a floating list of selected items and a bottom bar with a selected-count button
 * and a next/send button. onCreateView builds the title bar and onViewCreated builds the pager and
 * floating list, then queues initPagesTask, which connects the content source, inflates the search
 * view once and switches to the starting page. Check changes from the pager, the floating list, a
 * returned activity result or the risk dialog are copied between the floating list, the pager and
 * the search view, and each of these paths ends in refreshSelectionState, which redraws the
 * buttons. Send hands the floating list's items to the SelectionListener, and stats are reported
 * once, either on send or on destroy.
 */
package app.share;

import app.share.TaskRunner.TaskCallback2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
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

import com.blizchat.R;
import com.meldalia.imt.content.search.SearchView;
import com.meldalia.imt.share.ShareActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as ContentOperation.Listener for the pager: initPagesTask registers it with
 * setItemCheckListener, so pager check events arrive in the onItemChecked overloads.
 */
public class ContentFragment extends BaseFragment 
    implements ContentOperation.Listener 
{
    /**
     * Root view returned by onCreateView; the main layout is inserted into it, and initSearchView
     * passes it to the search view.
     */
    private ViewGroup titleBar;

    private FrameLayout mainContainer;
    private TextView leftButton;
    private TextView rightTextButton;

    private ContentPager contentPagers;

    private TextView titleText;
    private Button returnButton;
    private ImageView rightButton;

    private View bottomView;
    private View searchLayout;

    private ViewStub searchViewStub;
    private SearchView searchView;

    /**
     * Guards the ViewStub, which removes itself from its parent when inflated, so a second inflate
     * would fail; it is set even when no search_view is found.
     */
    private boolean searchViewInflated;
    /**
     * Becomes true in initPagesTask once the pager has its content source; read through
     * isPagesInitialized.
     */
    private boolean pagesInitialized = false; 

    /**
     * Kept so cancelAnimation can stop a running fly-to-button animation before the next one
     * starts.
     */
    private AnimationSet animationSet;
    /**
     * Size of the flying copy, written by createAnimationView and read by playSendAnimation right
     * after, so those two calls must stay in that order.
     */
    private int animWidth;
    private int animHeight;

    /**
     * Holds the current selection; getSelectedItems, the count on the left button and the send
     * path all read its items.
     */
    private GiftBoxFloatView selectedManager;
    private SelectionListener selectionListener;

    /**
     * True between enterSearchMode and resetTitleBar; it changes what Back does and whether
     * returned result items are also checked in the search view.
     */
    private boolean inSearchMode;
    /**
     * Stored so onViewCreated can apply a value set before the pager exists.
     */
    private boolean showAllPages = true;
    
    /**
     * Queued from onViewCreated, so it runs only after the views, pager and floating list exist.
     * It registers the fragment with the pager and itemSelectListener with the floating list,
     * gives both the local source, inflates the search view once, applies pre-selected items from
     * the intent and finally switches to the starting page.
     */
    private TaskCallback2 initPagesTask = new TaskCallback2() {
        @Override
        public void callback(Exception ex) {
            selectedManager .setListener(itemSelectListener);     
            contentPagers.setItemCheckListener(ContentFragment.this);
            
            Timer2 timer = new Timer2("Timing.CL").start("ContentFragment.mInitContentPagersTask");
            ContentSource contentMgr = ContentManager.getInstance().getLocalSource();
            selectedManager .addContent(contentMgr);
            contentPagers.setContentSource(contentMgr);
            pagesInitialized = true;
            // The stub is inflated only here and only once; searchView stays null if the inflated
            // layout lacks search_view, and every later use checks for that.
            if (null != searchViewStub && !searchViewInflated) {
                View view = searchViewStub.inflate();
                searchView = (SearchView) view.findViewById(R.id.search_view);
                searchViewInflated = true;
                if (null != searchView) {
                    initSearchView(contentMgr);
                }
            }

            timer.split("done InitAllPages");

            if (getActivity().getIntent() != null || getActivity().getIntent().hasExtra("SelectedItems")) {
                // The extra is a key, not the list itself: the list is fetched from AppContext and
                // handed to the pager as pre-selected. An empty key skips this.
                String copy = getActivity().getIntent().getStringExtra("SelectedItems"); 
                if (!TextUtils.isEmpty(copy)) {
                    List<ContentEntry> items = (List<ContentEntry>) AppContext.getObject(copy);
                    
                    contentPagers.setPreSelectedItems((List) items);
                }
            }
            
            // The page comes from the intent's type extra or the settings default, through
            // getInitialPageIndex.
            int idx = getInitialPageIndex(getActivity().getIntent());
            contentPagers.switchToPage(idx);
            
            timer.split("done switchToPage: " + idx);
            timer.stop();
        }
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title bar is the root: the main layout goes into it below the title height, at index
        // childCount - 1, so the bar's last existing child stays after it and is drawn over it.
        // With 2 children, it lands at index 1, between them.
        titleBar = (ViewGroup) inflater.inflate(R.layout.share_content_fragment_title_bar, container, false);
        View mainView = inflater.inflate(getLayoutId(), null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.TOP;
        lp.topMargin = (int) getResources().getDimension(R.dimen.common_title_height);
        titleBar.addView(mainView, titleBar.getChildCount() - 1, lp);

        titleText = (TextView) titleBar.findViewById(R.id.title_text);
        returnButton = (Button) titleBar.findViewById(R.id.return_view);
        rightButton = (ImageView) titleBar.findViewById(R.id.right_button);

        // Restyles the title bar for a white background: dark title text and black back and search
        // icons.
        titleBar.findViewById(R.id.common_titlebar).setBackgroundResource(R.color.color_ffffff);
        titleText.setTextColor(getResources().getColor(R.color.color_191919));
        returnButton.setBackgroundResource( R.drawable.common_titlebar_return_bg_black);
        rightButton.setImageResource(R.drawable.actionbar_icon_search_black);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });

        // The title bar's back button goes through the activity's onKeyDown, so it takes the same
        // path as the hardware key, and it is counted as a titlebar back.
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
                StatsReporter.onEvent(getActivity(), "ActivityBackMode", "titlebar");
            }
        });
        return titleBar;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Timer2 timer = new Timer2("Timing.UI").start("ContentFragment.onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        setTitle(R.string.share_content_title);
        mainContainer = (FrameLayout) view.findViewById(R.id.main_container);
        // The pager fills main_container; showAllPages is applied here because setShowAllPages may
        // have run before the pager existed.
        contentPagers = new ContentPager(getActivity(), mainContainer);
        contentPagers.setSupportSelectFolder(showAllPages);
        leftButton = (TextView) view.findViewById(R.id.button_left);
        bottomView = view.findViewById(R.id.bottom_view);
        
        // Shows a count of 0 until refreshSelectionState below recomputes it from the floating
        // list.
        leftButton.setText(getString(R.string.share_content_selected_button, 0));
        selectedManager  = new GiftBoxFloatView((BaseActivity3) getActivity());
        leftButton.setOnClickListener(clickListener);

        rightTextButton = (TextView) view.findViewById(R.id.button_right);
        rightTextButton.setOnClickListener(clickListener);
        rightTextButton.setText(R.string.common_operate_next_caps);

        searchLayout = view.findViewById(R.id.search_layout);
        rightButton.setVisibility(View.VISIBLE);
        searchViewStub = (ViewStub) view.findViewById(R.id.content_search_view_stub);

        // Must run after selectedManager, leftButton and rightTextButton are assigned, since it
        // reads all three.
        refreshSelectionState();

        // The rest of the setup runs later in initPagesTask; until then the pager has no content
        // source and isPagesInitialized is false.
        TaskRunner.execute(initPagesTask, 0, 1);
        timer.stop();
    }

    public boolean isPagesInitialized() {
        return pagesInitialized;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (selectedManager != null) {
            selectedManager.onDetach();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (selectedManager != null) {
            selectedManager.close();
        }
    }

    @Override
    public void onDestroy() {
        // Order matters: stats and the selection log are taken before clearSelection empties the
        // floating list. If a send already reported, reportStats skips here.
        reportStats(getActivity(), false);
        SelectStats.Collector.collectSelect(getActivity(), getSelectedItems(), false);
        clearSelection();
        if (selectedManager != null) {
            selectedManager.release();
        }

        if (contentPagers != null) {
            contentPagers.destroy();
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        // Back is consumed by the first layer that handles it: an open floating list, then search
        // mode, then the current page. Only otherwise does the base class see it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (selectedManager != null && selectedManager.isShowing()) {
                selectedManager.dismiss();
                return true;
            }
            
            if (inSearchMode) {
                resetTitleBar();
                return true;
            }
            
            // When the pager's canScrollCurrentPage returns true, Back is consumed with no further
            // action here.
            if (contentPagers != null && contentPagers.canScrollCurrentPage()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode);
    }

    public void setShowAllPages(boolean value) {
        showAllPages = value;
        if (contentPagers != null) {
            contentPagers.setSupportSelectFolder(value);
        }
    }

    /**
     * Undoes enterSearchMode step for step: the title comes back, the search button is shown, the
     * search layout is hidden, the bottom buttons are shown and the top-line background is
     * restored.
     */
    private void resetTitleBar() {
        inSearchMode = false;

        setTitle(R.string.share_content_title);
        rightButton.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.GONE);
        if (null != searchView) {
            searchView.setSearchMode(false);
        }
        leftButton.setVisibility(View.VISIBLE);
        rightTextButton.setVisibility(View.VISIBLE);
        bottomView.setBackgroundResource(R.drawable.widget_top_line_bg);
    }

    /**
     * Called only from initPagesTask with a non-null searchView. The search view gets the pager
     * and the pager's operate listener, its text changes go to searchTextListener, and it starts
     * out of search mode.
     */
    private void initSearchView(ContentSource mgr) {
        searchView.init(getContext(), mgr, null);
        searchView.setContentPagers(contentPagers);
        searchView.setOperateListener(contentPagers.getOperateListener());
        searchView.setOnSearchListener(searchTextListener);
        searchView.setEvents(titleBar);
        searchView.setSearchMode(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("TS.ContentFragment", "requestCode: " + requestCode);
        // Each returned item's state comes from MessageStateHelper.isSelected. That state is
        // mirrored into the float view, the pager and, in search mode, the search view. An empty
        // or missing list changes nothing.
        if (requestCode == 23) {
            if (resultCode == Activity.RESULT_OK) {
                // As with SelectedItems, the extra is a key into AppContext rather than the list.
                String extra = data.getStringExtra("key_checked_items");
                ArrayList<ContentEntry> checkedImageItems = (ArrayList<ContentEntry>) AppContext.getObject(extra);
                if ((checkedImageItems != null) && !checkedImageItems.isEmpty() && selectedManager != null) {
                    for (ContentEntry item : checkedImageItems) {
                        boolean checked = MessageStateHelper.isSelected(item);
                        if (checked) {
                            addSelectedItem(item);
                        } else {
                            selectedManager .removeItem(item);
                        }
                        contentPagers.setItemChecked(item, checked);
                        if (inSearchMode && null != searchView) {
                            searchView.setItemChecked(item, checked);
                        }
                    }

                    refreshSelectionState();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemChecked(View view, boolean checked, ContentEntry item) {
        // Only checks animate, with the item's row flying to the selected-count button; an uncheck
        // just removes the item from the floating list.
        if (checked) {
            addSelectedItem(item);
            playSendAnimation(mainContainer, view, leftButton, item);
        } else {
            selectedManager .removeItem(item);
        }
        refreshSelectionState();
    }
    
    @Override
    public void onItemChecked(View view, boolean checked, BaseItem item) {
        if (checked) {
            addSelectedItem(item);
            playSendAnimation(mainContainer, view, leftButton, item);
        } else {
            selectedManager.removeItem(item);
        }
        refreshSelectionState();
    }

    public void setSelectionListener(SelectionListener l) {
        selectionListener = l;
    }

    /**
     * Returns the floating list's items, so it works only once onViewCreated has created
     * selectedManager.
     */
    public List<ContentEntry> getSelectedItems() {
        return selectedManager.getItems();
    }

    /**
     * Clears all three holders of check state, skipping any that does not exist yet, then redraws
     * the buttons.
     */
    public void clearSelection() {
        if (contentPagers != null) {
            contentPagers.clearChecked();
        }
        if (searchView != null) {
            searchView.clearChecked();
        }
        if (selectedManager != null) {
            selectedManager.clearItems();
        }
        refreshSelectionState();
    }

    /**
     * Does nothing before onViewCreated creates the pager.
     */
    public void switchToType(MediaType type) {
        if (contentPagers == null) {
            return;
        }
        int idx = contentPagers.getPageIndex(type);
        contentPagers.switchToPage(idx);
    }
    
    /**
     * With a type extra, MediaType.fromString picks the type; otherwise the settings default does.
     * Before the pager exists, the index is 0.
     */
    private int getInitialPageIndex(Intent it) {
        MediaType type = null;
        if (it.hasExtra("type")) {
            type = MediaType.fromString(it.getStringExtra("type"));
        } else {
            type = SettingsHelper.getDefaultContentType();
        }
        
        return contentPagers != null ? contentPagers.getPageIndex(type) : 0;
    }
    
    /**
     * The first matching branch wins. An APP ShareSubGroup is expanded into its app items rather
     * than added as one entry, a ShareSubGroup of any other type falls to the later checks, and an
     * entry that matches none is not added.
     */
    private void addSelectedItem(ContentEntry item) {
        if (item instanceof GiftBadge) {
            selectedManager .addItem( item);
        } else if (item instanceof ShareSubGroup && item.getContentType() == MediaType.APP) {
            ShareSubGroup t1 = (ShareSubGroup) item;
            selectedManager .addItems(t1.getAppItems());
        } else if (item instanceof BaseItem) {
            BaseItem t1 = (BaseItem) item;
            selectedManager .addItem(t1);
        } else if (item instanceof MediaItem2) {
            selectedManager .addItem(item);
        }
    }

    /**
     * Example: with 3 items, the left button shows 3 and is enabled, and the right one says send.
     * With 0, the left button is disabled and the right one says next, and it is also disabled if
     * the activity requires a selection.
     */
    private void refreshSelectionState() {
        if (((ShareActivity)getActivity()).requiresSelection()) {
            rightTextButton.setEnabled(selectedManager.getItems().size() > 0);
        }                

        int size = selectedManager.getItems().size();
        leftButton.setText(getString(R.string.share_content_selected_button, size));

        //set Send Button
        if (size == 0) {
            leftButton.setEnabled(false);
            rightTextButton.setText(R.string.common_operate_next_caps);
        } else {
            leftButton.setEnabled(true);
            rightTextButton.setText(R.string.common_operate_send_caps);
        }
    }

    /**
     * Handles both bottom buttons. The left one opens the floating list when it has items. The
     * right one sends, unless it was clicked too fast or nothing is selected while the activity
     * requires a selection.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            int id = v.getId();
            if (id == R.id.button_left) {
                if (selectedManager .countItems() != 0) {
                    selectedManager .show();
                }
            } else if (id == R.id.button_right) {
                if (ViewUtils.isFastDoubleClick(v)) return;
                if (selectedManager.getItems().size() == 0 && ((ShareActivity) getActivity()).requiresSelection()) {
                    return;
                }
                
                // If SendRiskChecker flags items, sending waits on the dialog: removing an item
                // there unchecks it in the pager, the search view and the floating list, and
                // confirming sends what remains.
                List<ContentEntry> riskyItems = SendRiskChecker.getRiskItems(selectedManager.getItems(), 2);
                if (!riskyItems.isEmpty()) {
                        SendRiskDialog dialog = new SendRiskDialog();
                        dialog.setListener(new SendRiskDialog.Listener() {
                            @Override
                            public void onItemRemoved(ContentEntry item) {
                                contentPagers.setItemChecked(item, false);
                                if (null != searchView && searchView.isSearchMode()) {
                                    searchView.setItemChecked(item, false);
                                }

                                selectedManager .removeItem(item);
                                refreshSelectionState();
                            }
                            @Override
                            public void onConfirm() {
                                if (selectionListener != null) {
                                    selectionListener.onItemsSelected(selectedManager.getItems());
                                }

                                // reportStats runs at most once per fragment, so the later call
                                // from onDestroy() adds nothing after a send.
                                reportStats(getActivity(), true);
                                SelectStats.Collector.collectSelect(getActivity(), getSelectedItems(), true);
                            }
                        });
                        dialog.setItems(riskyItems);
                        dialog.showDialog(getFragmentManager(), "send_risk", "/ShareActivity/Select/SendRiskCustomDialog");
                        
                        // The dialog path returns so that the direct send below does not also run.
                        return;
                }

                // normal processing
                if (selectionListener != null) {
                    selectionListener.onItemsSelected(selectedManager.getItems());
                }
                
                reportStats(getActivity(), true);
                SelectStats.Collector.collectSelect(getActivity(), getSelectedItems(), true);
            }
        }
    };
    
    /**
     * Registered on the floating list in initPagesTask. When one item is removed there, its check
     * is cleared in the pager, and in the search view only while that view is in search mode. A
     * full clear resets both.
     */
    private ContentLoadListener.Callback itemSelectListener = new ContentLoadListener.Callback() {
        @Override
        public void onResult(ContentEntry item) {
            contentPagers.setItemChecked(item, false);
            if (null != searchView && searchView.isSearchMode()) {
                searchView.setItemChecked(item, false);
            }

            refreshSelectionState();
        }
        
        @Override
        public void onCleared() {
            contentPagers.clearChecked();
            if (null != searchView) {
                searchView.clearChecked();
            }
            
            refreshSelectionState();
        }
    };

    /**
     * Picks the view the flying copy starts from, in the same order createAnimationView uses: a
     * laid-out imageLayout, then a laid-out iconView, then the whole row. A row without a holder
     * tag yields null, and no animation plays.
     */
    private View findAnimationTarget(View view) {
        ContentItemHolder2 holder = (ContentItemHolder2) view.getTag();
        if (holder == null) {
            return null;
        } else if (holder.imageLayout != null
                && holder.imageLayout.getWidth() > 0
                && holder.imageLayout.getHeight() > 0) {
            return holder.imageLayout;
        } else if (holder.iconView != null
                && holder.iconView.getWidth() > 0
                && holder.iconView.getHeight() > 0) {
            return holder.iconView;
        } else {
            return view;
        }
    }

    /**
     * Builds the flying copy from the same view findAnimationTarget prefers: imageLayout, then
     * iconView. Each is used only once it is laid out with a nonzero size. Otherwise it uses a
     * 100x100 icon for the item's content type.
     */
    private View createAnimationView(View view, ContentEntry item) {
        ContentItemHolder2 holder = (ContentItemHolder2) view.getTag();
        ImageView anim = new ImageView(getActivity());
        anim.setScaleType(ImageView.ScaleType.CENTER_CROP);

        if (holder != null && holder.imageLayout != null
                && holder.imageLayout.getWidth() > 0
                && holder.imageLayout.getHeight() > 0) {
            animWidth = holder.imageLayout.getWidth();
            animHeight = holder.imageLayout.getHeight();
            // Destroying the cache first makes buildDrawingCache snapshot what the view shows now
            // rather than an older cache.
            holder.imageLayout.destroyDrawingCache();
            holder.imageLayout.buildDrawingCache();
            Bitmap src = holder.imageLayout.getDrawingCache();
            if (src != null) {
                Bitmap bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight());
                anim.setImageBitmap(bitmap);
            }
        } else if (holder != null && holder.iconView != null
                && holder.iconView.getWidth() > 0
                && holder.iconView.getHeight() > 0) {
            animWidth = holder.iconView.getWidth();
            animHeight = holder.iconView.getHeight();
            holder.iconView.destroyDrawingCache();
            holder.iconView.buildDrawingCache();
            Bitmap src = holder.iconView.getDrawingCache();
            if (src != null) {
                Bitmap bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight());
                anim.setImageBitmap(bitmap);
            }
        } else {
            // The 100x100 icon comes from the container mapping for a BaseItem and from the item
            // mapping otherwise; a non-positive resource id leaves the image empty.
            animWidth = 100;
            animHeight = 100;
            int resId = 0;
            if (item instanceof BaseItem) {
                resId = IconMapper.getContainerIconRes(item.getContentType());
            } else {
                resId = IconMapper.getIconRes(item.getContentType());
            }
            if (resId > 0) {
                ViewUtils.setIcon(anim, resId);
            }
        }
        return anim;
    }

    private void playSendAnimation(FrameLayout parent, View view, View target, ContentEntry item) {
        if (parent == null || view == null || target == null) {
            return;
        }

        final View iconView = view;
        View animSource = findAnimationTarget(view);
        if (animSource == null) {
            return;
        }

        // All three positions are screen coordinates, so subtracting the parent's position gives
        // offsets inside the parent.
        int[] parentPos = new int[2];
        int[] sourcePos = new int[2];
        int[] targetPos = new int[2];
        parent.getLocationOnScreen(parentPos);
        animSource.getLocationOnScreen(sourcePos);
        target.getLocationOnScreen(targetPos);

        // Stops a still-running earlier animation before this call replaces animationSet.
        cancelAnimation();

        // Sets animWidth and animHeight, which the layout params and the scale below use.
        final View anim = createAnimationView(view, item);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(animWidth, animHeight, Gravity.TOP);
        // Example: a source at screen x 300 with left padding 8, inside a parent at x 0, gives
        // leftMargin 308.
        lp.leftMargin = sourcePos[0] - parentPos[0] + animSource.getPaddingLeft();
        lp.topMargin = sourcePos[1] - parentPos[1] + animSource.getPaddingTop();

        parent.addView(anim, lp);

        // Worked example: a 200x100 copy flying to a 40-high button gives toWidth 200*40/100 = 80
        // and scale 0.4, which keeps the aspect ratio.
        float toHeight = target.getHeight();
        float toWidth = animWidth * toHeight / animHeight;

        // The ScaleAnimation has no pivot, so it shrinks toward the copy's top-left. These offsets
        // move that corner so the shrunk copy ends centred on the target. target.getWidth() / 2 is
        // integer division.
        float xOffset = targetPos[0] - sourcePos[0] + target.getWidth() / 2 - toWidth / 2f;
        float yOffset = targetPos[1] - sourcePos[1] + target.getHeight() / 2 - toHeight / 2f;
        float scale = toWidth / animWidth;

        TranslateAnimation trans = new TranslateAnimation(0, xOffset, 0, yOffset);
        ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, scale, 1.0f, scale);
        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.3f);

        // Passing true makes the set's accelerate interpolator apply to all three children, and
        // the duration of 600 set on the set covers them too.
        animationSet = new AnimationSet(true);
        animationSet.setInterpolator(AnimationUtils.loadInterpolator(
                    getActivity(), android.R.anim.accelerate_interpolator));
        animationSet.setDuration(600);
        animationSet.initialize(animWidth, animHeight, parent.getWidth(), parent.getHeight());
        animationSet.addAnimation(scaleAnim);
        animationSet.addAnimation(alphaAnim);
        animationSet.addAnimation(trans);
        anim.setAnimation(animationSet);

        animationSet.startNow();

        // Tags the row as animating; the queued callback, given the same 600 as the animation
        // duration, removes the copy and sets the tag back to false.
        iconView.setTag(R.id.tag_item_animation, "true");
        TaskRunner.execute(new TaskCallback2() {
            @Override
            public void callback(Exception ex) {
                parent.removeView(anim);
                iconView.setTag(R.id.tag_item_animation, "false");
            }
        }, 0, 600);
    }

    /**
     * Only a running set is cancelled and dropped; a finished one is left in place until the next
     * playSendAnimation replaces it.
     */
    private void cancelAnimation() {
        if (animationSet != null && !animationSet.hasEnded()) {
            animationSet.cancel();
            animationSet = null;
        }
    }
    
    private boolean statsReported = false;
    
    /**
     * Reports at most once per fragment instance, and never while the activity has stats disabled.
     * pick is true on send and false from onDestroy(). Quick pick holds when at most 5 photos, 5 music
     * items and 5 videos are selected.
     */
    public void reportStats(Context context, boolean pick) {
        if (!((ShareActivity) getActivity()).isStatsEnabled()) {
            return;
        }
        
        if (statsReported) {
            return;
        }
        
        // Set before any reporting, so an exception in the reports below still prevents a second
        // attempt.
        statsReported = true;

        PickStats st = null;
        // st stays null when the pager was never created, and reportPickResult receives it as it
        // is.
        if (null != contentPagers) {
            st = contentPagers.getCurrentSelection();
        }

        PickStats.reportPickResult(context, st, pick, getSelectedItems().size());
        if (!pick) {
            PickStats.reportPickCancel(context, st, contentPagers.getSelectedCount(MediaType.PHOTO) <= 5
                                             && contentPagers.getSelectedCount(MediaType.MUSIC) <= 5 && contentPagers.getSelectedCount(MediaType.VIDEO) <= 5);
        }
    }
    
    public static interface SelectionListener {
        void onItemsSelected(List<ContentEntry> selected);
    }
    
    /**
     * Sends a Back key event to the activity; does nothing once the fragment is detached.
     */
    private void backPressed() {
        if (getActivity() != null) {
            getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, null);
        }
    }

    private void openSearch() {
        enterSearchMode();
    }

    /**
     * Clears the title text, hides the bottom buttons and shows the search layout.
     * searchTextListener brings the buttons back while a query is typed, and resetTitleBar leaves
     * the mode.
     */
    private void enterSearchMode() {
        inSearchMode = true;
        setTitleText("");
        rightButton.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);
        if (null != searchView) {
            searchView.setSearchMode(true);
        }
        leftButton.setVisibility(View.GONE);
        rightTextButton.setVisibility(View.GONE);
        bottomView.setBackgroundResource(R.color.color_ffffff);

        SelectStats.Collector.collectSearch();
    }

    private void setTitle(int resId) {
        if (null != titleText) {
            titleText.setText(resId);
        }
    }

    private void setTitleText(String text) {
        if (null != titleText) {
            titleText.setText(text);
        }
    }

    private int getLayoutId() {
        return R.layout.share_content_fragment2;
    }
    
    private SearchView.OnSearchListener searchTextListener = new SearchView.OnSearchListener() {
        @Override
        public void onSearchTextChanged(String key) {
            // Ignored unless the search layout is on screen, so text changes after leaving search
            // mode do not show the buttons again.
            if (null == searchLayout || searchLayout.getVisibility() != View.VISIBLE) {
                return;
            }

            // An empty query makes the buttons INVISIBLE, which keeps their space, over a plain
            // white bar; any text shows them again with the top-line background.
            leftButton.setVisibility(TextUtils.isEmpty(key) ? View.INVISIBLE : View.VISIBLE);
            rightTextButton.setVisibility(TextUtils.isEmpty(key) ? View.INVISIBLE : View.VISIBLE);
            bottomView.setBackgroundResource(TextUtils.isEmpty(key) ? R.color.color_ffffff : R.drawable.widget_top_line_bg);
        }
    };

    @Override
    public void onCheckFinished() {
    }
    
    @Override
    public void onCheckStateChanged(int state) {
    }
}
