/*
 * Runs a deck of cards that the user swipes up to discard or down to save to favorites. Cards are
 * fetched in batches of 8 whenever 5 or fewer remain, up to a daily total limit read from remote
 * config and counted in preferences. When loading stops and the deck is empty, an empty view
 * replaces the list. Each swipe removes the top card, sends it to the save or discard path (each
 * of which refills the deck), and blurs the next card into the background. The number of saved
 * items is returned to the calling activity when the page closes or slides back.
 */
package app.share;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.blizchat.R;
import com.meldalia.imt.base.CommonActivity;
import com.meldalia.imt.explore.FeelLuck.FeelingLuckBoxView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import android.support.v7.widget.helper.ItemTouchHelper;

public class FeelingLuckFragment extends BaseFragment {
    MixBlurTransform imageLoader;
    private ExploreAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CardScaleHelper cardHelper;
    private TextView discardText;
    private LottieAnimationView discardAnimation;
    private TextView saveTitle;
    private ImageView backgroundView;
    private FeelingLuckBoxView luckyBox;
    private ImageView boxTop;
    private TextView closeButton;

    /**
     * Loading is skipped while the adapter holds more than 5 items; 5 or fewer triggers a request
     * for batchSize more.
     */
    private static int preloadThreshold = 5;
    private static int batchSize = 8;
    private static float bounceAmount = 0.01f;
    /**
     * Once set, this flag is never cleared, so no further batches are requested for the life of
     * the fragment.
     */
    private boolean noMoreData;
    private String loadedCountKey = "feeling_luck_loaded_count";
    /**
     * Guards the empty-view ViewStub, which can be inflated only once; a second lookup would not
     * find the stub.
     */
    private boolean emptyShown;
    /**
     * Counts saved items: 1 for each type-4 message and the folder's loaded count for each type-6
     * message. It is updated only when the favorite request succeeds.
     */
    private int favoriteCount = 0;

    private ItemTouchHelper.Callback swipeCallback = new ItemTouchHelper.SimpleCallback(0, 0) {
        private boolean dragging;

        @Override
        public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

            // Only the top card can be swiped. 3 combines ItemTouchHelper.UP (1) and DOWN (2), so
            // cards move vertically only.
            if (viewHolder.getAdapterPosition() == 0) {
                return 3;
            }
            return 0;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
            // A swipe past 10% of the card completes. The escape velocity is cut to a tenth, so
            // even a slow fling dismisses the card.
            return 0.1f;
        }

        @Override
        public float getSwipeEscapeVelocity(float defaultValue) {
            return super.getSwipeEscapeVelocity(defaultValue) * 0.1f;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            if (adapter.getItems().isEmpty()) {
                return;
            }

            // Item 0 is taken rather than the holder's position; this is valid because
            // getSwipeDirs allows swiping only at position 0. Rotation is reset before removal
            // because the holder is recycled.
            final FeelingLuckItem item = adapter.getItem(0);
            viewHolder.itemView.setRotation(0f);
            adapter.removeAt(0);

            // Direction 1 is ItemTouchHelper.UP, which discards; DOWN saves.
            if (direction == 1) {
                onCardDiscarded(item);
            } else {
                onCardSaved(item);
            }
            // The refill started by onCardSaved or onCardDiscarded is asynchronous, so the deck
            // may be empty here while more cards are still on the way.
            if (noMoreData && adapter.getItems().isEmpty()) {
                getLegacyColor();
            } else {
                final FeelingLuckItem behind = adapter.getItem(0);
                updateBackground(behind);
            }
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            // Swipes are vertical, so dY drives how much the cards behind grow.
            cardHelper.applyScale(recyclerView, dY);
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            Logger.log("UI.FeelingLuckFragment", "onSelectedChanged  actionState: " + actionState);
            // 1 is ItemTouchHelper.ACTION_STATE_SWIPE, meaning a new swipe has started.
            if (actionState == 1) {
                dragging = false;
            }
        }

        @Override
        public long getAnimationDuration(RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
            Logger.log("UI.FeelingLuckFragment", "getAnimationDuration  actionState: " + animationType);
            // 2 is ItemTouchHelper.ANIMATION_TYPE_SWIPE_SUCCESS, meaning the card is animating off
            // screen.
            dragging = animationType == 2;
            return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy);
        }
    };

    @Override
    public boolean isLightTheme() {
        return false;
    }

    @Override
    public int getTitleColor() {
        return android.R.color.transparent;
    }

    @Override
    public int getBackIconColor() {
        return android.R.color.transparent;
    }

    @Override
    public String getTitle() {
        return "/LuckyCard";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.feeling_luck_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        popFromStack();
        imageLoader = new MixBlurTransform(getContext(), 30, 2);
    }

    @Override
    public boolean canSlideBack() {
        // Same result logic as the close button, so a back swipe also reports saves. When nothing
        // was saved, the result is left untouched.
        if (favoriteCount > 0) {
            Intent intent = new Intent();
            intent.putExtra("favoriteCount", favoriteCount);
            getActivity().setResult(Activity.RESULT_OK, intent);
        }
        return super.canSlideBack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    private void initViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // CardScaleHelper installs its own overlay layout manager on the list, so the deck layout
        // comes from it.
        cardHelper = new CardScaleHelper(recyclerView);
        // The listener stays registered until a layout pass yields a positive height above the
        // bottom strip, so early zero-size passes are ignored.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int topHeight = (int) (rootView.getHeight() - getResources().getDimension(R.dimen.common_72));
                if (topHeight > 0) {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int cWidth = (int) (rootView.getWidth() - getResources().getDimension(R.dimen.common_64));
                    // The card uses a 60:73 aspect ratio. For example, a width of 600 gives a
                    // height of 730.
                    int cHeight = cWidth * 73 / 60;
                    // This is the status bar height, plus half of the space left after the card,
                    // status bar and common_120, plus common_68. For example, with topHeight 1800,
                    // card 730, status bar 60 and those dimensions at 300 and 170: 60 + (1800 -
                    // 730 - 60 - 300) / 2 + 170 = 585.
                    int surplusHeight = (int) (StringUtils.getStatusBarHeight(getContext()) + (int) (topHeight - cHeight - StringUtils.getStatusBarHeight(getContext()) - getContext().getResources().getDimension(R.dimen.common_120)) / 2 + getContext().getResources().getDimension(R.dimen.common_68));
                    cardHelper.layoutManager.cardHeight = surplusHeight;
                    recyclerView.requestLayout();
                }

            }
        });


        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        recyclerView.setItemAnimator(null);
        // getPreviousFragment builds and stores the adapter, so it must run before setHeaderEnabled.
        recyclerView.setAdapter(getPreviousFragment());
        adapter.setHeaderEnabled(true);

        closeButton = (TextView) rootView.findViewById(R.id.close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (favoriteCount > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("favoriteCount", favoriteCount);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }
                logClose();
                getActivity().finish();
            }
        });

        discardText = (TextView) rootView.findViewById(R.id.discard_text);
        discardAnimation = (LottieAnimationView) rootView.findViewById(R.id.discard_animation);
        saveTitle = (TextView) rootView.findViewById(R.id.save_title);
        backgroundView = (ImageView) rootView.findViewById(R.id.bg_view);

        luckyBox = (FeelingLuckBoxView) rootView.findViewById(R.id.box);
        luckyBox.setmRequestManager(Glide.with(this));
        luckyBox.setOnClickListener(view -> onBoxClicked(view));
        boxTop = (ImageView) rootView.findViewById(R.id.box_top);

    }

    private void onBoxClicked(View view) {
        openFavoritesPage();
    }

    /**
     * This needs adapter and luckyBox, so it runs only after initViews.
     */
    private void popFromStack() {
        loadConfig();
        loadCards();
    }

    private ExploreAdapter getPreviousFragment() {
        adapter = new ExploreAdapter(getActivity(), Glide.with(this), null);
        return adapter;
    }

    private void setContentVisible(boolean show) {
        discardAnimation.setVisibility(show ? View.VISIBLE : View.GONE);
        discardText.setVisibility(show ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the empty state at most once: the list and discard hints are hidden, and the stub is
     * inflated.
     */
    private void getLegacyColor() {
        if (emptyShown) {
            return;
        }
        setContentVisible(false);
        emptyShown = true;
        ViewStub empty_view = (ViewStub) getView().findViewById(R.id.empty_view);
        empty_view.inflate();
    }

    private void showGuideView() {
        // The guide appears only once ever. The preference is cleared before inflating, so later
        // successful batches return here early.
        if (!AppPrefs.shouldShowFeelingLuckGuide()) {
            return;
        }
        AppPrefs.hideFeelingLuckGuide();

        ViewStub stub = (ViewStub) getView().findViewById(R.id.gudie_view);
        View guideView = stub.inflate();
        guideView.setOnClickListener(v -> hideView(guideView, v));
    }

    private static void hideView(View guideView, View view) {
        guideView.setVisibility(View.GONE);
    }

    private void openFavoritesPage() {
        FavoriteFragment fragment = new FavoriteFragment();
        CommonActivity.startWithFragment(getContext(), fragment);
        logFinish(favoriteCount);
    }

    private void updateBackground(FeelingLuckItem behind) {

        if (behind == null) {
            return;
        }
        ChatMessage message = behind.folder.getMessage();
        // Type-4 messages use the file's remote URL; all other types use the folder thumbnail. The
        // image is drawn through the blur transform.
        String pushStr = message.getType() == 4 ? message.getFileInfo().getRemoteUrl() : message.getFolderInfo().getThumbUrl();
        ImageLoadHelper.loadUrl(Glide.with(this), pushStr, backgroundView, R.color.color_000000, Priority.NORMAL, imageLoader);
    }

    private void onCardSaved(final FeelingLuckItem item) {
        // The animation and refill start right away; the favorite request finishes later, and only
        // then is favoriteCount updated.
        playBoxBounceAnimation();
        collectCard(item);
        loadCards();
        logSave();
    }

    private void onCardDiscarded(final FeelingLuckItem item) {
        playDiscardAnimation();
        discardCard(item);
        loadCards();
        logDiscard();
    }

    private void playDiscardAnimation() {
        discardAnimation.playAnimation();
    }

    private void playBoxBounceAnimation() {
        // The box and its lid each scale from their current size to 1.01 and back to 1 over 600
        // ms, on both axes.
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(luckyBox, "scaleX", new float[]{luckyBox.getScaleX(), 1f + bounceAmount, 1f});
        objectAnimatorX.setDuration(600);
        objectAnimatorX.start();
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(luckyBox, "scaleY", new float[]{luckyBox.getScaleY(), 1f + bounceAmount, 1f});
        objectAnimatorY.setDuration(600);
        objectAnimatorY.start();

        ObjectAnimator objectAnimator1X = ObjectAnimator.ofFloat(boxTop, "scaleX", new float[]{boxTop.getScaleX(), 1f + bounceAmount, 1f});
        objectAnimator1X.setDuration(600);
        objectAnimator1X.start();
        ObjectAnimator objectAnimator1Y = ObjectAnimator.ofFloat(boxTop, "scaleY", new float[]{boxTop.getScaleY(), 1f + bounceAmount, 1f});
        objectAnimator1Y.setDuration(600);
        objectAnimator1Y.start();
    }

    private void loadConfig() {
        ApiFacade.loadSettings(new Callback<FeelingLuckResult>() {
            @Override
            public void onError(int step, int total) {

            }

            @Override
            public void onResult(FeelingLuckResult result) {
                // The box is bound through TaskRunner.run when the settings arrive. Errors are
                // ignored, so the box keeps its previous contents.
                TaskRunner.run(new TaskRunner.TaskCallback2() {
                    @Override
                    public void onComplete(Exception ex) {
                        luckyBox.bindLuckList(result);
                    }
                });
            }
        });
    }

    private void loadCards() {
        if (adapter.getItems().size() > preloadThreshold || noMoreData) {
            return;
        }

        // If the daily limit has been reached, loading stops. If the deck is already empty, the
        // empty view is shown.
        if (!canLoadMore()) {
            noMoreData = true;
            if (adapter.getItems().isEmpty()) {
                getLegacyColor();
            }
            return;
        }

        ApiFacade.loadHome(batchSize, new Callback<List<FeelingLuckItem>>() {
            @Override
            public void onError(int step, int total) {
                TaskRunner.post(new TaskRunner.TaskCallback2() {
                    @Override
                    public void onComplete(Exception ex) {
                        // Failures show the empty view only while the page still exists and has no
                        // cards. Otherwise the remaining cards stay usable.
                        if (getView() != null && adapter.getItems().isEmpty()) {
                            getLegacyColor();
                        }
                    }
                });
            }

            @Override
            public void onResult(List<FeelingLuckItem> items) {
                TaskRunner.post(new TaskRunner.TaskCallback2() {
                    @Override
                    public void onComplete(Exception ex) {
                        // The response can arrive after the view is destroyed, so nothing is
                        // touched in that case.
                        if (getView() == null) {
                            return;
                        }
                        // An empty batch ends loading. A batch arriving after noMoreData was set
                        // is dropped.
                        if (items.isEmpty() || noMoreData) {
                            noMoreData = true;
                            if (adapter.getItems().isEmpty()) {
                                getLegacyColor();
                            }
                        } else {
                            // The first batch into an empty deck sets the background from its
                            // first card, because no swipe has yet done it.
                            if (adapter.getItems().isEmpty()) {
                                updateBackground(items.get(0));
                            }
                            adapter.addItems(items);
                            // Adds to the stored total that canLoadMore checks against the limit.
                            saveDailyCount(items.size());
                            // Once the empty view is shown, the list stays hidden even if a late
                            // batch adds cards.
                            if (!emptyShown) {
                                setContentVisible(true);
                            }
                            showGuideView();
                        }
                    }

                });
            }
        });
    }

    private void collectCard(final FeelingLuckItem item) {
        // A card without a post gives no box update, no request and no count.
        if (item.folder == null) {
            return;
        }

        luckyBox.bindLuckData(item);
        String from = (item.luckInfo != null) ? item.luckInfo.getSource() : "";
        List<ChatMessage> list = new ArrayList<>();
        list.add(item.folder.getMessage());
        ApiFacade.addFavoritesWithTag(list, item.folder.postId, 1, from, new Callback() {
            @Override
            public void onError(int step, int total) {

            }

            @Override
            public void onResult(Object o) {
                if (item.folder.getMessage().getType() == 4) {
                    favoriteCount++;
                } else if (item.folder.getMessage().getType() == 6) {
                    favoriteCount = favoriteCount + item.folder.getMessage().getFolderInfo().getLoadedCount();
                }

                AppPrefs.setFeelingLuck(true);

                TaskRunner.run(new TaskRunner.TaskCallback2() {
                    @Override public void onComplete(Exception ex) {
                    }
                });
            }
        });
    }


    private void discardCard(final FeelingLuckItem item) {
        // When the post is missing, postId 0 is sent with the item's source.
        final long fpid = item.folder != null ? item.folder.postId : 0;
        String from = (item.luckInfo != null) ? item.luckInfo.getSource() : "";
        ApiFacade.updateNote(fpid, from, new Callback() {
            @Override
            public void onError(int step, int total) {

            }

            @Override
            public void onResult(Object o) {
            }
        });
    }

    private boolean canLoadMore() {
        // The remote limit defaults to 100 and is compared with the total of cards loaded so far
        // today.
        return RemoteConfig.getInt("feeling_luck_load_count_limit", 100)
                > Preferences.getInstance().getInt(loadedCountKey, 0);
    }

    private void saveDailyCount(int size) {
        // Expires at the next midnight (UTC).
        long todayStart = (System.currentTimeMillis() / (24 * 60 * 60 * 1000) + 1) * 24 * 60 * 60 * 1000;
        int loaded = Preferences.getInstance().getInt(loadedCountKey, 0);
        Preferences.getInstance().putInt(loadedCountKey, todayStart, loaded + size);
    }

    private void logClose() {
        Tracker.clickVe(PathBuilder.createFrom("/LuckyCard")
                .append("/Close")
                .append("/0")
                .build());
    }

    private void logSave() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("action", "slide");
        Tracker.clickVe(PathBuilder.createFrom("/LuckyCard")
                .append("/Save")
                .append("/0")
                .build(), null, map);
    }

    private void logDiscard() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("action", "slide");
        Tracker.clickVe(PathBuilder.createFrom("/LuckyCard")
                .append("/Discard")
                .append("/0")
                .build(), null, map);
    }

    private void logFinish(int count) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // "end" is sent when nothing was saved this session, "general" otherwise.
        map.put("action", count == 0 ? "end" : "general");
        Tracker.clickVe(PathBuilder.createFrom("/LuckyCard")
                .append("/Finish")
                .append("/Mysave")
                .build(), null, map);
    }
}
