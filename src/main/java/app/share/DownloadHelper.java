/*
 * Starts file downloads from shared posts or chat messages once storage permission is granted,
 * then either resumes a transfer task that already exists or queues a new one. downloadFile caches
 * the post's author and then goes through startDownloadMessage. Both start methods require a
 * signed-in uid and a cached sender before branching on the post id: a positive id goes through
 * downloadInBackground, anything else goes straight to doDownload. downloadInBackground resumes a
 * task found in TransTaskManager or FileRecordManager. Otherwise it creates one, applying the
 * limits in checkAndDownload unless the current user is the sender. Counters live in Preferences,
 * and guest downloads live in a separate "guest_download" SharedPreferences file.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.blizchat.R;

public class DownloadHelper {

	/**
	 * Invoked from the background task only when a newly created download was actually started.
	 */
	public interface OnDownloadClickListener {
		void clickDownload();
	}

	/**
	 * The author is cached first because the granted callback in startDownloadMessage returns
	 * early when ChatContactCache has no record for the sender. Index -1 selects no single folder
	 * item, so doDownload resumes the whole task.
	 */
	public static void downloadFile (final Activity activity, final Post post, final OnDownloadClickListener listener){
		long postUserId = post.user.uuid;
		if (!ChatContactCache.getInstance().containsRecord(postUserId)) {
			ChatContactCache.getInstance().addRecordIfAbsent(post.user);
		}
		startDownloadMessage(activity, post, -1, listener);
	}

	/**
	 * Same permission-gated flow as startDownloadMessage, but it takes the sender and post id
	 * straight from the message without swapping in the live task first.
	 */
	public static void startDownloadTask(final Activity activity, final ChatMessage message, final int index, final OnDownloadClickListener listener){
		PermissionManager.getInstance().request(activity, PermissionManager.STORAGE_PERMISSIONS, new PermissionCallback() {

			@Override
			public void onGranted() {
				long entityUid = 0;
				if (activity == null || message == null){
					return;
				}
				// Without a signed-in uid nothing happens; a denied permission is ignored in
				// onDenied as well.
				if (!AccountManager.getInstance().hasUid()) {
					return;
				}
				entityUid = message.getSenderId();
				if (ChatContactCache.getInstance().getRecord(entityUid) == null){
					return;
				}

				// A positive post id routes the file through the existing-task lookup and the
				// download limits; otherwise it is resumed at once.
				if (message.getPostId() > 0) {
					downloadInBackground(activity, message, entityUid, index, listener);
				} else {
					doDownload(message, index);
				}
			}

			@Override
			public void onDenied(String permission) {

			}
		});
	}

	public static void startDownloadMessage(final Activity activity, final Post post, final int index, final OnDownloadClickListener listener){
		PermissionManager.getInstance().request(activity, PermissionManager.STORAGE_PERMISSIONS, new PermissionCallback() {

			@Override
			public void onGranted() {
				long entityUid = 0;
				if (activity == null || post.getMessage() == null){
					return;
				}
				if (!AccountManager.getInstance().hasUid()) {
					return;
				}
				entityUid = post.user.getUuid();
				if (ChatContactCache.getInstance().getRecord(entityUid) == null){
					return;
				}

				// Replaces the post's message with the live task held by TransTaskManager, if any,
				// so the branch below works on its current transfer state.
				ChatMessage task = TransTaskManager.getInstance().getTask(post.getMessage().getMessageId());
				if (task != null) {
					post.setMessage(task);
				}
				if (post.postId > 0) {
					downloadInBackground(activity, post.getMessage(), entityUid, index, listener);
				} else {
					doDownload(post.getMessage(), index);
				}
			}

			@Override
			public void onDenied(String permission) {

			}
		});
	}

	/**
	 * Returns whether a limited download may proceed. Only type-4 files over 900000 bytes and
	 * type-6 folders of video are limited; every other message returns true. A missing account
	 * profile returns false.
	 */
	public static boolean checkDownloadLimit(ChatMessage message){
		int fansMax = RemoteConfig.getInt("download_followers_limit", -1);
		UserProfile profile = AccountManager.getInstance().getAccount();
		long currentFollow = 0;
		if (profile != null) {
			currentFollow = profile.followedRecord;
		}else{
            return false;
        }

		if ((message.getType() == 4 && message.getFileInfo().getFileSize() > 900000L)
				|| (message.getType() == 6 && message.getFolderInfo().getType() == MediaType.VIDEO)) {
			// With the default -1 for download_followers_limit, any followedRecord of -1 or more
			// passes here.
			if (currentFollow >= fansMax)
				return true;

			int downloadLimit = RemoteConfig.getInt("download_count_limit", 0);
			int addDownloadLimit = RemoteConfig.getInt("download_add_count_limit", 6);  //可以额外多下6个
			int downloadCount = Preferences.getInstance().getInt("download_count", 0);   //用户历史下载数
			int addDownloadCount = Preferences.getInstance().getInt("add_download_count", 0);   //用户额外可下载数
			boolean result = false;
			// Example with defaults (limit 0, extra 6) and download_count 6: 6 >= 6, so the id
			// test runs. Id 2002 gives 2002 % 1001 = 0 < 700 and is allowed; id 1800 gives 799 and
			// is refused unless add_download_count exceeds 6.
			if (downloadCount >= downloadLimit + addDownloadLimit) {
				int rateConfig = RemoteConfig.getInt("download_rate", 700);
				if (message.getMessageId() % 1001 < rateConfig || addDownloadCount + downloadLimit > downloadCount) {
					result = true;
				}
			} else if (addDownloadCount + downloadLimit > downloadCount) {
				result =  true;
			}

			//结果是 false 那么这里应该回退
			if (!result) {
				// Setting the counter to downloadCount - downloadLimit means one
				// resetAddDownloadCount increment makes the sum exceed downloadCount. With limit 0
				// and count 8, it stores 8; after the increment 9 > 8, so the next check allows
				// one download.
				Preferences.getInstance().put("add_download_count", Integer.valueOf(downloadCount - downloadLimit));
			}
			return result;
		}
		return true;
	}

	/**
	 * Grants exactly one extra limited download by bumping add_download_count past the value
	 * stored on refusal in checkDownloadLimit.
	 */
	public static void resetAddDownloadCount(){
		Preferences.getInstance().increment("add_download_count");
	}

	private static void downloadInBackground(final Activity activity, final ChatMessage message, final long entityFrom, final int index, final OnDownloadClickListener listener){
		TaskRunner.submit(new TaskRunner.NamedTask("download_file") {
			@Override
			public void execute() {
				// The stored task is looked up by its message id and session type.
				ChatMessage fetchMsg = TransTaskManager.getInstance().getTask(message.getMessageId());
				if (fetchMsg ==  null) {
					fetchMsg = FileRecordManager.getInstance().fetch(message.getMessageId(), message.getSessionType());
				}
				if (fetchMsg == null) {
					//提前sendtime，使任务排到进行中列表的顶部
					long sendTime = System.currentTimeMillis();
					ChatMessage task = message.setSendTime(sendTime + 1);
					boolean success = true;
					// Files sent by the current user skip checkAndDownload and all its limits.
					if (AccountManager.getInstance().getUid() == entityFrom) {
						doDownload(task, index);
					} else {
						success = checkAndDownload(activity, task, index);
					}
					//只有下载成功才回调
					if (null != listener && success) {
						listener.clickDownload();
					}

					// The rate popup follows every newly created task on a BaseActivity3, whether
					// or not the download was allowed.
					if (activity instanceof BaseActivity3){
						RateDialogHelper.showRatePopupDelayed((BaseActivity3)activity, "");
						return;
					}
				}else{
					// An existing task is simply resumed: no limits, no listener callback, no rate
					// popup.
					doDownload(fetchMsg, index);
				}
			}
		});
	}

	/*
	* 返回值 true 下载，false 不下载
	* */
	private static boolean checkAndDownload(final Activity activity, final ChatMessage message, int index){
		// Returns false with no dialog when the user is not signed in and the device is not
		// unlimited.
		if (!AccountManager.getInstance().isSignedIn() && !DeviceUtils.isUnlimitedDevice()) {
			return false;
		}
		// Type-one accounts use the guest quota; a refusal hands the activity to LoginChecker
		// instead of downloading.
		if (AccountManager.getInstance().isTypeOneAccount()){
			if (allowGuestDownload(message.getMessageId())){
				doDownload(message, index);
			}else{
				LoginChecker.guardActivity(activity);
				return false;
			}
		} else {
			//未安装wa或未超出wa分享限制，可以下载
			if (!WhatsAppShare.isWhatsAppInstalled(activity) || checkDownloadLimit(message)) {
				// download_count is incremented before queueing; this is the value
				// checkDownloadLimit compares against on later calls.
				countDownload(message);
				doDownload(message, index);
			} else {
				//超出wa分享限制，弹出wa限制窗口
				TaskRunner.submit(new TaskRunner.TaskCallback2() {
					@Override
					public void onFinish(Exception e) {
						new DownloadLimitDialog(activity, message).show();
					}
				});
				return false;
			}
		}
		return true;
	}

	/**
	 * Submits two TaskRunner jobs: a toast chosen from the message's current transfer status, and
	 * a background job that unindexes the file record and resumes the transfer.
	 */
	private static void doDownload(final ChatMessage message, final int index){
		TaskRunner.submit(new TaskRunner.TaskCallback2() {
			@Override
			public void onFinish(Exception exception) {
				if (!message.isQueued() && message.getTranStatus().isActive()) {
					ToastUtils.show(R.string.transfer_detail_downloading, 3000);
				} else if (!message.isQueued() && message.getTranStatus().isStoppedManually()) {
					ToastUtils.show(R.string.transfer_detail_downloaded, 3000);
				}
			}
		});
		TaskRunner.submit(new TaskRunner.TaskCallback() {
			@Override
			public void doInBackground() {
				FileRecordManager.getInstance().unindex(message);
				if (message.getType() == 6) {
					// For folder messages, only an index inside the item list updates that one
					// item; -1 or an index at or past the item count resumes the whole folder.
					if (index >= 0 && index < message.getFolderInfo().getItems().size()) {
						TaskFacade.updateProgress(message, index);
					}else{
						TaskFacade.resume(message);
					}
				}else{
					TaskFacade.resume(message);
				}
			}

			@Override
			public void onFinish(Exception e) {

			}
		});
	}
	
	/**
	 * Guest quota is the number of distinct message ids in guest_download, default 2. With two ids
	 * saved, 2 < 2 fails and the download is refused unless the device is unlimited.
	 */
	private static boolean allowGuestDownload(long messageId){
		if (getGuestDownloadCount() < RemoteConfig.getInt("guest_download_limit", 2) || DeviceUtils.isUnlimitedDevice()) {
			saveGuestDownload(messageId);
			return true;
		} else {
			return false;
		}
	}

	private static void countDownload(ChatMessage message) {
		//记录用户下载数
		Preferences.getInstance().increment("download_count");
	}

	private static void saveGuestDownload(long messageId){
		SharedPreferences preferences = AppContext.get().getSharedPreferences("guest_download", Context.MODE_PRIVATE);
		// The message id is the key and the value is empty, so saving the same id twice does not
		// raise the count.
		preferences.edit().putString(String.valueOf(messageId), "").commit();
	}

	private static int getGuestDownloadCount(){
		SharedPreferences preferences = AppContext.get().getSharedPreferences("guest_download", Context.MODE_PRIVATE);
		return preferences.getAll().entrySet().size();
	}

	/**
	 * Returns the live TransTaskManager task with the same id if one exists, else the message
	 * passed in.
	 */
	public static ChatMessage resolveLatestTask(ChatMessage message){
		ChatMessage fetchMsg = TransTaskManager.getInstance().getTask(message.getMessageId());
		if (fetchMsg != null) {
			message = fetchMsg;
		}
		return message;
	}

	/**
	 * Prefers the live task; otherwise it loads the record from FileRecordManager and unindexes it
	 * before returning it.
	 */
	public static ChatMessage getOrCreateTask(long messageId, int sessionType){
		ChatMessage fetchMsg = TransTaskManager.getInstance().getTask(messageId);
		if (fetchMsg == null) {
			fetchMsg = FileRecordManager.getInstance().fetch(messageId, sessionType);
			FileRecordManager.getInstance().unindex(fetchMsg);
		}
		return fetchMsg;
	}
}
