/*
 * Shows a shared media post in a player screen with three player views: an inline video view, a
 * full-screen video view and a music view. One PlayerController is attached to whichever of them
 * is visible. On view creation the arguments are read in a background task. They become a list of
 * FileEntry items: a collection's files that have a stream URL, or the single file. That list is
 * loaded into the controller, and then recommended posts are fetched; for a non-collection post,
 * the first playable recommendation is appended to the playlist. Orientation changes switch
 * between inline and full-screen views, and player and control callbacks move the selection
 * through the playlist. The shared state is playList, playIndex, playMode, displayType,
 * currentPost and currentFile, and a timer reports playback every 30 seconds.
 */
package app.share;

import app.share.TaskRunner.TaskCallback2;
import app.share.TaskRunner.TaskCallback;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.blizchat.R;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.meldalia.imt.exolibrary.video.DetailPlayerView;
import com.meldalia.imt.exolibrary.video.FullScreenPlayerView;
import com.meldalia.imt.exolibrary.video.MusicPlayerView;
import com.meldalia.imt.sessions.chat.transdetail.file.CollectionInfoView;
import com.meldalia.imt.sessions.chat.transdetail.track.TrackSelectionView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import com.bumptech.glide.Priority;

public class VideoDetailFragment extends BaseFragment {

    /**
     * Kept so the file-detail dialog can measure the space below the size label against the whole
     * page height.
     */
    private View                           rootView;
    private RecyclerView                   collectionRecyclerView;
    private RecyclerView                   recommendRecyclerView;
    private CollectionInfoView collectionHeader;
    private DetailPlayerView videoPlayerView;
    private FullScreenPlayerView fullScreenPlayerView;
    private MusicPlayerView musicPlayerView;
    private ScreenShotView fileInfoView;
    private View                           recommendTitleView;
    private FileDetailHeaderView           recommendView;
    private VideoListAdapter        collectionAdapter;
    private RecommendAdapter       recommendAdapter;
    private LinearLayoutManager            collectionLayoutManager;
    /**
     * Index-aligned with the MediaItems handed to the controller. loadPlayList replaces it, and
     * playRecommend may append one entry, so a player window index can be used directly as an
     * index here.
     */
    private ArrayList<FileEntry>            playList          = new ArrayList<>();
    /**
     * Either PLAY_MODE_COLLECTION or PLAY_MODE_SINGLE. selectPlayItem uses it to decide between
     * moving inside the collection and switching to a recommended post.
     */
    private int                            playMode;
    /**
     * -1 until the first loadPlayList. playAt returns early when asked for the index already
     * stored here.
     */
    private int                            playIndex         = -1;
    /**
     * Created lazily by the first loadPlayList and reused after that, which is why nearly every
     * method null-checks it first.
     */
    private PlayerController               playerController;
    /**
     * Non-null only while the audio track popup is showing. Its dismiss listener clears it.
     */
    private PopupWindow                    trackPopup;
    private Timer                          refreshTimer;
    private TimerTask                      refreshTask;
    /**
     * Registered on the application context in initFullScreenPlayer and unregistered in
     * getPreviousFragment from onDestroy.
     */
    private VolumeChangeReceiver           volumeReceiver;
    private boolean                        fromMessage;
    /**
     * Starts from the "auto_play" argument and stays true only if shouldAutoPlay also agrees for
     * the file being opened.
     */
    private boolean                        autoPlay;
    private boolean                        recommendEnabled;
    /**
     * Holds DISPLAY_TYPE_VIDEO or DISPLAY_TYPE_MUSIC and tells which non-full-screen view
     * currently owns the controller.
     */
    private int                            displayType;
    private Post                           currentPost; //当前播放的帖子
    /**
     * Remembered so that loadPostDetail skips reloading a post equal to the last one.
     */
    private Post                           lastPost;
    /**
     * The message of currentPost after DownloadHelper.resolveLatestTask has replaced it with the
     * latest task state.
     */
    private ChatMessage currentPostDetail;
    private FileEntry currentFile; //当前播放的文件
    /**
     * A state of 0 is treated everywhere in this class as "not full screen".
     */
    protected FullScreenHelper             fullScreenHelper;
    /**
     * Captured once in initView, before any full-screen change, and written back in
     * exitFullScreen.
     */
    protected int                          systemUiVisibility = 0;  //进入全屏前的系统UI可见性

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment framework attaches the returned view.
        return  View.inflate(getContext(), R.layout.fragment_video_detail_layout, null);
    }

    /**
     * Orientation drives full screen: portrait leaves it, and any other orientation enters it.
     * Both paths do nothing until a playerController exists.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            exitFullScreen();
        } else {
            enterFullScreen();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initView must run before loadArguments, because the background task's onPostExecute
        // writes into the views and adapters that initView creates.
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        loadArguments(getArguments());
        reportPageView();
        // Starts the repeating 30-second playing report.
        getLegacyColor();
    }

    @Override
    public void onIntentReceived(Intent intent) {
        // A new intent with extras reloads the whole page. Because a controller already exists,
        // loadPlayList then reuses it instead of creating another one.
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        handleArguments(intent.getExtras());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (playerController != null) {
            playerController.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playerController != null) {
            playerController.pause();
        }
    }

    /**
     * While full screen is active, the back gesture is consumed by toggling back to the inline
     * view, and the base class is not asked.
     */
    @Override
    public boolean canSlideBack() {
        if (fullScreenHelper.getState() != 0) { //全屏时先退出全屏
            fullScreenHelper.toggle();
            return true;
        }
        return super.canSlideBack();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Releases the header view, player and full-screen helper. It also unregisters the volume
        // receiver from the application context and cancels the timer, neither of which would be
        // freed with the view.
        super.onDestroy();
        if (recommendView != null) {
            recommendView.release();
        }
        if (playerController != null) {
            playerController.release();
        }
        if (fullScreenHelper != null) {
            fullScreenHelper.release();
        }
        getPreviousFragment();
        stopRefreshTimer();
    }

    private void initView(View view) {
        // Recommendations default to enabled only when the device is not domestic, and remote
        // config can override that.
        recommendEnabled = RemoteConfig.getBoolean("post_recommend_enable", !DeviceUtils.isDomestic());

        rootView = view;
        // Saved before any immersive flags are set, so exitFullScreen can restore exactly this
        // value.
        systemUiVisibility = getActivity().getWindow().getDecorView().getSystemUiVisibility();
        setStatusBarHeight(view);
        // initPlayers creates fullScreenHelper. The list setup and every later updatePreview call
        // read its state, so this order must hold.
        initPlayers(view);
        initCollectionList(view);
        initRecommendList(view);
    }

    /**
     * Sizes the spacer behind the status bar to the status bar height reported for this device.
     */
    private void setStatusBarHeight(View view) {
        View spaceView = view.findViewById(R.id.status_bar_bg);
        spaceView.getLayoutParams().height = StringUtils.getStatusBarHeight(getContext());
    }

    private void initPlayers(View view) {
        initVideoPlayer(view);
        initFullScreenPlayer(view);
        initMusicPlayer(view);
    }

    private void initRecommendList(View view) {
        recommendRecyclerView = (RecyclerView) view.findViewById(R.id.recommend_list_view);
        recommendRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets three header views in this order, ahead of the recommended posts: file
        // detail header, file info, and the "recommend" title.
        recommendAdapter = new RecommendAdapter(getActivity(), ImageLoader2.with(this), recommendClickListener);
        recommendAdapter.addHeaderView(createRecommendView());
        recommendAdapter.addHeaderView(createFileInfoView());
        recommendAdapter.addHeaderView(createRecommendTitle());
        recommendRecyclerView.setAdapter(recommendAdapter);
        // Hidden until loadRecommendList receives a non-empty result.
        recommendTitleView.setVisibility(View.GONE);
    }

    private void initCollectionList(View view) {
        collectionRecyclerView = (RecyclerView) view.findViewById(R.id.collection_list_view);
        collectionHeader = (CollectionInfoView) view.findViewById(R.id.collection_header);
        collectionHeader.setCollectionRecyclerView(collectionRecyclerView);
        collectionLayoutManager = new LinearLayoutManager(getContext());
        collectionRecyclerView.setLayoutManager(collectionLayoutManager);
        // createCollectionAdapter assigns collectionAdapter as a side effect, so the click
        // listener can only be set after this line.
        collectionRecyclerView.setAdapter(createCollectionAdapter());
        collectionAdapter.setOnItemClickListener(collectionItemClickListener);
    }

    private void initVideoPlayer(View view) {
        videoPlayerView = (DetailPlayerView) view.findViewById(R.id.video_player_view);
        videoPlayerView.setVisibility(View.GONE);
        // The background is red when the preference is set and black otherwise; the full-screen
        // view uses the same rule.
        videoPlayerView.findViewById(R.id.content).setBackgroundColor(AppPrefs.isChangeVideoBgColor() ? Color.RED : Color.BLACK);
        // Play/pause and seek actions from the inline controls pass through videoControlListener
        // before reaching the player.
        videoPlayerView.getControllerView().setControlDispatcher(new DelegatingPlayerListener(videoControlListener));
        videoPlayerView.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        videoPlayerView.getReportView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportDialog(currentPost);
            }
        });
        videoPlayerView.getEnterFullScreenView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fullScreenHelper.toggle();
            }
        });
        // The error view does not retry the player. It routes through retryPlay to the header's
        // download button action.
        videoPlayerView.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryPlay();
            }
        });
        videoPlayerView.getHintView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerController.retry();
            }
        });
        videoPlayerView.getReplayView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerController.replay();
            }
        });
        videoPlayerView.getExoPreviewPlayBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerController.replay();
            }
        });
    }

    private void initFullScreenPlayer(View view) {
        // Created here, so initFullScreenPlayer must run before any code calls
        // fullScreenHelper.getState().
        fullScreenHelper = new FullScreenHelper(getActivity(), null);

        fullScreenPlayerView = (FullScreenPlayerView) view.findViewById(R.id.full_screen_player);
        fullScreenPlayerView.setVisibility(View.GONE);
        fullScreenPlayerView.findViewById(R.id.content).setBackgroundColor(AppPrefs.isChangeVideoBgColor() ? Color.RED : Color.BLACK);
        // Volume change broadcasts are fed to the full-screen gesture view.
        registerVolumeReceiver(fullScreenPlayerView.getGestureControlView());
        fullScreenPlayerView.getControllerView().setControlDispatcher(new DelegatingPlayerListener(fullScreenControlListener));
        fullScreenPlayerView.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fullScreenHelper.toggle();
            }
        });
        fullScreenPlayerView.getReportView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitFullScreenAndReport();
            }
        });
        fullScreenPlayerView.getExitFullScreenView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fullScreenHelper.toggle();
            }
        });
        fullScreenPlayerView.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryPlay();
            }
        });
        fullScreenPlayerView.getHintView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerController.retry();
            }
        });
        fullScreenPlayerView.getReplayView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerController.replay();
            }
        });
        fullScreenPlayerView.getExoPreviewPlayBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerController.replay();
            }
        });

        fullScreenPlayerView.setOnLockClickListener(new FullScreenPlayerView.LockClickListener() {
            @Override
            public void onLocked() {
                setFullScreenLock(false);
            }

            @Override
            public void onUnlocked() {
                setFullScreenLock(true);
            }
        });
        // Saving toggles the favorite in the header view. That view reports back through
        // onFavoriteChanged, which updates this button's selected state.
        fullScreenPlayerView.getSaveView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveFile();
            }
        });
        fullScreenPlayerView.getAudioTrackSelectView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAudioTrackPopup();
            }
        });
    }

    /**
     * Same wiring as the inline video view, except there is no full-screen button, and back
     * finishes the activity.
     */
    private void initMusicPlayer(View view) {
        musicPlayerView = (MusicPlayerView) view.findViewById(R.id.music_player_view);
        musicPlayerView.setVisibility(View.GONE);
        musicPlayerView.getControllerView().setControlDispatcher(new DelegatingPlayerListener(musicControlListener));
        musicPlayerView.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        musicPlayerView.getReportView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportDialog(currentPost);
            }
        });
        musicPlayerView.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryPlay();
            }
        });
        musicPlayerView.getHintView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerController.retry();
            }
        });
        musicPlayerView.getReplayView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerController.replay();
            }
        });
        musicPlayerView.getExoPreviewPlayBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerController.replay();
            }
        });
    }

    private void loadArguments(final Bundle args) {
        // Fields are read from the bundle in doInBackground and applied to views in onPostExecute.
        // Locals like items and startIndex are carried between the two as fields of the callback.
        TaskRunner.runTask(new TaskCallback() {
            ArrayList<FileEntry> items      = new ArrayList<>();
            int                 startIndex = 0;
            int                 resumeWindowIndex;
            long                resumePosition;

            @Override
            public void doInBackground() {
                fromMessage = args.getBoolean("build_from_msg");
                autoPlay = args.getBoolean("auto_play", true);
                currentPost = (Post) AppContext.fromJson(args.getString("transfer_detail_post"));
                // Swaps in the latest transfer state of the message before anything reads the file
                // list from it.
                currentPost.setMessage(DownloadHelper.resolveLatestTask(currentPost.getMessage()));
                currentPostDetail = currentPost.getMessage();
                FileRecordManager.getInstance().unindex(currentPostDetail);
                resumeWindowIndex = args.getInt("reume_play_window_index");
                resumePosition = args.getLong("resume_play_position");
                // The resume window index selects the file to open. With the autoPlay argument
                // true, the final value depends on that file's size (see shouldAutoPlay).
                currentFile = currentPostDetail.getFileAt(resumeWindowIndex);
                if (autoPlay) {
                    autoPlay = shouldAutoPlay(currentFile);
                }
                // Collection: only files with a stream URL enter the list. For example, with 5
                // files where the 2nd has no URL and the 4th is current, items holds 4 files and
                // startIndex is 2. If the current file was filtered out, startIndex is -1, and
                // buildPlayItems then returns null, so nothing is loaded.
                if (currentPostDetail.getType() == 6) { //collection
                    playMode = PLAY_MODE_COLLECTION;
                    for (FileEntry fileInfo : currentPostDetail.getFolderInfo().getItems()) {
                        if (!TextUtils.isEmpty(fileInfo.getStreamUrl())) {
                            items.add(fileInfo);
                        }
                    }
                    startIndex = items.indexOf(currentFile);
                } else {
                    playMode = PLAY_MODE_SINGLE;
                    items.add(currentPostDetail.getFileInfo());
                }
            }

            @Override
            public void onPostExecute(Exception error) {
                if (currentPost == null) {
                    getActivity().finish();
                    return;
                }
                fileInfoView.setInfo(currentFile);
                // The header is bound with resumeWindowIndex, the position in the unfiltered
                // folder, while the collection list uses the filtered startIndex.
                recommendView.bind(currentPost, resumeWindowIndex, fromMessage);
                updateCollectionUi(currentPostDetail.getType() == 6, items, startIndex, currentPostDetail.isQueued());
                // The start button is shown only when playback will not begin on its own.
                videoPlayerView.setShowStartButton(!autoPlay);
                fullScreenPlayerView.setShowStartButton(!autoPlay);
                loadPlayList(items, startIndex, resumePosition, autoPlay, currentPost.isLive);
            }
        });
    }

    /**
     * Registered on the application context rather than the activity, so it must be removed
     * explicitly in onDestroy.
     */
    private void registerVolumeReceiver(VideoGestureView view) {
        volumeReceiver = new VolumeChangeReceiver(view);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        AppContext.getInstance().registerReceiver(volumeReceiver, filter);
    }

    private void getPreviousFragment() {
        // unregisterReceiver throws when the receiver is not registered; that is caught and logged
        // here so onDestroy continues.
        try {
            AppContext.getInstance().unregisterReceiver(volumeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getLegacyColor() { //每30秒上报一次播放中
        // Stopping first ensures repeated calls never leave two timers running. The first report
        // fires after 30000 ms, not immediately, and runs on the Timer's own thread.
        stopRefreshTimer();
        refreshTimer = new Timer();
        createRefreshTask();
        refreshTimer.schedule(refreshTask, 30000, 30000);
    }

    /**
     * A cancelled java.util.Timer cannot be reused, so the field is nulled and getLegacyColor
     * always creates a fresh one.
     */
    private void stopRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    /**
     * A TimerTask can be scheduled only once, so every timer start needs a new task.
     */
    private void createRefreshTask() {
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                reportPlaying();
            }
        };
    }

    private void exitFullScreenAndReport() {
        // Full screen is toggled off before the dialog opens from the full-screen report button.
        fullScreenHelper.toggle();
        showReportDialog(currentPost);
    }

    // region FullScreen Control

    private void setFullScreenLock(boolean toLock) {
        // Callers request locked for video and unlocked for music, as in loadPlayList,
        // switchPlayerIfNeeded and showMusicPlayer.
        if (fullScreenHelper != null) {
            fullScreenHelper.setLocked(toLock);
        }
    }

    /**
     * Copies the hidden view's state and start-button flag onto the view being shown, so the
     * overlay looks the same after the switch. It does nothing until a file is known.
     */
    private void switchPlayerView(boolean isFullScreen) {
        if (currentFile == null) {
            return;
        }
        if (isFullScreen) {
            fullScreenPlayerView.setVisibility(View.VISIBLE);
            videoPlayerView.setVisibility(View.GONE);
            fullScreenPlayerView.setState(videoPlayerView.getState());
            fullScreenPlayerView.setShowStartButton(videoPlayerView.getShowStartButton());
        } else {
            fullScreenPlayerView.setVisibility(View.GONE);
            videoPlayerView.setVisibility(View.VISIBLE);
            videoPlayerView.setState(fullScreenPlayerView.getState());
            videoPlayerView.setShowStartButton(fullScreenPlayerView.getShowStartButton());
        }
        // updatePreview reads fullScreenHelper's state to decide which of the two video views gets
        // the title and cover.
        updatePreview(currentFile);
    }

    private void enterFullScreen() {
        if (playerController == null) {
            return;
        }

        ScreenOrientationHelper.enterFullScreen(getActivity());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Immersive sticky flags hide the status and navigation bars only on API 19 and later.
            // Older devices rely on the orientation helper alone.
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        // The controller is attached to the full-screen view before visibility is swapped, so
        // state copied in switchPlayerView matches the attached view.
        playerController.attachView(fullScreenPlayerView);

        switchPlayerView(true);

        recommendView.dismissDetailDialog();
    }

    private void exitFullScreen() {
        if (playerController == null) {
            return;
        }
        ScreenOrientationHelper.exitFullScreen(getActivity());
        // Restores the value captured in initView, not the flags in effect just before entering
        // full screen.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);

        // The track popup is anchored to the full-screen view, so it is closed before that view is
        // hidden.
        dismissTrackPopup();

        // For music, returning from full screen shows the music view rather than the inline video
        // view.
        if (displayType == DISPLAY_TYPE_VIDEO) {
            playerController.attachView(videoPlayerView);
            switchPlayerView(false);
        } else {
            showMusicPlayer(currentFile);
        }
    }

    private void showMusicPlayer(FileEntry fileInfo) {
        if (playerController == null || fileInfo == null) {
            return;
        }

        // The music view becomes the only visible player. Both video views are hidden, and the
        // full-screen lock is released.
        musicPlayerView.setVisibility(View.VISIBLE);
        playerController.attachView(musicPlayerView);
        videoPlayerView.setVisibility(View.GONE);
        fullScreenPlayerView.setVisibility(View.GONE);
        updatePreview(fileInfo);
        setFullScreenLock(false);
    }

    private void showVideoPlayer(FileEntry fileInfo) {
        if (playerController == null || fileInfo == null) {
            return;
        }

        // The music view's title and cover are blanked so the music content does not remain behind
        // the video view.
        musicPlayerView.setTitle("");
        musicPlayerView.getPreviewImage().setImageResource(R.color.transparent);
        musicPlayerView.setVisibility(View.GONE);
        fullScreenPlayerView.setVisibility(View.GONE);
        videoPlayerView.setVisibility(View.VISIBLE);
        playerController.attachView(videoPlayerView);

        videoPlayerView.setTitle(TextUtils.isEmpty(currentFile.getTitle()) ? "" : HighlightHelper.highlight(currentFile.getTitle()));
        // The cover is blanked and its pending image request cleared before loading the new one,
        // so an earlier file's cover isn't left showing.
        videoPlayerView.getPreviewImage().setImageResource(R.color.transparent);
        ImageRequestManager requestManager = ImageLoader2.with(this);
        requestManager.clear(videoPlayerView.getPreviewImage());
        ImageLoadHelper.loadUrlWithFallbacks(requestManager, 0, videoPlayerView.getPreviewImage(), currentFile.getRemoteUrl());
    }

    /**
     * @desc does nothing if the file's player type equals the given type
     */
    private void switchPlayerIfNeeded(FileEntry fileInfo, int type) {
        // The target type comes from the transfer task's media type: MUSIC maps to
        // DISPLAY_TYPE_MUSIC and everything else to DISPLAY_TYPE_VIDEO. For example, with
        // displayType VIDEO and a music file in full screen, displayType becomes MUSIC and the
        // helper toggles. exitFullScreen, when it runs, then picks the music view because
        // displayType is no longer video.
        if (playerController == null || fileInfo == null) {
            return;
        }

        int newType = fileInfo.getTransferTask().getMediaType() == MediaType.MUSIC ? DISPLAY_TYPE_MUSIC : DISPLAY_TYPE_VIDEO;
        if (newType == type) {
            return;
        }

        displayType = newType;

        if (displayType == DISPLAY_TYPE_MUSIC) {
            if(fullScreenHelper.getState() == 0) {
                showMusicPlayer(fileInfo);
            } else {
                if (fullScreenHelper != null) {
                    fullScreenHelper.toggle();
                }
            }
        } else {
            showVideoPlayer(fileInfo);
            setFullScreenLock(true);
        }
    }

    // endregion FullScreen Control

    // region action callback

    private ShareLinkDialog.NoOpShareActionListener postActionListener = new ShareLinkDialog.NoOpShareActionListener() {
        // Used by the share dialog from showReportDialog. Delete asks for confirmation first, then
        // shows a success or failure toast for 3000 ms.
        @Override
        public void onDelete(Post post) {
            PostDeleter.confirmDelete(post, getFragmentManager(), new PostDeleter.ActionCallbackAdapter() {
                @Override
                public void onResult(boolean result) {
                    if(result == true) {
                        ToastUtils.show(getContext().getResources().getString(R.string.content_delete_success), 3000);
                    }
                    else {
                        ToastUtils.show(getContext().getResources().getString(R.string.content_delete_failed), 3000);
                    }
                }
            });
        }

        @Override
        public void onNotInterested(Post post) {
            // "Not interested" deletes the message without confirmation, and the result is
            // ignored.
            PostDeleter.deleteMessage(post, new PostDeleter.ActionCallbackAdapter() {
                @Override
                public void onDeleted(boolean result) {

                }
            });
        }

        @Override
        public void onReport(Post post) {
            // Reporting asks for confirmation, and the callback does nothing with the result.
            PostDeleter.confirmReport(post, getFragmentManager(), new PostDeleter.ActionCallbackAdapter() {
                @Override
                public void onReported(boolean result) {


                }
            });
        }
    };

    // endregion action callback

    private static final int DISPLAY_TYPE_VIDEO = 4;
    /**
     * displayType always holds one of these two values, and the code only compares them for
     * equality.
     */
    private static final int DISPLAY_TYPE_MUSIC = 3;

    /**
     * Stored in playMode to choose how selectPlayItem moves between items.
     */
    private static final int PLAY_MODE_COLLECTION = 1;
    private static final int PLAY_MODE_SINGLE = 2;

    /**
     * Besides returning the adapter, this assigns the collectionAdapter field, which
     * initCollectionList relies on.
     */
    private VideoListAdapter createCollectionAdapter() {
        collectionAdapter = new VideoListAdapter(ImageLoader2.with(this));
        return collectionAdapter;
    }

    /**
     * Files larger than the remote "video_can_play" threshold (1200000 by default) follow the
     * movie autoplay preference, and smaller files follow the video one. A size of 5000000
     * compares greater than 1200000, so isAutoplayMovie decides.
     */
    private boolean shouldAutoPlay(FileEntry file) {
        boolean isNewFile = file.getFileSize() > RemoteConfig.getLong("video_can_play", 1200000);
        return isNewFile ? AppPrefs.isAutoplayMovie() : AppPrefs.isAutoplayVideo();
    }

    private void loadPlayList(List<FileEntry> fileList, int startIndex, long resumePlayPosition, boolean autoPlay, boolean preferRemotePlay) {
        // An empty list, or one whose start index buildPlayItems rejects, returns before playList
        // is touched, so the previous playlist and controller state stay as they were.
        if (fileList == null || fileList.isEmpty()) {
            return;
        }

        List<MediaItem> mediaItems = buildPlayItems(fileList, startIndex, resumePlayPosition, autoPlay, preferRemotePlay);
        if (mediaItems == null || mediaItems.isEmpty()) {
            return;
        }

        // Replaced with exactly the files that produced mediaItems, so indexes in both lists refer
        // to the same file.
        playList.clear();
        playList.addAll(fileList);

        FileEntry fileInfo = fileList.get(startIndex);

        updatePreview(fileInfo);

        // The first load creates the controller on the music view when the start file is music,
        // and on the inline video view otherwise. Later loads pause the existing controller and
        // switch views only if the media type changed.
        if (this.playerController == null) {
            PlayerStateView playerView = videoPlayerView;
            displayType = DISPLAY_TYPE_VIDEO;
            if (fileInfo.getTransferTask().getMediaType() == MediaType.MUSIC) {
                playerView = musicPlayerView;
                displayType = DISPLAY_TYPE_MUSIC;
            }
            setFullScreenLock(displayType == DISPLAY_TYPE_VIDEO);
            playerView.setVisibility(View.VISIBLE);
            this.playerController = new PlayerController(playerView, PlayerType.ONLINE_VIDEO);
            this.playerController.addEventListener(playerEventListener);
        } else {
            setPlaybackState(false);
            playerController.setPlayWhenReady(false);
            switchPlayerIfNeeded(fileInfo, displayType);
        }

        playIndex = startIndex;
        loadFile(fileList.get(startIndex), autoPlay, playMode == PLAY_MODE_COLLECTION);
        // A start index of 0 is passed as -1, and any larger index is passed unchanged; for
        // example, 0 becomes -1 and 3 stays 3.
        playerController.setPlaylist(mediaItems, startIndex <= 0 ? -1 : startIndex);
        // Passing true allows the first playable recommendation to be appended to the player after
        // this list.
        loadRecommendList(true);
    }

    /**
     * Each file plays from its local path only when its transfer was stopped manually, remote play
     * is not preferred, and the file exists. Otherwise it uses the stream URL. For example, with 3
     * files, file 1 stopped manually and present locally, preferRemotePlay false and startIndex 1:
     * items 0 and 2 use stream URLs, and item 1 uses the local path with the resume position.
     */
    private List<MediaItem> buildPlayItems(List<FileEntry> files, int startIndex, long resumePlayPosition, boolean autoPlay, boolean preferRemotePlay) {
        if (files == null || files.isEmpty()) {
            return null;
        }

        ArrayList<MediaItem> items = new ArrayList<>();

        for (int i = 0; i < files.size(); i++) {
            FileEntry fileInfo = files.get(i);
            MediaItem item;
            if (!fileInfo.getTransStatus().isStoppedManually() || preferRemotePlay || !FileUtils.exists(fileInfo.getPath())) {
                item = new MediaItem(fileInfo.getStreamUrl());
                // Only a streamed item at the start index gets the autoPlay flag. A local start
                // item leaves startPlaying at its default.
                if (i == startIndex) {
                    item.startPlaying = autoPlay;
                }
            } else {
                item = new MediaItem(fileInfo.getPath());
            }


            // The resume position applies only to the start item, while every item gets
            // forceStream.
            if (i == startIndex) {
                item.startPosition = resumePlayPosition;
            }

            item.forceStream = preferRemotePlay;
            items.add(item);
        }

        // The index is checked only after building, and null is returned when it is negative or
        // greater than the item count.
        if(startIndex < 0 || startIndex > items.size()) {
            return null;
        }

        return items;
    }

    /**
     * Highlights the item and scrolls so it sits 200 pixels below the top of the list.
     */
    private void scrollToPosition(int position) {
        collectionAdapter.selectPosition(position);
        collectionLayoutManager.scrollToPositionWithOffset(position, 200);
    }

    /**
     * 播放合集中指定索引的文件
     * @param index position of the file in playlist
     */
    private void playAt(int index) {
        // Out-of-range indexes and the index already playing are ignored. playIndex and
        // currentFile are updated before loading, so later callbacks see the new file.
        if (index >= playList.size() || index < 0) {
            return;
        }
        if (playIndex == index) {
            return;
        }
        FileEntry fileInfo = playList.get(index);
        if(fileInfo == null) {
            return;
        }
        playIndex = index;
        currentFile = fileInfo;
        fileInfoView.setInfo(fileInfo);

        // false refreshes the recommendations without appending one to the player, which
        // collection mode never does.
        loadRecommendList(false);
        scrollToPosition(index);
        updatePreview(fileInfo);

        loadAndStart(fileInfo, true, true);

        // The header is bound with the file's position in the full folder, which can differ from
        // the filtered playlist index. For example, with the 2nd of 5 folder files lacking a
        // stream URL, playlist index 2 is folder position 3.
        int position = currentPostDetail.getFolderInfo().getItems().indexOf(fileInfo);
        if(position < 0) {
            return;
        }
        recommendView.bind(currentPost, position, fromMessage);
    }

    // region Collection

    private void updateCollectionUi(boolean isCollection, List<FileEntry> items, int position, boolean asc) {
        // A non-collection post or an empty list clears the header and adapter instead.
        if (!isCollection || items == null || items.isEmpty()) {
            clearCollection();
            return;
        }
        collectionRecyclerView.setVisibility(View.VISIBLE);
        collectionHeader.setCollection(currentPost, items.size());
        // The selection is set before the data and the scroll, with the message's queued flag
        // passed as the ordering argument.
        collectionAdapter.setSelection(position, asc);
        collectionAdapter.setData(items);
        scrollToPosition(position);
    }

    /**
     * Despite its name, this only updates the visibility of the full-screen audio track button and
     * runs on every player state change. The button is hidden when there is no controller,
     * selector, mapped track info, or track group at renderer index 1.
     */
    public void popFromStack() {
        if (playerController == null || playerController.getTrackSelector() == null) {
            fullScreenPlayerView.getAudioTrackSelectView().setVisibility(View.GONE);
            return;
        }

        MappingTrackSelector.MappedTrackInfo trackInfo = playerController.getTrackSelector().getCurrentMappedTrackInfo();
        if (trackInfo == null) {
            fullScreenPlayerView.getAudioTrackSelectView().setVisibility(View.GONE);
            return;
        }

        TrackGroupArray trackGroups = trackInfo.getTrackGroups(1);

        if (trackGroups == null || trackGroups.isEmpty()) {
            fullScreenPlayerView.getAudioTrackSelectView().setVisibility(View.GONE);
            return;
        }

        // 只有一条且无名称的音轨时不显示音轨按钮
        if (trackGroups.length == 1 && trackGroups.get(0).length == 1 &&
                TextUtils.isEmpty(TrackLabelFormatter.getLabelOrLanguage(trackGroups.get(0).getFormat(0)))) {
            fullScreenPlayerView.getAudioTrackSelectView().setVisibility(View.GONE);
            return;
        }

        fullScreenPlayerView.getAudioTrackSelectView().setVisibility(View.VISIBLE);
    }

    private void showAudioTrackPopup() {
        // Renderer index 1 is used as the audio renderer, matching the check in popFromStack.
        MappingTrackSelector.MappedTrackInfo trackInfo = playerController.getTrackSelector().getCurrentMappedTrackInfo();
        if (trackInfo == null) {
            return;
        }

        int trackType = 1; // audio

        int trackSupport = trackInfo.getRendererType(trackType);

        boolean allowAdaptive = trackSupport == 2
                || trackSupport == 1 && trackInfo.getTypeSupport(2) == 0;

        // The popup is shown centred over the full-screen view and remembered so exitFullScreen
        // can close it. Its dismiss listener clears the field however it is closed.
        Pair<PopupWindow, TrackSelectionView> pair = TrackSelectionView.createPopup(
                getActivity(), playerController.getTrackSelector(), trackType);
        pair.second.setAllowAdaptiveSelections(allowAdaptive);
        pair.first.showAtLocation(fullScreenPlayerView, Gravity.CENTER, 0, 0);
        trackPopup = pair.first;
        pair.first.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                trackPopup = null;
            }
        });
    }

    /**
     * Dismissing triggers the listener set in showAudioTrackPopup, which clears trackPopup.
     */
    private void dismissTrackPopup() {
        if (trackPopup == null) {
            return;
        }
        trackPopup.dismiss();
    }

    private void playPost(Post post) {
        // 4: video, 3: music
        if(post == null || post.getMessage() == null
                || post.getMessage().getType() != 4 && post.getMessage().getType() != 3
                || TextUtils.isEmpty(post.getMessage().getFileInfo().getStreamUrl())) {
            PageRouterHolder.getRouter().openMemberSettingsPage(getContext(), post);
            return;
        }

        // Switches to single mode for the clicked post, loads its details in the background,
        // clears the collection UI and plays a one-file list from position 0. Live posts prefer
        // remote playback.
        playMode = PLAY_MODE_SINGLE;
        loadPostDetail(post);
        clearCollection();
        playerController.setAutoPlay(false);
        ArrayList<FileEntry> items = new ArrayList<>();
        items.add(post.getMessage().getFileInfo());
        loadPlayList(items, 0, 0, autoPlay, post.isLive);
    }

    /**
     * Used when the player has moved onto a recommendation appended by playRecommend. It makes
     * that post the current one with a one-file playlist at window 0, and prepares the player only
     * when autoPlay is set.
     */
    private void playSingleFile(Post post) {
        playMode = PLAY_MODE_SINGLE;
        loadPostDetail(post);
        clearCollection();
        final FileEntry fileInfo = post.getMessage().getFileInfo();
        playList.clear();
        playList.add(fileInfo);
        playerController.setWindowIndex(0);
        updatePreview(fileInfo);

        playerController.setPlayWhenReady(autoPlay);
        loadRecommendList(true);

        if (autoPlay) {
            loadAndStart(fileInfo, autoPlay, false);
        } else {
            loadFile(fileInfo, autoPlay, false);
        }
    }

    /**
     * 切换到新帖子并在后台加载其详情
     */
    private void loadPostDetail(Post post) {
        // lastPost and currentPost change immediately on the calling thread. currentPostDetail and
        // currentFile change only in onPostExecute, and only when the background step produced a
        // detail; the header views are rebound in either case.
        if (post == null) {
            return;
        }

        if (lastPost != null && lastPost.equals(post)) {
            return;
        }
        lastPost = post;
        currentPost = post;
        TaskRunner.runTaskAsync(new TaskCallback() {
            ChatMessage detail;
            FileEntry   file;

            @Override
            public void doInBackground() {
                detail = DownloadHelper.resolveLatestTask(post.getMessage());
                FileRecordManager.getInstance().unindex(detail);
                // The first file of the resolved message becomes the current file, so a post is
                // always opened at its first entry here.
                file = detail.getFileAt(0);
            }

            @Override
            public void onPostExecute(Exception e) {
                if (detail != null) {
                    post.setMessage(detail);
                    currentPostDetail = detail;
                    currentFile = file;
                }
                collectionHeader.setCollection(null, 0);
                recommendView.bind(post, 0, false);
                fileInfoView.setInfo(currentFile);
            }
        });
    }

    /**
     * 清空合集信息
     */
    private void clearCollection() {
        // Only the header and adapter items are cleared; the list view's visibility is left as it
        // is.
        collectionHeader.setCollection(null, 0);
        collectionAdapter.clearItems();
    }

    // endregion Collection

    private void updatePreview(FileEntry fileInfo) {
        // Files without a transfer task are skipped, because the media type is read from it.
        if (fileInfo == null || fileInfo.getTransferTask() == null) {
            return;
        }

        ImageRequestManager requestManager = ImageLoader2.with(this);
        // For music, the music view gets the title and cover, with the music icon as placeholder
        // and fallback, and both video views are blanked so no stale video cover shows after
        // switching.
        if (fileInfo.getTransferTask().getMediaType() == MediaType.MUSIC) {
            musicPlayerView.setTitle(TextUtils.isEmpty(fileInfo.getTitle()) ? "" : HighlightHelper.highlight(fileInfo.getTitle()));
            musicPlayerView.getPreviewImage().setImageResource(R.color.transparent);
            requestManager.clear(musicPlayerView.getPreviewImage());
            ImageLoadHelper.loadUrl(requestManager,fileInfo.getRemoteUrl(), musicPlayerView.getPreviewImage(), R.drawable.icon_music_header, R.drawable.icon_music_header, Priority.NORMAL, null);
            // video cover
            videoPlayerView.setTitle("");
            videoPlayerView.getPreviewImage().setImageResource(R.color.transparent);
            // fullscreen preview
            fullScreenPlayerView.setTitle("");
            fullScreenPlayerView.getPreviewImage().setImageResource(R.color.transparent);
        } else {
            // For video, only the view matching the current full-screen state gets the title and
            // cover, and the other view's cover is blanked.
            if (fullScreenHelper.getState() == 0) {
                videoPlayerView.setTitle(TextUtils.isEmpty(fileInfo.getTitle()) ? "" : HighlightHelper.highlight(fileInfo.getTitle()));
                videoPlayerView.getPreviewImage().setImageResource(R.color.transparent);
                requestManager.clear(videoPlayerView.getPreviewImage());
                ImageLoadHelper.loadUrlWithFallbacks(requestManager, 0, videoPlayerView.getPreviewImage(), fileInfo.getRemoteUrl());

                fullScreenPlayerView.getPreviewImage().setImageResource(R.color.transparent);
            } else {
                fullScreenPlayerView.setTitle(TextUtils.isEmpty(fileInfo.getTitle()) ? "" : HighlightHelper.highlight(fileInfo.getTitle()));
                fullScreenPlayerView.getPreviewImage().setImageResource(R.color.transparent);
                requestManager.clear(fullScreenPlayerView.getPreviewImage());
                ImageLoadHelper.loadUrlWithFallbacks(requestManager, 0, fullScreenPlayerView.getPreviewImage(), fileInfo.getRemoteUrl());

                videoPlayerView.getPreviewImage().setImageResource(R.color.transparent);
            }
        }
    }

    /**
     * Retrying after an error is delegated to the header's download button action rather than to
     * the player.
     */
    private void retryPlay() {
        if (recommendView != null) {
            recommendView.onDownloadButtonClick();
        }
    }

    private void showReportDialog(Post post) {
        // The click is tracked under "/PlayVideo/More/0" before the share dialog opens with
        // postActionListener handling delete, not-interested and report.
        Tracker.clickVe(PathBuilder.createFrom("/PlayVideo").append("/More").append("/0").build());
        ShareLinkDialog dialog = new ShareLinkDialog(post, this, getFragmentManager(), postActionListener, 202, false, false);
        dialog.setPortal("PlayVideo");
        dialog.show();
    }

    /**
     * Delegates to the header's favorite toggle. The full-screen save button's selected state is
     * updated through onFavoriteChanged.
     */
    private void saveFile() {
        if (recommendView != null) {
            recommendView.toggleFavorite();
        }
    }

    private View createRecommendView() {
        recommendView = new FileDetailHeaderView(getContext(), this);
        recommendView.setOnShowFileDetailDialogListener(new FileDetailHeaderView.FileDetailDialogListener() {
            @Override
            public int getHeight() { //fileSize视图底部到根视图底部的距离
                int[] location = new int[2];
                recommendView.fileSize.getLocationOnScreen(location);
                int y = location[1];
                return rootView.getHeight() - y - recommendView.fileSize.getHeight();
            }

            @Override
            public void onFavoriteChanged(boolean saved) {
                // Mirrors the header's favorite state onto the full-screen save button.
                if (fullScreenPlayerView != null) {
                    fullScreenPlayerView.getSaveView().setSelected(saved);
                }
            }
        });
        return recommendView;
    }

    private View createFileInfoView() {
        fileInfoView = new ScreenShotView(getContext());
        return fileInfoView;
    }

    private View createRecommendTitle() {
        // Created hidden by initRecommendList and shown only when recommendations arrive.
        recommendTitleView = View.inflate(getContext(), R.layout.tansfer_detail_recommend_title_layout, null);
        return recommendTitleView;
    }

    // region Message Action Handler

    private ItemListener recommendClickListener = new ItemListener() {
        // Adapter models are cast to Post. Showing an item only reports stats, while a click first
        // opens or plays the post and then reports the click.
        @Override
        public void onItemShown(Object model) {
            Post post = (Post) model;
            reportRecommendShow(post);
        }

        @Override
        public void onItemClick(Object model) {
            Post post = (Post) model;
            handlePostClick(post);
            reportRecommendClick(post);
        }
    };

    private BaseRecyclerAdapter.OnItemClickListener collectionItemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
            // Clicking the item already playing does nothing. Otherwise the UI and state are
            // switched first, then the player seeks to that window at 0 ms and starts, with the
            // position used directly as the window index.
            if (playerController != null) {
                if (playIndex == position) {
                    return;
                }
                selectPlayItem(position, false);
                playerController.seekTo(position, 0);
                playerController.setPlayWhenReady(true);
            }
        }
    };

    private PlayerEventListener fullScreenControlListener = new PlayerEventListener() {
        @Override
        public boolean onPlayWhenReadyChanged(Player player, boolean playWhenReady) {
            // Any play or pause from the full-screen controls turns off the controller's auto-play
            // flag.
            playerController.setAutoPlay(false);
            return false;
        }

        @Override
        public boolean onRepeatChanged(Player player, int repeatMode) {
            return false;
        }

        @Override
        public boolean onShuffleChanged(Player player, boolean shuffleModeEnabled) {
            return false;
        }

        @Override
        public boolean onSeekProcessed(Player player, int windowIndex, long positionMs) {
            // When a seek lands in a different window than the current one, that item is selected
            // so the page follows the player.
            if (player != null && player.getCurrentWindowIndex() == windowIndex) {
                return false;
            }
            selectPlayItem(windowIndex, false);
            return false;
        }
    };

    private PlayerEventListener videoControlListener = new PlayerEventListener() {
        @Override
        public boolean onPlayWhenReadyChanged(Player player, boolean playWhenReady) {
            playerController.setAutoPlay(false);
            return false;
        }

        @Override
        public boolean onRepeatChanged(Player player, int repeatMode) {
            return false;
        }

        @Override
        public boolean onShuffleChanged(Player player, boolean shuffleModeEnabled) {
            return false;
        }

        // Unlike the full-screen and music listeners, a seek from the inline controls does not
        // call selectPlayItem here.
        @Override
        public boolean onSeekProcessed(Player player, int windowIndex, long positionMs) {
            return false;
        }
    };

    // 处理来自音乐视图的SeekProcessed
    private PlayerEventListener musicControlListener = new PlayerEventListener() {
        @Override
        public boolean onPlayWhenReadyChanged(Player player, boolean playWhenReady) {
            playerController.setAutoPlay(false);
            return false;
        }

        @Override
        public boolean onRepeatChanged(Player player, int repeatMode) {
            return false;
        }

        @Override
        public boolean onShuffleChanged(Player player, boolean shuffleModeEnabled) {
            return false;
        }

        // Same rule as the full-screen listener: a seek into a different window selects that item.
        @Override
        public boolean onSeekProcessed(Player player, int windowIndex, long positionMs) {
            if (player != null && player.getCurrentWindowIndex() == windowIndex) {
                return false;
            }
            selectPlayItem(windowIndex, false);
            return false;
        }
    };

    // endregion Message Action Handler

    private void handleArguments(Bundle bundle) {
        // Intent extras go through the same path as the fragment's initial arguments.
        loadArguments(bundle);
    }

    private void loadRecommendList(final boolean canPlay) {
        // Nothing is fetched when recommendations are disabled. Otherwise the old items are
        // cleared right away, before the request for the current post's id completes.
        if (!recommendEnabled) {
            return;
        }
        recommendAdapter.clearItems();
        ApiFacade.loadMoments(currentPost.postId, new Callback<List<Post>>() {
            @Override
            public void onResult(List<Post> postList) {
                TaskRunner.runTaskAsync(new TaskCallback2() {
                    @Override
                    public void onPostExecute(Exception e) {
                        // An empty result hides the title, and a non-empty one shows it and adds
                        // the posts. Only with canPlay does the first playable result get queued
                        // behind the current file.
                        if (postList.isEmpty()) {
                            recommendTitleView.setVisibility(View.GONE);
                        } else {
                            recommendTitleView.setVisibility(View.VISIBLE);
                            recommendAdapter.addItems(postList);
                        }
                        if(canPlay) {
                            playRecommend(postList);
                        }
                    }
                });
            }

            // Errors are ignored, so the list stays cleared and the title keeps its previous
            // visibility.
            @Override
            public void onError(int progress, int total) {

            }
        });
    }

    private void playRecommend(List<Post> postList) {
        // Collections never get a recommendation appended to their playlist.
        if(currentPost == null || currentPost.getMessage() == null ||
                currentPost.getMessage().getType() == 6) { //collection
            return;
        }

        if (playerController != null) {
            ArrayList<MediaItem> mediaItems = new ArrayList<>();
            // The first video or music post with a stream URL is appended to playList, and only
            // that one. For a single post, playList becomes the current file plus that file, so it
            // sits at index 1, where selectPlayItem will look it up.
            for (Post post : postList) { //只追加第一个可播放的推荐
                FileEntry fileInfo = post.getMessage().getFileInfo();
                if (post.getMessage().getType() != 4 && post.getMessage().getType() != 3
                        || TextUtils.isEmpty(fileInfo.getStreamUrl())) {
                    continue;
                }
                playList.add(fileInfo);
                mediaItems.add(new MediaItem(fileInfo.getStreamUrl(), true, post.isLive));
                break;
            }
            playerController.setPlaylist(mediaItems);
        }
    }

    private void handlePostClick(Post post) {
        final long peerUid = post.user.uuid;
        // The poster is added to the contact cache only when no record exists for their uid.
        if (!ChatContactCache.getInstance().containsRecord(peerUid)) {
            ChatContactCache.getInstance().addRecordIfAbsent(post.user);
        }

        ChatMessage message = post.getMessage();
        post.setMessage(message);
        // Types 3, 4 and 5 go to playPost, which decides whether they can play. Collections open a
        // page through the router, and any other type is ignored.
        switch (message.getType()) {
            case 3: // music
            case 4: // video
            case 5:
                playPost(post);
                break;
            case 6: // collection
                PageRouterHolder.getRouter().openMemberProfilePage(getContext(), post);
                break;
            default:
                break;
        }
    }

    /**
     * playBasedOnPlaylist true stops the controller, and false re-sets it to its current window.
     * Collection mode moves within the collection, and single mode looks for the recommended post
     * whose file equals the selected entry.
     */
    private void selectPlayItem(int index, boolean playBasedOnPlaylist) {
        if (playerController == null) {
            return;
        }
        playerController.setAutoPlay(false);
        setPlaybackState(playBasedOnPlaylist);
        FileEntry fileInfo = playList.get(index);
        if (fileInfo == null) {
            return;
        }

        if (playMode == PLAY_MODE_COLLECTION) {
            playAt(index);
        } else if (playMode == PLAY_MODE_SINGLE) {
            for (Post post : recommendAdapter.getItems()) {
                if(post.getMessage().getType() != 4 && post.getMessage().getType() != 3) {
                    continue;
                }
                if (fileInfo.equals(post.getMessage().getFileInfo())) {
                    playSingleFile(post);
                    break;
                }
            }
        }

        // Switches between music and video views when the newly current file has a different media
        // type, then shows the controls.
        switchPlayerIfNeeded(currentFile, displayType);
        if (playerController.getPlayerView() != null) {
            playerController.getPlayerView().setControllerShown(true);
        }
    }

    /**
     * true stops playback, and false re-applies the current window index without stopping.
     */
    private void setPlaybackState(boolean isList) {
        if (playerController == null) {
            return;
        }
        if (isList) {
            playerController.stop();
        } else {
            playerController.setWindowIndex(playerController.getWindowIndex());
        }
    }

    private void loadFile(FileEntry fileInfo, boolean startPlaying, boolean isFromCollection) {
        if (playerController == null) {
            return;
        }
        // The current post is passed along with the file to the controller.
        playerController.loadMedia(currentPost, fileInfo, startPlaying, isFromCollection);
    }

    private void loadAndStart(FileEntry fileInfo, boolean startPlaying, boolean isFromCollection) {
        if (playerController == null) {
            return;
        }

        loadFile(fileInfo, startPlaying, isFromCollection);

        // prepare is called only after the media is loaded, so the controller prepares the new
        // file.
        playerController.prepare();
    }

    // region Player Event Listener

    private Player.EventListener playerEventListener = new Player.EventListener() {
        @Override
        public void onRepeatModeChanged(int repeatMode) {
            // Only a repeat mode of 0 with a valid playlist index moves the page to the
            // controller's current item, with a stop first.
            if (repeatMode != 0){
                return;
            }
            if (playerController == null) {
                return;
            }
            if(playerController.getCurrentIndex() >= playList.size()) {
                return;
            }
            selectPlayItem(playerController.getCurrentIndex(), true);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Every player state change re-evaluates whether the audio track button should show.
            popFromStack();
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }
    };

    // endregion

    private void reportPlaying() {
        // Called from the refresh timer's thread, not the main thread.
        StatsReporter.report(getContext(), "Video_Playing");
    }

    // region App logs

    private void reportPageView() {
        // The page view carries the account identity plus the previous page's title as the portal.
        LinkedHashMap<String, String> params = buildIdentityParams();
        String portal = getPreviousTitle();
        params.put("portal", portal);
        Tracker.showVe(PathBuilder.createFrom("/Filedetail").append("/0").append("/0").build(), null, params);
    }

    private void reportRecommendShow(Post post) {
        // Show and click events carry the same message parameters plus the post id.
        LinkedHashMap<String, String> params = buildReportParams(post.getMessage());
        params.put("post_id", String.valueOf(post.postId));
        Tracker.showVe(PathBuilder.createFrom("/Filedetail").append("/Recommend").append("/0").build(), null, params);
    }

    private void reportRecommendClick(Post post) {
        LinkedHashMap<String, String> params = buildReportParams(post.getMessage());
        params.put("post_id", String.valueOf(post.postId));
        Tracker.clickVe(PathBuilder.createFrom("/Filedetail").append("/Recommend").append("/0").build(), null, params);

        // A click is also reported to the server as event 1 for this post.
        ApiFacade.reportEvent(post.postId, 1);
    }

    private static LinkedHashMap buildReportParams(ChatMessage message) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        // Collections report name, item count, total size and collection id. Other messages report
        // their file's fields, and a missing FileEntry puts null values.
        if (message.getType() == 6) { //collection
            params.put("collectionname", message.getFolderInfo().getName());
            params.put("collectionnum", String.valueOf(message.getFolderInfo().getItems().size()));
            params.put("collectionsize", "" + NumberFormatter.formatDateTimePair(
                    AppContext.getInstance(), message.getFolderInfo().getTotalSize()));
            params.put("collectionid", String.valueOf(message.getFolderInfo().getCollectionId()));
        } else {
            FileEntry fileInfo = message.getFileInfo();
            params.put("filename", fileInfo == null ? null : message.getFileInfo().getTitle());
            params.put("fileformat", fileInfo == null ? null : new MimeTypeResolver().resolve("." + FileUtils.getExtension(message.getFileInfo().getPath())));
            params.put("filesize", fileInfo == null ? null : NumberFormatter.formatDateTimePair(AppContext.getInstance(), message.getFileInfo().getLength()));
            // The file id joins the md5 and the length with a slash, for example "<md5>/1048576".
            params.put("fileid", fileInfo == null ? null : message.getFileInfo().getMd5()
                    + "/" + String.valueOf(message.getFileInfo().getLength()));
        }

        params.put("type", getReportType(message));
        params.put("network", NetworkUtil.getNetworkType());
        params.put("uuid",String.valueOf(AccountManager.getInstance().getUid()));

        return params;
    }

    private static String getReportType(ChatMessage message) {
        // Collections are named by folder media type, and other messages by message type. Anything
        // unmatched, including type 5, reports "file".
        if (message.getType() == 6) {
            if (message.getFolderInfo().getType() == MediaType.PHOTO) {
                return "photocollection";
            } else if (message.getFolderInfo().getType() == MediaType.VIDEO) {
                return "videocollection";
            } else if (message.getFolderInfo().getType() == MediaType.MUSIC) {
                return "musiccollection";
            } else {
                return "filecollection";
            }
        }
        if (message.getType() == 2) {
            return "photo";
        } else if (message.getType() == 4) {
            return "video";
        } else if (message.getType() == 3) {
            return "music";
        } else {
            return "file";
        }
    }

    private LinkedHashMap<String, String> buildIdentityParams() {
        // Holds only the account type of the signed-in account.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("identity", AccountTypeHelper.getAccountType(AccountManager.getInstance().getAccount()));
        return params;
    }

    // endregion App logs

    @Override
    public String getTitle() {
        // The same string is the root of the page-view and recommendation tracking paths.
        return "/Filedetail";
    }
}
