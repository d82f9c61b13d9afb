/*
 * Shows the header of a transfer detail screen for one file inside a chat message. It covers the
 * sender's avatar, name and follow button, the file's type icon, thumbnail, name and size, and a
 * row of share, forward, like, download and favorite actions. The constructor inflates the layout,
 * wires the click handlers and registers listeners with TransTaskManager and FileEventCenter,
 * which release must later remove. bind stores the message, file index, sender record and upload
 * flag, then refreshViews redraws user, file and button state from those fields. Transfer events
 * replace the stored message and file and, on completion, reveal the open button, while each
 * action reports a click through Tracker.
 */
package app.share;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.support.constraint.Group;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.blizchat.R;
import com.meldalia.imt.profile.detail.following.userfollowbtn.FollowButton;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.Priority;

public class TransferDetailHeaderView extends FrameLayout {
		private BaseFragment host;
		/**
		 * Set by bind and later replaced by transferListener with the event's copy;
		 * shareToWhatsapp, forwardFile, toggleFavorite and updateButtons return early while it is
		 * null.
		 */
		private ChatMessage transferItem;
		/**
		 * The entry at position inside transferItem; onDownloadClick, openFile and updateFileInfo
		 * return early while it is null, and transferListener compares incoming entries against it
		 * with equals.
		 */
		private FileEntry file;
		private UserProfile user;
		/**
		 * Taken from ChatMessage.isQueued in bind; it picks the upload or download label, icon and
		 * toast, and changes what the PAUSE and FAILED states do in onDownloadClick.
		 */
		private boolean isUpload;
		/**
		 * Index of the file within the message, passed with transferItem to getFileAt,
		 * DownloadHelper and TaskFacade.updateProgress.
		 */
		private int position;

		private TextView videoTimeText;
		private ImageView fileTypeIcon;
		private ImageView fileThumbIcon;
		private TextView fileNameText;
		private TextView fileSizeText;
		private Group openGroup;
		private TextView openButton;

		private ImageView userIcon;
		private TextView userNameText;
		private FollowButton followButton;

		private View whatsappArea;
		private View forwardArea;
		private View likeArea;
		private View downloadArea;
		private View favoriteArea;
		private ImageView whatsappIcon;
		private ImageView forwardIcon;
		private ImageView likeIcon;
		private ImageView downloadIcon;
		private ImageView favoriteIcon;
		private TextView whatsappText;
		private TextView forwardText;
		private TextView likeText;
		private TextView downloadText;
		private TextView favoriteText;
		private LottieAnimationView favoriteAnimation;
		/**
		 * Local favorite flag that starts false; bind never sets it, taps flip it, and
		 * addToFavorites sets it true on success or false on failure.
		 */
		private boolean isFavorited;

		private RequestManager imageLoader;
		private LoadingDialog loadingDialog;
		/**
		 * Keeps this view in step with transfer events for the bound file and reacts to FINISHED
		 * by showing the open controls.
		 */
		private TransListener transferListener = new TransListener() {
			@Override
			public void onChange(EventType type, ChatMessage msgItem, int position) {
				final FileEntry curfile = msgItem.getFileAt(position);
				// Events for other messages are dropped, and within this message only the entry
				// equal to the bound file is taken.
				if(transferItem.getMessageId() == msgItem.getMessageId()) {
					// Progress events are ignored once the file has finished transferring
					if(file.equals(curfile) && !(file.getTransStatus().isStoppedManually() && type == EventType.PROGRESS)) {
						// Both fields take the event's objects, so later reads of status and paths
						// see the newest transfer state.
						transferItem = msgItem;
						file = curfile;
						if (type == EventType.FINISHED) {
							onTransferFinished();
						}
					}
				}
			}
		};

		/**
		 * onUpdate is empty; each onMessage call starts a thumbnail upload for the given media
		 * item.
		 */
		private FileEventCenter.ChatListener fileListener = new FileEventCenter.ChatListenerAdapter() {
			@Override
			public void onUpdate(MediaItem2 file) {
			}

			@Override
			public void onMessage(MediaItem2 uploadFile) {
				updateThumbnail(uploadFile);
			}
		};

		public TransferDetailHeaderView(Context context, BaseFragment host) {
			super(context);
			this.host = host;
			// The image request manager is obtained for the host fragment and is reused for every
			// avatar and thumbnail load in this view.
			imageLoader = ImageCacheUtil.getRequestManagerFor(this.host);
			initViews();
		}

		/**
		 * Removes the two listeners added in initViews; call it when the view is discarded, or the
		 * managers keep calling back into it.
		 */
		public void release() {
			TransTaskManager.getInstance().removeListener(transferListener);
			FileEventCenter.getInstance().removeListener(fileListener);
		}

		/**
		 * Must run before the views show anything, since refreshViews and every action read the
		 * fields set here; calling it again rebinds to another message or file.
		 */
		public void bind(ChatMessage item, int position) {
			transferItem = item;
			this.position = position;
			file = item.getFileAt(position);
			user = ChatContactCache.getInstance().getRecord(item.getSenderId());
			isUpload = transferItem.isQueued();
			refreshViews();
		}

		private void initViews() {
			inflate(getContext(), R.layout.tansfer_msg_detail_header_layout, this);

			videoTimeText = findViewById(R.id.video_time);
			fileTypeIcon = findViewById(R.id.file_type);
			fileThumbIcon = findViewById(R.id.file_thumb);
			fileNameText = findViewById(R.id.file_name);
			fileSizeText = findViewById(R.id.file_size);
			openGroup = findViewById(R.id.open_group);
			openButton = findViewById(R.id.open_btn);

			userIcon = findViewById(R.id.user_icon);
			userNameText = findViewById(R.id.user_name);

			whatsappArea = findViewById(R.id.whatsapp_click_area);
			whatsappIcon = findViewById(R.id.whatsapp_icon);
			whatsappText = findViewById(R.id.whatsapp);
			forwardArea = findViewById(R.id.forward_click_area);
			forwardIcon = findViewById(R.id.forward_icon);
			forwardText = findViewById(R.id.forward);
			likeArea = findViewById(R.id.like_click_area);
			likeIcon = findViewById(R.id.like_icon);
			likeText = findViewById(R.id.like);
			// There is no like click handler and updateButtons disables it again, so the like
			// action never becomes enabled in this view.
			likeIcon.setEnabled(false);
			likeText.setTextColor(getResources().getColor(R.color.common_black_transparent_30));
			downloadArea = findViewById(R.id.download_click_area);
			downloadIcon = findViewById(R.id.download_icon);
			downloadText = findViewById(R.id.download);
			favoriteArea = findViewById(R.id.favorite_click_area);
			favoriteIcon = findViewById(R.id.favorite_icon);
			favoriteText = findViewById(R.id.favorite);

			initFollowButton();

			findViewById(R.id.user_icon_click_area).setOnClickListener(v -> onUserIconClick(v));
			// Checked once at inflation, so the thumbnail popup is wired only if NetworkUtils2
			// reported enabled when the view was built.
			if (NetworkUtils2.isEnabled()) {
				fileThumbIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showMorePopup(v);
				}
			});
			}

			openButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onOpenClick();
				}});
			downloadArea = findViewById(R.id.download_click_area);
			downloadArea.setOnClickListener(v -> onDownloadAreaClick(v));
			favoriteAnimation = (LottieAnimationView) findViewById(R.id.favorite_animation);
			favoriteAnimation.setAnimation("favorite.json");
			// The animation view is visible only while the animation plays and is hidden again
			// when it ends.
			favoriteAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					favoriteAnimation.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					favoriteAnimation.setVisibility(View.GONE);
				}
			});
			whatsappArea.setOnClickListener(v -> onWhatsappClick(v));
			forwardArea.setOnClickListener(v -> onForwardClick(v));
			favoriteArea.setOnClickListener(v -> onFavoriteClick(v));

			// Registered before bind runs, so events can reach the listeners before transferItem
			// and file are set.
			TransTaskManager.getInstance().addListener(transferListener);
			FileEventCenter.getInstance().addListener(fileListener);
		}

		private void onUserIconClick(View v) {
			openUserProfile();
		}

		private void onDownloadAreaClick(View v) {
			onDownloadClick();
		}

		private void onWhatsappClick(View v) {
			shareToWhatsapp();
		}

		private void onForwardClick(View v) {
			forwardFile();
		}

		private void onFavoriteClick(View v) {
			toggleFavorite();
		}

		private void refreshViews() {
			updateUser();
			updateFileInfo();
			updateButtons();
		}

		private void updateUser() {
			if (user == null) {
				return;
			}

			ImageLoadHelper.loadUser(imageLoader, user, userIcon);
			userNameText.setText(DisplayNameHelper.getDisplayName(user));
			followButton.setUser(user);
		}

		private void updateFileInfo() {
			if (file == null) {
				return;
			}

			// Music and other files get an icon from FileIconLoader, while video shows a duration
			// label and loads its thumbnail by URL.
			MediaType contentType = FileInfoFactory.getContentType(file.getTransferTask());
			if (contentType == MediaType.MUSIC) {
				fileTypeIcon.setImageResource(R.drawable.music_type);
				FileIconLoader.loadFileIcon(imageLoader, file, fileThumbIcon, isUpload);
			} else if (contentType == MediaType.VIDEO) {
				fileTypeIcon.setImageResource(R.drawable.video_type);
				videoTimeText.setVisibility(View.VISIBLE);
				videoTimeText.setText(NumberFormatter.formatDuration(file.getFileSize()));
				// A size of -1 hides the duration label; any other value is formatted by
				// NumberFormatter.formatDuration.
				if (file.getFileSize() != -1) {
					videoTimeText.setVisibility(View.VISIBLE);
					videoTimeText.setText(NumberFormatter.formatDuration(file.getFileSize()));
				} else {
					videoTimeText.setVisibility(View.GONE);
				}
				// URL priority: an upload task's URL first, then the medium URL if non-empty, else
				// the remote URL; for example, with no upload task and an empty medium URL the
				// remote URL is used.
				String url = null;
				if (file.getUploadTask() != null) {
					url = file.getUploadTask().getUrl();
				} else if (TextUtils.isEmpty(file.getMediumUrl())) {
					url = file.getRemoteUrl();
				} else {
					url = file.getMediumUrl();
				}
				ImageLoadHelper.loadUrl(imageLoader, url, fileThumbIcon, R.drawable.file_picture_default_cover, Priority.NORMAL, null);
			} else {
				fileTypeIcon.setImageResource(R.drawable.files_type);
				// The last flag passed differs by branch: isUpload for music,
				// transferItem.isUnfinished for other files.
				FileIconLoader.loadFileIcon(imageLoader, file, fileThumbIcon, transferItem.isUnfinished());
			}
			fileNameText.setText(HighlightHelper.format(file.getTitle()));
			fileSizeText.setText(String.valueOf("" + NumberFormatter.formatDateTimePair(getContext(), file.getLength())));
			// The same download slot doubles as the upload control, with text and icon chosen by
			// isUpload.
			downloadText.setText(getResources().getString(isUpload ? R.string.common_operate_upload : R.string.common_operate_download));
			downloadIcon.setImageResource(isUpload ? R.drawable.upload_btn_bg : R.drawable.download_btn_bg);
		}

		private void updateButtons() {
			if (transferItem == null) {
				return;
			}

			// Like is greyed out again on every refresh, whatever the message status.
			likeIcon.setEnabled(false);
			likeText.setTextColor(getResources().getColor(R.color.common_black_transparent_30));

			// Any status other than SUCCEED greys out share, forward, download and favorite; the
			// enabled state is not restored in the success branch.
			if(transferItem.getStatus() != ChatMessage.MsgStatus.SUCCEED) {
				whatsappArea.setEnabled(false);
				whatsappIcon.setEnabled(false);
				whatsappText.setTextColor(getResources().getColor(R.color.common_black_transparent_30));
				forwardArea.setEnabled(false);
				forwardIcon.setEnabled(false);
				forwardText.setTextColor(getResources().getColor(R.color.common_black_transparent_30));
				downloadArea.setEnabled(false);
				downloadIcon.setEnabled(false);
				downloadText.setTextColor(getResources().getColor(R.color.common_black_transparent_30));
				favoriteArea.setEnabled(false);
				favoriteIcon.setEnabled(false);
				favoriteText.setTextColor(getResources().getColor(R.color.common_black_transparent_30));
			} else if(transferItem.getFileAt(position).getTransStatus().isStoppedManually()) {
				downloadArea.setEnabled(false);
				downloadIcon.setSelected(true);
				openGroup.setVisibility(View.VISIBLE);
				updateOpenButtonText();
			}
		}

		private void initFollowButton() {
			followButton = (FollowButton) findViewById(R.id.follow_btn);
			followButton.setActivity(host.getActivity());
			followButton.setDismissAfterFollowed(true);
			// The follow button hides itself after a follow and tags its action with the
			// file_detail portal.
			followButton.setPortal("file_detail");
		}

		private void onOpenClick() {
			openFile();
		}

		private void openUserProfile() {
			if (user != null) {
				// Does nothing when the sender record was not in ChatContactCache at bind time.
				PageRouterHolder.getRouter().openUserSettingsPage(getContext(), user, "file_detail");
			}
		}

		private void shareToWhatsapp() {
			if (transferItem == null) {
				return;
			}

			// The click is reported before the install check, so taps without the app installed
			// are still counted.
			String entnrnce = PathBuilder.createFrom("/Filedetail").append("/Whatsapp").append("/0").build();
			Tracker.clickVe(entnrnce);
			
			// When the app is missing, a 3000 ms toast is shown and no share request or loading
			// dialog is started.
			if (!WhatsAppShare.isWhatsAppInstalled(getContext())) {
				ToastUtils.show(getContext(), getResources().getString(R.string.content_install_whatsapp), 3000);
				return;
			}

			// The loading dialog stays up until one of the two callbacks below hides it on the UI
			// thread.
			showLoading();
			new ShareDispatcher().shareContent(transferItem, AccountManager.getInstance().getAccount(), "chat", new Callback<String>() {
				@Override
				public void onResult(String uhash) {
					TaskRunner.runOnUi(new TaskRunner.TaskCallback2() {
						@Override
						public void onResult(Exception exception) {
							hideLoading();
							// The returned hash is stored on the message before
							// WhatsAppShare.shareItem is given that message.
							transferItem.setShortUrl(uhash);
							WhatsAppShare.shareItem(getContext(), transferItem, true);
						}
					});
				}

				@Override
				public void onError(int total, int max) {
					TaskRunner.runOnUi(new TaskRunner.TaskCallback2() {
						@Override
						public void onResult(Exception exception) {
							hideLoading();
							ToastUtils.show("Create short url failed", 3000);
						}
					});
				}
			});
		}
		
		private void forwardFile() {
			if (transferItem == null) {
				return;
			}

			// Logged-in users get the in-app forward dialog; others are routed through
			// the forward page. The forward is reported either way.
			if (AccountManager.getInstance().isSignedIn()) {
				ShareLinkDialog dialog = new ShareLinkDialog(transferItem, host, host.getFragmentManager(), null, 204, false);
				dialog.setPortal("TransferMsgDetail");
				dialog.show();
			} else {
				PageRouterHolder.getRouter().openGroupInfoPage(host.getActivity(), transferItem);
			}
			// Reported after the dialog or page is opened, on both branches.
			reportForward();
		}

		private void toggleFavorite() {
			if (transferItem == null) {
				return;
			}

			// The click is reported before the guard, so taps that LoginChecker blocks are still
			// counted.
			reportFavorite();
			if (LoginChecker.guardActivity(host.getActivity())) {
				return;
			}

			// Example: false becomes true, the icon is selected, the animation plays and the
			// server call starts; true becomes false, which only clears the icon and makes no
			// server call.
			isFavorited = !isFavorited;
			favoriteIcon.setSelected(isFavorited);

			if(isFavorited) {
				favoriteAnimation.playAnimation();
				addToFavorites(transferItem);
			}
		}

		private void addToFavorites(final ChatMessage message) {
			if(message == null) {
				return;
			}
			
			// Unindexing and the favorites request run off the UI thread; both result callbacks
			// hop back with runOnUi before touching views.
			TaskRunner.runInBackground(new Runnable() {
				@Override
				public void run() {
					FileRecordManager.getInstance().unindex(message);
					
					List<ChatMessage> messages = new LinkedList<ChatMessage>();
					messages.add(message);
					// The single message is wrapped in a list for the call. As in sharing,
					// onProgress is the failure path: it clears the flag and shows the fail toast.
					ApiFacade.addFavorites(messages, 0L, 0, new Callback() {
						@Override
						public void onResult(Object result) {
							TaskRunner.runOnUi(new TaskRunner.TaskCallback2() {
								@Override
								public void onResult(Exception exception) {
									isFavorited = true;
									ToastUtils.show(R.string.chat_menu_favorite_success, 3000);
								}
							});
						}

						@Override
						public void onError(int total, int max) {
							TaskRunner.runOnUi(new TaskRunner.TaskCallback2() {
								@Override
								public void onResult(Exception exception) {
									isFavorited = false;
									favoriteIcon.setSelected(false);
									ToastUtils.show(R.string.chat_menu_favorite_fail, 3000);
								}
							});
						}
					});
				}
			});
		}

		private void onDownloadClick() {
			// Repeated taps within the 3000 ms window passed to ViewUtils.isThrottled return here
			// before any permission request.
			if (ViewUtils.isThrottled(downloadArea, 3000L)) {
				return;
			}

			if (file == null) {
				return;
			}

			PermissionManager.getInstance().request(host.getActivity(), PermissionManager.STORAGE_PERMISSIONS, new PermissionCallback() {
				@Override
				public void onGranted() {
					Logger.debug("UI.TransferPostDetailHeaderView", "STORAGE_PERMISSION onGranted");
					// IDLE starts a transfer and reports Download; PAUSE or FAILED calls
					// pauseDownload for uploads or startDownload otherwise and reports Continue;
					// PROCESSING only shows the in-progress toast.
					switch(TransStateHelper.getChunkState(file, isUpload)) {
					case IDLE:
						startDownload();
						reportDownload();
						break;
					case PAUSE:
					case FAILED:
						if(isUpload) {
							pauseDownload();
						} else {
							startDownload();
						}
						reportContinue();
						break;
					case PROCESSING:
						showTransferingToast();
						break;
					default:
						break;
					}
				}

				@Override
				public void onDenied(String permission) {
					Logger.debug("UI.TransferPostDetailHeaderView", "STORAGE_PERMISSION onDenied");
				}
			});
		}

		private void showTransferingToast() {
			ToastUtils.show(isUpload ? R.string.transfer_detail_uploading : R.string.transfer_detail_downloading, 3000);
		}

		private void pauseDownload() {
			TaskRunner.runNamed(new TaskRunner.NamedTask("pause download") {
				@Override
				public void execute() {
					// Messages of type 6 go through TaskFacade.updateProgress with the file index;
					// all others are handed to TaskStarter.processIncoming.
					if (transferItem.getType() == 6) {
						TaskFacade.updateProgress(transferItem, position);
					} else {
						TaskStarter.processIncoming(transferItem);
					}
				}
			});
		}

		private void startDownload() {
			DownloadHelper.startDownloadTask(host.getActivity(), transferItem, position, null);
			// The start tip uses isUpload to choose its wording.
			DownloadToast.showTransferStartTip(getContext(), isUpload);
		}

		private void openFile() {
			if (file == null) {
				return;
			}

			// Reported before the open call, and only when a file is bound.
			reportOpen();
			FileOpenUtils.openFile(host.getActivity(), file.getPath());
		}
		
		private void showMorePopup(View anchor) {
			 View popupView = LayoutInflater.from(getContext()).inflate(R.layout.trans_detail_more_popup_layout, null);
			 AnchoredPopupWindow popup = new AnchoredPopupWindow(popupView, anchor);

			 View changeCover = popupView.findViewById(R.id.change_cover);
			 changeCover.setVisibility(View.VISIBLE);
			 changeCover.setOnClickListener(v -> onChangeCoverClick(popup, v));

		 	 // Both offsets are given in dp and converted to pixels for the current screen
		 	 // density.
		 	 popup.showBelow(-DensityUtils.dipToPx(getContext(), 160), -DensityUtils.dipToPx(getContext(), 44));
		}

		private void onChangeCoverClick(AnchoredPopupWindow popup, View v) {
			popup.dismiss();
			changeCover();
		}

		private void changeCover() {
			PermissionManager.getInstance().request(host.getActivity(), PermissionManager.STORAGE_PERMISSIONS,
				new PermissionCallback() {
					@Override
					public void onGranted() {
						// Shown only after storage permission is granted; a denial does nothing.
						CoverPicker picker = new CoverPicker(host.getActivity(), false, null, false); 
						picker.show();
					}
					
					@Override
					public void onDenied(String permission) {
					}
				});
		}

		private void updateThumbnail(final MediaItem2 uploadFile) {
			// Uploads the preview image of the media item with the bound file's md5 and length,
			// then writes the returned thumbnail and medium URLs into file before refreshing.
			AuthApi.uploadThumbnail(FileInfoFactory.getPreviewPath(uploadFile), AccountManager.getInstance().getDevToken(), true, file.getMd5(), file.getLength(), new TaskCallback() {
				@Override
				public void onSucceeded(ApiResponse response) {
					JSONObject data = response.getData().optJSONObject("data");
					String thumbnailUrl = data.optString("thumbnailUrl");
					String mediumUrl = data.optString("mediumGraphUrl");
					file.setTitle(thumbnailUrl);
					file.setMediumUrl(mediumUrl);

					// refreshViews is posted to the UI thread so updateFileInfo can pick up the
					// new medium URL.
					TaskRunner.runOnUiLater(new TaskRunner.TaskCallback2() {
						@Override
						public void onResult(Exception exception) {
							refreshViews();
							ToastUtils.show("success", 3000);
						}
					});
				}
				
				@Override
				public void onFailed(ApiResponse response) {
				}
			});
		}

		private void onTransferFinished() {
			// Posted to the UI thread, since it is started from the transfer listener callback.
			TaskRunner.runOnUiLater(new TaskRunner.TaskCallback2() {
				@Override
				public void onResult(Exception exception) {
					downloadArea.setEnabled(false);
					downloadIcon.setSelected(true);
					openGroup.setVisibility(View.VISIBLE);
					updateOpenButtonText();
				}
			});
		}

		private void updateOpenButtonText() {
			// Only APP, FILE and MUSIC set a label; any other content type keeps the button's
			// current text.
			switch(FileInfoFactory.getContentType(file.getTransferTask())) {
				case APP :
					openButton.setText(getContext().getResources().getString(R.string.common_operate_install_caps));
					break;
				case FILE :
					openButton.setText(getContext().getResources().getString(R.string.common_operate_open_caps));
					break;
				case MUSIC :
					openButton.setText(getContext().getResources().getString(R.string.common_operate_play_caps));
					break;
			}
		}

		private void showLoading() {
			// Each call makes a new dialog and overwrites the reference, so hideLoading dismisses
			// only the latest one.
			loadingDialog = new LoadingDialog();
			Bundle arguments = new Bundle();
			arguments.putString("message", getResources().getString(R.string.login_please_wait_tips));
			loadingDialog.setArguments(arguments);
			loadingDialog.show(host.getFragmentManager(), "sendCode");
		}

		private void hideLoading() {
			// Clearing the reference makes a second hideLoading call a no-op.
			if(loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		}

		private void reportForward() {
			LinkedHashMap<String, String> values = getParams();
			// Adds the host's previous title as the portal on top of the shared identity value.
			values.put("portal", host.getPreviousTitle());
			String location = PathBuilder.createFrom("/Filedetail").append("/Forward").append("/0").build();
			Tracker.clickVe(location, null, values);
		}

		private LinkedHashMap<String, String> getParams() {
			// Returns a new map each call, so callers can add their own keys without affecting
			// other reports.
			LinkedHashMap<String, String> values=new LinkedHashMap<>();
			values.put("identity", AccountTypeHelper.getAccountType(AccountManager.getInstance().getAccount()));
			return values;
		}

		private void reportFavorite() {
			String entrance = PathBuilder.createFrom("/Filedetail").append("/Favorite").append("/0").build();
			Tracker.clickVe(entrance, null, getParams());
		}

		private void reportDownload() {
			LinkedHashMap<String, String> values = getParams();
			values.put("uuid", String.valueOf(AccountManager.getInstance().getUid()));
			// The post id is added only when the message has one greater than zero.
			if (transferItem != null && transferItem.getPostId() > 0) {
				values.put("post_id", String.valueOf(transferItem.getPostId()));
			}
			String location = PathBuilder.createFrom("/Filedetail").append("/Download").append("/0").build();
			Tracker.clickVe(location, null, values);
		}

		private void reportContinue() {
			String location = PathBuilder.createFrom("/Filedetail").append("/Continue").append("/0").build();
			Tracker.clickVe(location, null, getParams());
		}

		private void reportOpen() {
			String location = PathBuilder.createFrom("/Filedetail").append("/Open").append("/0").build();
			Tracker.clickVe(location, null, getParams());
		}
	}
