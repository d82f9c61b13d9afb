/*
 * Shows the photos of one chat message in a swipeable ViewPager, starting at the index passed in
 * the fragment arguments. onViewCreated builds the title bar and pager first, then
 * getPreviousFragment reads the message from JSON, fills currentItem and currentIndex in the
 * task's doInBackground step, and in onPostExecute attaches a PhotoPagerAdapter over the message's
 * folder items, or finishes the activity. The save button and the "more" menu's download entry
 * start a download of the file on the shown page, and the menu can also forward that photo alone.
 * A BadgeManager listener, added in onViewCreated and removed in onDestroyView, hides or shows the
 * title bar and save button.
 */
package app.share;

import app.share.TaskRunner.TaskCallback;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.blizchat.R;
import com.meldalia.uikit.fragment.BaseTitleBar;
import com.meldalia.uikit.widget.CustomTextView;

public class AlbumPreviewFragment extends BaseFragment {
    private ViewPager pager;
    private PhotoPagerAdapter adapter;
    /**
     * Page index into the message's files: first taken from the "key_index" argument, then updated
     * by onPageSelected, and used by popFromStack to pick which file to save.
     */
    private int currentIndex;
    /**
     * Stays null until the background task resolves it; the pager only gets an adapter when it is
     * non-null, but click handlers can fire earlier, so they check for null.
     */
    private ChatMessage currentItem;
    private int pageChangeCount;

    private BaseTitleBar titleBar;
    private BaseTitleBar.IconItem titleBarButton;
    private View saveButton;

    /**
     * On true both the title bar and save button are hidden; on false both come back visible,
     * without the queued check that page selection applies to the save button.
     */
    private BadgeManager.ActionListener connectionListener = new BadgeManager.ActionListener() {
        @Override
        public void onFlag(boolean idleActive) {
            super.onFlag(idleActive);
            if (idleActive) {
                titleBar.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
            } else {
                titleBar.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Records the selected page so a later save targets it; the save button's visibility follows
     * the queued state of the whole message, not of the single file.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            currentIndex = position;
            saveButton.setVisibility(currentItem.isQueued() ? View.GONE : View.VISIBLE);
            pageChangeCount++;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.preview_pager_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Title bar and pager must exist before the task starts and before the listener is added,
        // because onPostExecute and onFlag both write to pager, titleBar and saveButton.
        initTitleBar(view);
        initPager(view);
        getPreviousFragment();
        BadgeManager.getInstance().addActionListener(connectionListener);
    }

    @Override
    public void onDestroyView() {
        // Removed before the view goes away so onFlag no longer touches views of a destroyed
        // layout.
        BadgeManager.getInstance().removeActionListener(connectionListener);
        super.onDestroyView();
    }

    private void initTitleBar(View rootView) {
        // The same dimension is used for width and height, giving a square "more" button.
        int defaultButtonWidth = getResources().getDimensionPixelOffset(R.dimen.common_36);
        titleBarButton = new BaseTitleBar.IconItem(getActivity(), R.drawable.more_btn, defaultButtonWidth, defaultButtonWidth);
        titleBarButton.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu(titleBarButton.getView());
            }
        });
        titleBar =  (BaseTitleBar) rootView.findViewById(R.id.title_bar);
        BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder builder = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
            .showBack(true)
            .fitStatusBar(true)
            .backIcon(R.drawable.titlebar_white)
            .addRightItem(titleBarButton)
            .bottomLineVisible(false)
            .backgroundColor(getResources().getColor(R.color.common_black_transparent_30))
            .titleColor(getResources().getColor(R.color.common_textcolor_ffffff))
            .backClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        titleBar.setConfig(builder.build());
    }

    private void initPager(View rootView) {
        pager = (ViewPager) rootView.findViewById(R.id.preview_viewpager);
        // Keeps one page on each side of the current one alive while swiping.
        pager.setOffscreenPageLimit(1);
        pager.addOnPageChangeListener(pageChangeListener);

        saveButton = rootView.findViewById(R.id.photo_save);
        saveButton.setOnClickListener(v -> onSaveClick(v));
    }

    private void onSaveClick(View v) {
        popFromStack();
    }

    public void popFromStack() {
        // Returns early when ViewUtils.isFastClick reports a quick repeat tap on the save button.
        if (ViewUtils.isFastClick(saveButton)) return;

        // Only onGranted acts; a denied storage permission leaves the tap without effect.
        PermissionManager.getInstance().request(
                getActivity(), PermissionManager.STORAGE_PERMISSIONS,
                new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // The permission result can arrive before the background task has set
                        // currentItem.
                        if (currentItem == null) return;
                        // A file whose transfer was stopped manually, or a queued message, only
                        // gets a toast with the file's display path; an active transfer is left
                        // running; anything else starts a download of the file at currentIndex.
                        if (currentItem.getFileAt(currentIndex).getTransStatus().isStoppedManually() || currentItem.isQueued()) {
                            ToastUtils.show(getResources().getString(
                                    R.string.album_download_success,
                                    FileUtils.toDisplayPath(currentItem.getFileAt(currentIndex).getPath())),
                                    Toast.LENGTH_SHORT
                            );
                        } else if (currentItem.getFileAt(currentIndex).getTransStatus().isActive()) {
                                return;
                        } else {
                            DownloadHelper.startDownloadTask(
                                    getActivity(), currentItem, currentIndex, null
                            );
                        }
                    }

                    @Override
                    public void onDenied(String permission) {

                    }
                }
        );
    }


    private void getPreviousFragment() {
        TaskRunner.run(new TaskCallback() {
            @Override
            public void doInBackground() {
                Bundle args = getArguments();
                // Missing arguments throw here instead of failing later on the "key_item" lookup.
                Preconditions.checkNotNull(args);
                // The message is parsed from the JSON under "key_item" and passed through
                // DownloadHelper.resolveLatestTask, whose result may be null.
                currentItem = DownloadHelper.resolveLatestTask(
                        (ChatMessage) AppContext.fromJson(args.getString("key_item"))
                );
                currentIndex = args.getInt("key_index");
                // Only messages of type 6 are unindexed from FileRecordManager.
                if (currentItem != null && currentItem.getType() == 6) {
                    FileRecordManager.getInstance().unindex(currentItem);
                }
            }

            @Override
            public void onPostExecute(Exception e) {
                // The same type check decides the outcome: a null message or any type other than 6
                // finishes the activity, so only type 6 messages are ever paged.
                if ((currentItem != null) && (currentItem.getType() == 6)) {
                    adapter = new PhotoPagerAdapter(getFragmentManager(), currentItem);
                    adapter.setPhotos(currentItem.getFolderInfo().getItems());
                    pager.setAdapter(adapter);
                    // Set after the adapter so the index is valid: a "key_index" of 3 opens on the
                    // fourth photo of the folder.
                    pager.setCurrentItem(currentIndex);
                    // Initial save button state, since onPageSelected only runs on later page
                    // changes.
                    saveButton.setVisibility(currentItem.isQueued() ? View.GONE : View.VISIBLE);
                } else {
                    getActivity().finish();
                }
            }
        });
    }

    private void showMoreMenu(View anchor) {
        // Reuses the chat message menu layout, inflated without a parent because it lives in a
        // popup.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.chat_message_menu, null);
        AnchoredPopupWindow popupWindow = new AnchoredPopupWindow(contentView, anchor);
        CustomTextView forward = (CustomTextView) contentView.findViewById(R.id.send_to_friend);
        // Forwarding is hidden on tablets; the click handler is still attached.
        if (DeviceUtils.isTablet()) {
            forward.setVisibility(View.GONE);
        }
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentItem != null && pager != null) {
                    // Uses the pager's live position rather than currentIndex to pick the file to
                    // forward.
                    FileEntry fileInfo = currentItem.getFileAt(pager.getCurrentItem());
                    if (fileInfo != null) {
                        // Forward only the photo on the current page as a message of its own
                        ChatMessage forwardMsg = new ChatMessage().setFullHeader(currentItem.getSenderId(),
                                currentItem.getReceiverId(), currentItem.getSessionId(),
                                currentItem.getSessionType(), currentItem.getSendType(), 0,
                                currentItem.getSendTime(), 0L);
                        // The new message copies sender, receiver, session, send type and send
                        // time from the original and carries the single file as content of type 2.
                        forwardMsg.setFileContentTyped(2, fileInfo);
                        // Type-one accounts get a ShareLinkDialog with portal "Collection"; other
                        // accounts open the group info page through the router.
                        if (AccountManager.getInstance().isTypeOneAccount()) {
                            ShareLinkDialog shareLinkDialog = new ShareLinkDialog(forwardMsg,
                                    AlbumPreviewFragment.this, getFragmentManager(), null,
                                    204, false);
                            shareLinkDialog.setPortal("Collection");
                            shareLinkDialog.show();
                        } else {
                            PageRouterHolder.getRouter().openGroupInfoPage(getActivity(), forwardMsg);
                        }
                    }
                    // The popup is dismissed only when both currentItem and pager are set;
                    // otherwise it stays open.
                    popupWindow.dismiss();
                }
            }
        });
        // Favorites is hidden and the delete entry is relabeled and rewired as a download entry.
        contentView.findViewById(R.id.favorites).setVisibility(View.GONE);
        TextView downloadImageView = (TextView) contentView.findViewById(R.id.delete);
        downloadImageView.setText(getContext().getResources().getString(R.string.preview_download_image));
        downloadImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (pager == null || currentItem == null) return;
                // Unlike the save button, this starts the download directly, without the
                // permission request or the transfer-state checks of popFromStack.
                DownloadHelper.startDownloadTask(getActivity(), currentItem,
                        pager.getCurrentItem(), null);
            }
        });
        // Negative offsets move the popup 160dp left and 44dp up from its position below the
        // anchor.
        int xOff = -DensityUtils.dpToPx(getContext(), 160.0F);
        int yOff = -DensityUtils.dpToPx(getContext(), 44.0F);
        popupWindow.showBelow(xOff, yOff);
    }

    @Override
    public boolean isLightTheme() {
        // Dark theme; title and back icon colors both return the same semi-transparent black
        // resource used as the title bar background.
        return false;
    }

    @Override
    public int getTitleColor() {
        return R.color.common_black_transparent_30;
    }

    @Override
    public int getBackIconColor() {
        return R.color.common_black_transparent_30;
    }
}
