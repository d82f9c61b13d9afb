/*
 * Shows chat photos in a ViewPager in one of two modes chosen by the "preview_type" argument:
 * "preview_session_photos" pages through every photo of the session in "session_id", starting at
 * the opened message, while "preview_single_photo" shows only that message. onViewCreated resolves
 * currentItem from "key_item" before building the title bar and pager, then getPreviousFragment
 * dispatches to getLegacyColor or loadSinglePhoto, which fill a FragmentPhotoAdapter. Page
 * selection replaces currentItem with the selected message, so save, forward and download act on
 * the page shown. A BadgeManager listener, added in onViewCreated and removed in onDestroyView,
 * hides or restores the title bar and save button.
 */
package app.share;

import app.share.TaskRunner.TaskCallback;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.blizchat.R;
import com.meldalia.uikit.fragment.BaseTitleBar;
import com.meldalia.uikit.widget.CustomTextView;

import java.util.ArrayList;
import java.util.List;

public class PhotoPreviewFragment2 extends BaseFragment {

    private ViewPager pager;
    private FragmentPhotoAdapter adapter;
    private int currentIndex;
    /**
     * -1 stands for a missing "session_id" argument and makes session mode finish the activity.
     */
    private long sessionId;
    private ChatMessage currentItem;
    /**
     * Read once in onViewCreated and checked again by getPreviousFragment to pick the loader; any
     * other value leaves currentItem null and the pager without an adapter.
     */
    private String previewType;

    private BaseTitleBar titleBar;
    private BaseTitleBar.IconItem titleBarButton;
    private View saveButton;

    private BadgeManager.ActionListener connectionListener = new BadgeManager.ActionListener() {
        @Override
        public void onFlag(boolean idleActive) {
            super.onFlag(idleActive);
            if (idleActive) {
                titleBar.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
            } else {
                titleBar.setVisibility(View.VISIBLE);
                // Restoring keeps the save button hidden for a queued message, matching the rule
                // applied on page selection.
                saveButton.setVisibility(currentItem.isQueued() ? View.GONE : View.VISIBLE);
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            currentIndex++;
            // currentItem follows the pager: swiping to position 2 makes the third message of the
            // adapter's list the target of save and forward.
            currentItem = adapter.getItems().get(position);
            saveButton.setVisibility(currentItem.isQueued() ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.preview_pager_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Missing arguments throw here, before any argument lookup.
        Preconditions.checkNotNull(args);

         previewType = args.getString("preview_type");
         if (TextUtils.equals(previewType, "preview_session_photos")) {

             sessionId = args.getLong("session_id", -1L);
             currentItem = DownloadHelper.resolveLatestTask((ChatMessage) AppContext.fromJson(args.getString("key_item")));
             FileRecordManager.getInstance().unindex(currentItem);

             // In session mode a missing session id or unresolved message finishes the activity
             // and returns before any view is set up.
             if (sessionId == -1L || currentItem == null) {
                 getActivity().finish();
                 return;
             }
         } else if (TextUtils.equals(previewType, "preview_single_photo")) {
             currentItem = DownloadHelper.resolveLatestTask((ChatMessage) AppContext.fromJson(args.getString("key_item")));
             FileRecordManager.getInstance().unindex(currentItem);
         }
        // currentItem and previewType must be set before this point, because getPreviousFragment
        // and the listeners read them.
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

    private void getPreviousFragment() {
        // Dispatches on the mode read in onViewCreated; for any other mode no loader runs.
        if (TextUtils.equals(previewType, "preview_session_photos")) {
            getLegacyColor();
        } else if (TextUtils.equals(previewType, "preview_single_photo")) {
           loadSinglePhoto();
        }
    }

    public void popFromStack() {
        // Returns early when ViewUtils.isFastClick reports a quick repeat tap on the save button.
        if (ViewUtils.isFastClick(saveButton)) return;

        PermissionManager.getInstance().request(
                getActivity(), PermissionManager.STORAGE_PERMISSIONS,
                new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // Only onGranted acts; a denied storage permission leaves the tap without
                        // effect.
                        if (currentItem == null) return;
                        // The stopped-manually check reads the message's own transfer status,
                        // while the active check reads its file info's status; the download passes
                        // -1 as the index rather than a page position.
                        if (currentItem.getTranStatus().isStoppedManually() || currentItem.isQueued()) {
                            ToastUtils.show(getResources().getString(
                                    R.string.album_download_success,
                                    FileUtils.toDisplayPath(currentItem.getFileInfo().getPath())),
                                    Toast.LENGTH_SHORT
                            );
                        } else if (currentItem.getFileInfo().getTransStatus().isActive()) {
                            return;
                        } else {
                            DownloadHelper.startDownloadTask(
                                    getActivity(), currentItem, -1, null
                            );
                        }
                    }

                    @Override
                    public void onDenied(String permission) {

                    }
                }
        );
    }

    private void getLegacyColor() {
        TaskRunner.run(new TaskCallback() {
            // Page of the opened photo among the session's photos
            int position = 0;
            List<ChatMessage> items;

            @Override
            public void doInBackground() {
                // Copies the session's photo messages in FileRecordManager's sorted order; indexOf
                // matches the opened message by equals and gives -1 if it is absent, which
                // ViewPager clamps to the first page.
                items = new ArrayList<>(FileRecordManager.getInstance().listSortedByGroup(sessionId));
                position = items.indexOf(currentItem);
            }

            @Override
            public void onPostExecute(Exception e) {
                // Pages are child fragments of this fragment, so they are managed with its
                // lifecycle.
                adapter = new FragmentPhotoAdapter(getChildFragmentManager());
                adapter.setItems(items);
                pager.setAdapter(adapter);
                Logger.info("UI.PhotoPreviewFragment", "current position = " + position);
                pager.setCurrentItem(position);
            }
        });
    }

    private void loadSinglePhoto() {
        TaskRunner.execute(new TaskCallback() {
            @Override
            public void doInBackground() {
                // currentItem was already resolved in onViewCreated; this step only unindexes it
                // before the adapter is built.
                FileRecordManager.getInstance().unindex(currentItem);
            }

            @Override
            public void onPostExecute(Exception e) {
                adapter = new FragmentPhotoAdapter(getChildFragmentManager());
                // A single page needs no setCurrentItem call; the pager opens on position 0.
                adapter.addItem(currentItem);
                pager.setAdapter(adapter);
            }
        });
    }

    private void showMoreMenu(View anchor) {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.chat_message_menu, null);
        AnchoredPopupWindow popupWindow = new AnchoredPopupWindow(contentView, anchor);
        CustomTextView forward = (CustomTextView) contentView.findViewById(R.id.send_to_friend);
        if (DeviceUtils.isTablet()) {
            forward.setVisibility(View.GONE);
        }
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the whole currentItem, which is the message on the shown page; type-one
                // accounts get a ShareLinkDialog with portal "Photo_Preview", others open the
                // group info page.
                if (AccountManager.getInstance().isTypeOneAccount()) {
                    ShareLinkDialog shareLinkDialog = new ShareLinkDialog(
                            currentItem, PhotoPreviewFragment2.this, getFragmentManager(),
                            null, 204, false);
                    shareLinkDialog.setPortal("Photo_Preview");
                    shareLinkDialog.show();
                } else {
                    PageRouterHolder.getRouter().openGroupInfoPage(getActivity(), currentItem);
                }
                // The popup is dismissed after either forwarding path.
                popupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.favorites).setVisibility(View.GONE);
        TextView downloadImageView = (TextView) contentView.findViewById(R.id.delete);
        downloadImageView.setText(
                getContext().getResources().getString(R.string.preview_download_image));
        downloadImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (currentItem == null) return;
                // Unlike the album fragment, the menu download goes through popFromStack, so it
                // gets the same fast-click, permission and transfer-state checks as the save
                // button.
                popFromStack();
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
