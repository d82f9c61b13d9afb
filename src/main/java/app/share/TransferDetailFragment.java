/*
 * Builds the detail page for one file of a shared post as a single RecyclerView. Its adapter holds
 * three header views (file header, screenshot strip, recommendation title) ahead of the
 * recommended posts. onViewCreated sets up the title bar and the list, then calls
 * loadTransferDetail. That method reads the post and file index from the arguments on a background
 * task, feeds the chosen file to the screenshot view and starts the recommendation request. Its
 * callback then binds the header. Scrolling fades the title bar in once the top area has passed.
 * Tapping a recommendation either opens it through the router or reloads this page in place with
 * that post.
 */
package app.share;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.blizchat.R;
import com.meldalia.uikit.fragment.BaseTitleBar;

import java.util.LinkedHashMap;
import java.util.List;

// Detail page of a shared post: file header, screenshots and recommended posts
public class TransferDetailFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private RecommendAdapter adapter;
    private TransferPostDetailHeaderView fileListView;
    private ScreenShotView screenShotView;
    private ChatMessage content;
    private Post post;
    private View recommendTitleView;
    /**
     * Index of the shown file within the post's message, read from the arguments and passed to the
     * header binding.
     */
    private int fileIndex;
    private BaseTitleBar titleBar;
    private BaseTitleBar.IconItem moreButton;
    /**
     * Running sum of vertical scroll deltas in pixels, used for the title bar fade; set back to 0
     * when another post is shown in place.
     */
    private long scrollOffset;
    private FileEntry file;
    private View rootView;
    /**
     * Remote flag read in initRecyclerView; when false, loadRecommendList returns at once and the
     * recommendation title stays hidden.
     */
    private boolean recommendEnabled;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.fragment_transfer_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleBar(view);
        initRecyclerView(view);
        loadTransferDetail();
        trackPageView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // file stays null if the background load never reached it, so the flag is cleared only for
        // a file that was actually set.
        if(file != null) {
            MessageStateHelper.setFileActive(file, false);
        }
        if(fileListView != null) {
            fileListView.release();
        }
    }

    private void initTitleBar(View parent) {
        titleBar = parent.findViewById(R.id.profile_title_bar);
        int size = getResources().getDimensionPixelOffset(R.dimen.common_36);
        moreButton = new BaseTitleBar.IconItem(getActivity(), R.drawable.more_btn, size, size);
        moreButton.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showActionDialog(post);
            }
        });
        BaseTitleBar.TitleBarConfig config = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .showBack(true)
                .fitStatusBar(true)
                .addRightItem(moreButton)
                .bottomLineVisible(false)
                .backgroundColor(getResources().getColor(R.color.common_white_transparent_0))
                .titleColor(getResources().getColor(R.color.common_textcolor_333333))
                .backClickListener(this::onBackClick)
                .build();
        titleBar.setConfig(config);
    }

    private void onBackClick(View view) {
        getActivity().finish();
    }

    private void initRecyclerView(View parent) {
        // Defaults to on unless the app flavor is restricted, when remote config has no value.
        recommendEnabled = RemoteConfig.getBoolean("post_recommend_enable", !AppFlavor.isRestricted());
        rootView = parent;
        recyclerView = parent.findViewById(R.id.recycler_view);
        recyclerView.addOnScrollListener(scrollListener);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecommendAdapter(getActivity(), ImageLoader2.with(this), itemListener);
        // The order of these calls fixes the header positions at the top of the list: file header,
        // screenshots, then recommendation title.
        adapter.addHeaderView(createFileListView());
        adapter.addHeaderView(createScreenShotView());
        adapter.addHeaderView(createRecommendTitle());
        recyclerView.setAdapter(adapter);
        // hide it, show it when recommend posts are loaded
        recommendTitleView.setVisibility(View.GONE);
    }

    private View createFileListView() {
        fileListView = new TransferPostDetailHeaderView(getContext(), this);
        fileListView.setOnShowFileDetailDialogListener(new TransferPostDetailHeaderView.OnShowFileDetailDialogListener() {
            @Override
            public int getHeight() {
                // Returns the space below the file size text: root view height minus the text's
                // on-screen top and its own height. For example, root 1920, top 600 and height 40
                // give 1280.
                int[] earnMoneyPos = new int[2];
                fileListView.fileSizeText.getLocationOnScreen(earnMoneyPos);
                int offsetY = earnMoneyPos[1];
                return rootView.getHeight() - offsetY - fileListView.fileSizeText.getHeight();
            }
        });
        return fileListView;
    }

    private View createScreenShotView() {
        screenShotView = new ScreenShotView(getContext());
        return screenShotView;
    }

    private View createRecommendTitle() {
        recommendTitleView = View.inflate(getContext(), R.layout.tansfer_detail_recommend_title_layout, null);
        return recommendTitleView;
    }

    private void loadTransferDetail() {
        TaskRunner.execute(new TaskRunner.BackgroundTask() {
            boolean buildFromMsg;
            @Override
            public void execute() {
                // Runs off the UI thread. post, content, fileIndex and file are fields written
                // here and read later by the callback, the scroll listener and the dialog.
                buildFromMsg = getArguments().getBoolean("build_from_msg");
                post = (Post) AppContext.deserialize(getArguments().getString("transfer_detail_post"));
                // The message is resolved before content is taken from it, so everything below
                // sees the result of resolveLatestTask.
                post.setMessage(DownloadHelper.resolveLatestTask(post.getMessage()));

                content = post.getMessage();
                FileRecordManager.getInstance().unindex(content);
                // The argument is stored serialized; the cast unboxes the result, so a null value
                // would throw here.
                fileIndex = (int) AppContext.deserialize(getArguments().getString("transfer_detail_file_index"));
                file = content.getFileAt(fileIndex);
                screenShotView.setInfo(file);
                loadRecommendList();
            }

            @Override
            public void callback(Exception e) {
                // Without a post there is nothing to bind, so the activity is closed.
                if(post == null) {
                    getActivity().finish();
                    return;
                }
                // buildFromMsg is a field of this anonymous task, which is how the value read in
                // execute reaches the callback.
                fileListView.bind(post, fileIndex, buildFromMsg);
            }
        });
    }

    private void showActionDialog(Post post) {
        ShareLinkDialog dlg = new ShareLinkDialog(post, this, getFragmentManager(), dialogListener, 202,
                false, false);
        dlg.setPortal("FollowingDiscovery");
        dlg.show();
    }

    private void loadRecommendList() {
        // With the flag off, no request is made and the recommendation title stays hidden.
        if(!recommendEnabled) {
            return;
        }

        ApiFacade.loadMoments(post.postId, new Callback<List<Post>>(){
            // Errors are ignored; the recommendation title keeps its current visibility.
            @Override
            public void onError(int finished, int total) {
            }

            @Override
            public void onResult(List<Post> items) {
                TaskRunner.postOnUi(new TaskRunner.TaskCallback() {
                    @Override
                    public void callback(Exception e) {
                        // Items are appended to the list rather than replacing it;
                        // showRecommendPost clears the adapter before it calls this method again.
                        if (items.isEmpty()) {
                            recommendTitleView.setVisibility(View.GONE);
                        } else {
                            recommendTitleView.setVisibility(View.VISIBLE);
                            adapter.addItems(items);
                        }
                    }
                });
            }
        });
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrollOffset += dy;

            // Width times 0.5625 is the height of a full-width 16:9 area.
            double h = getResources().getDisplayMetrics().widthPixels * 0.5625;
            int titleHeight = getResources().getDimensionPixelOffset(R.dimen.common_64);
            // How far the list has scrolled past that height minus the title bar, in units of
            // common_40. For example, width 1280 gives h 720; with title height 192, common_40 of
            // 120 and scrollOffset 588, this is (588 − 528) / 120 = 0.5.
            float scrollY = (float)(scrollOffset - (h - titleHeight)) / getResources().getDimensionPixelOffset(R.dimen.common_40);
            // Past the threshold the bar gets a white background with alpha clamped to at most 1,
            // the file title and dark icons. Before it, the bar has a transparent background, no
            // title and the light icons.
            if(scrollY > 0) {
                // alpha from 0 -> 1
                int color = ColorUtil.withAlpha(scrollY > 1 ? 1 : scrollY, getResources().getColor(R.color.color_ffffff));
                titleBar.setBackgroundColor(color);
                String title = TextUtils.isEmpty(file.getTitle()) ? "" : file.getTitle();
                titleBar.setTitle(title);
                titleBar.getBackBtn().setImageResource(R.drawable.common_btn_back_black);
                ((ImageView)moreButton.getView()).setImageResource(R.drawable.more_btn_black);
            } else {
                titleBar.setBackgroundColor(getResources().getColor(R.color.common_white_transparent_0));
                titleBar.setTitle("");
                titleBar.getBackBtn().setImageResource(R.drawable.titlebar_white);
                ((ImageView)moreButton.getView()).setImageResource(R.drawable.more_btn);
            }
            // At the threshold scrollY is 0 and the bar is invisible; Math.abs turns values below
            // the threshold into positive alpha as well.
            float alpha = Math.abs(scrollY);
            titleBar.setAlpha(alpha);
        }
    };

    private void showRecommendPost(Post post) {
        // A post without a message cannot be shown, so the click does nothing.
        if(post == null || post.getMessage() == null) {
            return;
        }
        ChatMessage message = post.getMessage();
        // folder posts are always opened
        if(message.getType() == 6) {
            openContent(post);
            return;
        }

        FileEntry entry = message.getFileInfo();
        boolean hasStreamUrl = !TextUtils.isEmpty(entry.getStreamUrl());
        // The remote limit defaults to 1200000. The user's play switch allows any size; otherwise
        // the file must be smaller than the limit.
        long limitSize = RemoteConfig.getLong("video_can_play", 1200000L);
        boolean canPlay = AppPrefs.isVideoPlaySwitch() || message.getFileInfo().getFileSize() < limitSize;
        // streamable videos are opened instead of shown here
        if(message.getType() == 4 && hasStreamUrl && canPlay) {
            openContent(post);
            return;
        }
        // Reloads the page in place: the header is bound to file 0 of the new post, screenshots
        // are fetched again, the scroll offset is reset and the list is cleared before the new
        // request.
        fileListView.bind(post, 0, false);
        screenShotView.setInfo(post.getMessage().getFileInfo());
        scrollOffset = 0;
        adapter.setData(null);
        // Assigned before loadRecommendList, which reads post.postId.
        this.post = post;
        loadRecommendList();
    }


    private void openContent(Post post) {
        PageRouterHolder.getRouter().openMemberSettingsPage(getContext(), post);
    }

    private ItemListener itemListener = new ItemListener() {
        @Override
        public void onItemClick(Object item) {
            // Runs the interface's default handling first; only Post items go on to reload the
            // page and be logged.
            ItemListener.super.onItemClick(item);
            if(item instanceof Post) {
                Post post = (Post)item;
                showRecommendPost(post);
                trackRecommendShow(post);
            }
        }

        @Override
        public void onItemShown(Object item) {
            // Every shown item is treated as a Post and logged through trackRecommendClick.
            Post post = (Post)item;
            trackRecommendClick(post);
        }
    };

    /**
     * Logs a page view for the /Filedetail path with two /0 segments, carrying the account
     * identity and the portal.
     */
    private void trackPageView() {
        LinkedHashMap<String, String> params = buildIdentityParams();
        params.put("portal", getPortal());
        Tracker.showVe(EventBuilder.of("/Filedetail").append("/0")
                .append("/0").build(), null, params);
    }

    /**
     * Called from onItemShown and sent through Tracker.showVe with the post id added to the
     * message parameters.
     */
    private void trackRecommendClick(Post post) {
        LinkedHashMap<String, String> params = buildTrackParams(post.getMessage());
        params.put("post_id", String.valueOf(post.postId));
        Tracker.showVe(EventBuilder.of("/Filedetail").append("/Recommend")
                .append("/0").build(), null, params);
    }

    /**
     * Called from onItemClick; it logs through Tracker.clickVe and also reports the post id to the
     * server with the value 1.
     */
    private void trackRecommendShow(Post post) {
        LinkedHashMap<String, String> params = buildTrackParams(post.getMessage());
        params.put("post_id", String.valueOf(post.postId));
        Tracker.clickVe(EventBuilder.of("/Filedetail").append("/Recommend")
                .append("/0").build(), null, params);
        ApiFacade.reportEvent(post.postId, 1);
    }

    /**
     * Builds an ordered parameter map. Type 6 messages get folder name, item count, formatted
     * total size and collection id. Other messages get file title, format, formatted size and an
     * id that joins md5 and length with a slash; each of these is null when the message has no
     * file info. Type, network and user id are added in both cases.
     */
    private static LinkedHashMap buildTrackParams(ChatMessage message) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (message.getType() == 6) {
            params.put("collectionname", message.getFolderInfo().getName());
            params.put("collectionnum", String.valueOf(message.getFolderInfo().getItems().size()));
            params.put("collectionsize", "" + NumberFormatter.formatSize(AppContext.get(), message.getFolderInfo().getTotalSize()));
            params.put("collectionid", String.valueOf(message.getFolderInfo().getCollectionId()));
        } else {
            FileEntry entry = message.getFileInfo();
            params.put("filename", entry == null ? null : message.getFileInfo().getTitle());
            // The format is looked up from a dot followed by the extension of the file's path.
            params.put("fileformat", entry == null ? null : new MimeTypeResolver().getFormat("." + FileUtils.getExtension(message.getFileInfo().getPath())));
            params.put("filesize", entry == null ? null : NumberFormatter.formatSize(AppContext.get(), message.getFileInfo().getLength()));
            params.put("fileid", entry == null ? null : message.getFileInfo().getMd5() + "/" + message.getFileInfo().getLength());
        }
        params.put("type", getContentType(message));
        params.put("network", NetworkUtil.getNetworkType());
        params.put("uuid", String.valueOf(AccountManager.getInstance().getUid()));
        return params;
    }

    /**
     * Maps a message type to a tracking label. Type 6 is split by folder media type and falls back
     * to filecollection; types 2, 4 and 3 become photo, video and music; any other type is file.
     */
    private static String getContentType(ChatMessage message) {
        if(message.getType() == 6) {
            if (message.getFolderInfo().getType() == MediaType.PHOTO) {
                return "photocollection";
            } else if (message.getFolderInfo().getType() == MediaType.VIDEO) {
                return "videocollection";
            } else if (message.getFolderInfo().getType() == MediaType.MUSIC) {
                return "musiccollection";
            } else {
                return "filecollection";
            }
        } else if(message.getType() == 2) {
            return "photo";
        } else if(message.getType() == 4) {
            return "video";
        } else if(message.getType() == 3) {
            return "music";
        } else {
            return "file";
        }
    }

    private LinkedHashMap<String, String> buildIdentityParams() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("identity", IdentityEncoder.getAccountType(AccountManager.getInstance().getAccount()));
        return params;
    }

    /**
     * Only delete gives feedback: a success or failure toast with duration 3000, shown on the UI
     * thread. Report and not-interested results are ignored.
     */
    private ShareLinkDialog.NoOpShareActionListener dialogListener = new ShareLinkDialog.NoOpShareActionListener() {
        @Override
        public void onDelete(final Post post) {
            PostDeleter.confirmDelete(post, getFragmentManager(), new PostDeleter.ActionCallbackAdapter() {
                @Override
                public void onResult(boolean success) {
                    TaskRunner.runOnUi(new TaskRunner.TaskCallback() {
                        @Override
                        public void callback(Exception e) {
                            if (success) {
                                ToastUtils.show(getResources().getString(R.string.content_delete_success), 3000);
                            } else {
                                ToastUtils.show(getResources().getString(R.string.content_delete_failed), 3000);
                            }
                        }
                    });
                }
            });
        }

        @Override
        public void onReport(Post post) {
            PostDeleter.confirmReport(post, getFragmentManager(), new PostDeleter.ActionCallbackAdapter() {
                @Override
                public void onReported(boolean success) {

                }
            });
        }

        @Override
        public void onNotInterested(Post post) {
            PostDeleter.deleteMessage(post, new PostDeleter.ActionCallbackAdapter() {
                @Override
                public void onDeleted(boolean success) {

                }
            });
        }
    };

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
        // The same path string is used as the base of the tracking events above.
        return "/Filedetail";
    }
}
