/*
 * Builds the feedback form: a text box with a live character counter, a radio group that picks
 * issue or suggestion, and a horizontal strip of up to three picked photos ending in an add tile.
 * Picked photos reach the form through a FileEventCenter listener that is registered in
 * onViewCreated and removed in onDestroyView. Submitting runs as a background task. Each photo is
 * reduced to a thumbnail and uploaded on its own async task, a latch waits for every upload, and
 * the returned URLs go with the text and type to ApiFacade.submitFeedback. The results are posted
 * back to the UI thread, which either closes the dialog and finishes the activity or re-enables
 * submit.
 */
package app.share;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.uikit.fragment.BaseTitleBar;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class FeedbackFragment extends BaseFragment {
	private BaseTitleBar titleBar;
	/**
	 * Each showLoading call creates a new dialog here, and hideLoading dismisses only the latest
	 * one.
	 */
	private LoadingDialog loadingDialog;

	private EditText editText;
	private TextView contentNumber;

	private TextView addPhotoText;
	private TextView submitButton;
	private RecyclerView imageList;
	private LinearLayoutManager layoutManager;
	private RadioGroup feedbackTypeGroup;

	private CoverPicker imagePicker;
	private FeedbackImageAdapter imageAdapter;

	private TextWatcher textWatcher;

	private static final String TAG = "UI.FeedBackFragment";

	@Override
	public void onCreate(Bundle saved) {
		super.onCreate(saved);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
		return inflater.inflate(R.layout.feedback_fragment, container, false);
	}

	@Override
	public void onViewCreated(View v, Bundle saved) {
		super.onViewCreated(v, saved);

		// Starting from an empty string lets a missing argument bundle and a missing key both be
		// reported as "setting" in the view event; TextUtils.isEmpty also treats a null from
		// getString as empty.
		String portal = "";
		if (getArguments() != null) {
			portal = getArguments().getString("portal");
		}
		LinkedHashMap<String, String> extra = new LinkedHashMap<>();
		extra.put("portal", TextUtils.isEmpty(portal) ? "setting" : portal);
		Tracker.showVe(EventBuilder.of("/Feedback")
				.append("/0").append("/0").build(), null, extra);

		// initViews must create the adapter before addAddPhotoItem appends the add tile, which
		// leaves the strip holding one add tile and the label reading (0/3).
		initTitleBar(v);
		initViews(v);
		addAddPhotoItem();

		// Picked photos reach the form through photoListener. The listener is unregistered again
		// in onDestroyView().
		FileEventCenter.getInstance().addListener(photoListener);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the photo picker, whatever its requestCode.
		imagePicker.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Each photo is inserted at position 0, so newer photos come first and the add tile stays
	 * last; addImage then trims the list so that, once three photos are present, the add tile is
	 * dropped.
	 */
	private FileEventCenter.ChatListener photoListener = new FileEventCenter.ChatListenerAdapter() {
		@Override
		public void onMessage(MediaItem2 message) {
			if (message == null) {
				return;
			}

			FeedbackImage image = new FeedbackImage();
			image.setItemType(FeedbackImageAdapter.ITEM_TYPE_IMG);
			image.setPhoto(message);
			Logger.info(TAG, message.getPath());

			imageAdapter.addImage(image, 0);
			updateAddPhotoText();
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		FileEventCenter.getInstance().removeListener(photoListener);
		FileEventCenter.release();
	}

	private void initTitleBar(View view) {
		titleBar = view.findViewById(R.id.title_bar);

		BaseTitleBar.TitleBarConfig config = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
				.showBack(true)
				.backClickListener(this::onBackClicked)
				.title(getResources().getString(R.string.feedback_title))
				.build();

		titleBar.setConfig(config);
	}

	private void onBackClicked(View v) {
		getActivity().onBackPressed();
	}

	private void initViews(View v) {
		editText = v.findViewById(R.id.edit_text);
		textWatcher = createTextWatcher();
		editText.addTextChangedListener(textWatcher);
		contentNumber = v.findViewById(R.id.content_number);
		addPhotoText = v.findViewById(R.id.add_photo);
		imageList = v.findViewById(R.id.feedback_images);
		layoutManager = new LinearLayoutManager(getContext());
		imageList.setLayoutManager(layoutManager);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		imagePicker = new CoverPicker(getActivity(), false, null, false);
		imageAdapter = createImageAdapter();
		imageList.setAdapter(imageAdapter);

		feedbackTypeGroup = v.findViewById(R.id.feedback_typ);
		feedbackTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				onFeedbackTypeChanged();
			}
		});

		submitButton = v.findViewById(R.id.submit);
		// Submit starts disabled, and the text watcher enables it once the trimmed text is
		// non-empty.
		submitButton.setEnabled(false);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitFeedback();
			}
		});
	}

	/**
	 * Rejects empty text and text equal to the default input string. It then disables submit and
	 * shows a blocking dialog before the upload task starts.
	 */
	private void submitFeedback() {
		Tracker.clickVe(EventBuilder.of("/Feedback")
				.append("/Submit").append("/0")
				.build());
		// startTime is captured once and reused by the task's log lines, so each stage logs the
		// milliseconds elapsed since the tap.
		long startTime = System.currentTimeMillis();
		String content = getContent();
		Logger.info(TAG, " content exec " + (System.currentTimeMillis() - startTime));
		if (TextUtils.isEmpty(content) || TextUtils.equals(content, getResources().getString(R.string.feedback_input_default))) {
			ToastUtils.show(getContext(), "Your input can't be empty.", 3000);
			return;
		}

		// Disabling submit here keeps a second tap from starting another upload while this one
		// runs; only the failure paths re-enable it.
		submitButton.setSelected(false);
		submitButton.setEnabled(false);
		showLoading();

		TaskRunner.NamedTask task = new TaskRunner.NamedTask("submit") {
			@Override
			public void execute() {
				// Blocks this background thread until every photo upload has reported back.
				String[] images = uploadImages();

				Logger.info(TAG, " photo exec " + (System.currentTimeMillis() - startTime));

				// A failed upload counts down without adding a URL, so fewer URLs than photos
				// means a failure. For example, three photos with one failure gives 2 < 3, and the
				// feedback is not sent; the upload failure callback has already re-enabled submit
				// and hidden the dialog.
				if (images.length < countUploadingImages()) {
					ToastUtils.show("Some images uploads failed, you can try again", 3000);
					return;
				}

				// The type is read on the background thread, at send time, not when the tap
				// happened.
				int type = getFeedbackType();
				ApiFacade.submitFeedback(content, images, type, new Callback() {
					@Override
					public void onResult(Object result) {
						Logger.info(TAG, "feedback upload success");
						// The dialog, the toast and finishing the activity are all posted through
						// runOnUi rather than run in the callback itself.
						TaskRunner.runOnUi(new TaskRunner.TaskCallback() {
							@Override
							public void callback(Exception err) {
								hideLoading();
								ToastUtils.show(getResources().getString(R.string.feedback_toast), 3000);
								getActivity().finish();
							}
						});
					}

					@Override
					public void onError(int code, int reason) {
						Logger.info(TAG, "feedback upload failed");
						TaskRunner.runOnUi(new TaskRunner.TaskCallback() {
							@Override
							public void callback(Exception err) {
								// On a server error the user can tap submit again, and it re-runs
								// every image upload.
								submitButton.setSelected(true);
								submitButton.setEnabled(true);
								ToastUtils.show("Some images uploads failed, you can try again", 3000);
								hideLoading();
							}
						});
					}
				});
				Logger.info(TAG, "all exec " + (System.currentTimeMillis() - startTime));
			}
		};
		TaskRunner.exec(task);
	}

	/**
	 * Counts the photo entries first, so the latch starts at exactly the number of uploads it
	 * launches; a count of zero makes await return at once and yields an empty array. Each photo
	 * is written through ensureThumbnail, with 500 as its size argument, to a cache path carrying
	 * a _thumb suffix, and that file is uploaded. URLs are appended in completion order, not list
	 * order.
	 */
	private String[] uploadImages() {
		List<String> result = new ArrayList<>();
		List<FeedbackImage> images = imageAdapter.getImages();

		int count = countUploadingImages();
		final CountDownLatch latch = new CountDownLatch(count);

		for (FeedbackImage image : images) {
			if (image.getItemType() == FeedbackImageAdapter.ITEM_TYPE_IMG) {
				MediaItem2 photo = image.getPhoto();
				String thumbnail = FileInfoFactory.buildCachePath(photo, "_thumb");
				final String source = FileInfoFactory.ensureThumbnail(photo.getPath(),
						thumbnail, 500);
				TaskRunner.runAsync(() -> uploadImage(source, result, latch));
			}
		}
		try {
			// Waits until each launched upload has counted down once. An interrupt is only
			// printed, and the URLs gathered so far are returned.
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		String[] arr = new String[result.size()];
		for (int ii = 0; ii < arr.length; ii++) {
			arr[ii] = result.get(ii);
		}
		return arr;
	}

	/**
	 * On success it reads data.feedbackUrl from the response JSON and appends it to the shared
	 * list; on failure it adds nothing. Both callbacks count the latch down, which is what lets
	 * uploadImages stop waiting.
	 */
	private void uploadImage(String path, final List<String> result, final CountDownLatch latch) {
		uploadPhotoToServer(path, new TaskCallback() {
			@Override
			public void onSucceeded(ApiResponse response) {
				JSONObject root = response.getData();
				JSONObject data = root.optJSONObject("data");
				String url = data.optString("feedbackUrl");
				Logger.debug(TAG, "url -> " + url);
				result.add(url);
				latch.countDown();
			}

			@Override
			public void onFailed(ApiResponse response) {
				latch.countDown();
				TaskRunner.runOnUi(new TaskRunner.TaskCallback() {
					@Override
					public void callback(Exception err) {
						submitButton.setSelected(true);
						submitButton.setEnabled(true);
						hideLoading();
					}
				});
			}
		});
	}

	/**
	 * Maps the checked button to the API code: issue is 1, suggestion is 2, and 0 when neither is
	 * checked.
	 */
	private int getFeedbackType() {
		int type = 0;

		if (feedbackTypeGroup.getCheckedRadioButtonId() == R.id.feedback_typ_issue) {
			type = 1;
		} else if (feedbackTypeGroup.getCheckedRadioButtonId() == R.id.feedback_typ_suggestion) {
			type = 2;
		}

		return type;
	}

	private String getContent() {
		return editText.getText().toString().trim();
	}

	private void onFeedbackTypeChanged() {
		int checkedId = feedbackTypeGroup.getCheckedRadioButtonId();

		Logger.debug(TAG, "selected btn id is " + checkedId);

		if (checkedId == R.id.feedback_typ_issue) {
			Logger.debug(TAG, "selected btn id is FEED_BACK_ISSUE");
		}

		Logger.debug(TAG, "selected btn id is FEED_BACK_SUGGESTION");
	}

	private FeedbackImageAdapter createImageAdapter() {
		final FeedbackImageAdapter adapter = new FeedbackImageAdapter(getContext(), ImageCacheUtil.getRequestManagerFor(this));
		adapter.setListener(new FeedbackImageAdapter.ImageActionListener() {
			@Override
			public void onItemClick(RecyclerView recyclerView, View v, int position) {
				// Only taps on the add tile open the picker; taps on photos are ignored.
				if (FeedbackImageAdapter.ITEM_TYPE_ADD != adapter.getImages().get(position).getItemType()) {
					return;
				}
				requestStoragePermission();
			}

			@Override
			public void onImagesChanged() {
				// After a delete, this restores the trailing add tile if it had been dropped. For
				// example, deleting one of three photos leaves two photos, and the add tile is
				// appended again.
				if (imageAdapter.getImages().get(imageAdapter.getItemCount() - 1).getItemType() != FeedbackImageAdapter.ITEM_TYPE_ADD) {
					addAddPhotoItem();
				}
				updateAddPhotoText();
			}
		});

		return adapter;
	}

	/**
	 * The picker opens only once storage permission is granted; a denial is only logged.
	 */
	private void requestStoragePermission() {
		PermissionManager.getInstance().request(FeedbackFragment.this, PermissionManager.STORAGE_PERMISSIONS, new PermissionCallback() {
			@Override
			public void onGranted() {
				Logger.info(TAG, "STORAGE_PERMISSION onGranted");
				imagePicker.show();
			}

			@Override
			public void onDenied(String denied) {
				Logger.info(TAG, "STORAGE_PERMISSION onDenied");
			}
		});
	}

	private void uploadPhotoToServer(String path, TaskCallback callback) {
		Logger.info(TAG, "upload photo to server " + path);
		// A null path fails at once with a null response, so the caller still counts down its
		// latch.
		if (path == null) {
			callback.onFailed(null);
			return;
		}
		AuthApi.uploadFeedbackImage(path, AccountManager.getInstance().getUid(), callback);
	}

	/**
	 * The photo count is the item count minus a trailing add tile. Two photos plus the add tile
	 * read "(2/3)", and three photos, whose add tile was dropped, read "(3/3)".
	 */
	private void updateAddPhotoText() {
		int count;
		int type = imageAdapter.getImages().get(imageAdapter.getItemCount() - 1).getItemType();
		if (type == FeedbackImageAdapter.ITEM_TYPE_ADD) {
			count = imageAdapter.getItemCount() - 1;
		} else {
			count = imageAdapter.getItemCount();
		}

		String text = getResources().getString(R.string.feedback_add_photo) + " " + "(" + count + "/3)";
		addPhotoText.setText(text);
	}

	/**
	 * Counts only photo entries and skips the add tile. uploadImages sizes its latch with this
	 * count, and the submit task compares the URL count against it.
	 */
	private int countUploadingImages() {
		List<FeedbackImage> images = imageAdapter.getImages();
		int count = 0;
		for (FeedbackImage image : images) {
			if (image.getItemType() == FeedbackImageAdapter.ITEM_TYPE_IMG) {
				count++;
			}
		}
		return count;
	}

	@Override
	public void onResume() {
		super.onResume();
		//用B派送一个延时消息
		getView().postDelayed(new Runnable() {
			@Override
			public void run() {
				//获取输入法弹起显示
				KeyboardUtil.showKeyboard(getContext(), editText);
			}
		}, 300);
	}

	private TextWatcher createTextWatcher() {
		return new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Whitespace-only text counts as empty (getContent trims it) and keeps submit off.
				if (TextUtils.isEmpty(getContent())) {
					submitButton.setEnabled(Boolean.FALSE);
				} else {
					submitButton.setEnabled(Boolean.TRUE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				int length = s.length();
				// The limit is parsed from a string resource on each change. The counter shows the
				// untrimmed length, so leading and trailing spaces count here even though
				// getContent ignores them.
				int maxLength = Integer.parseInt(getString(R.string.feedback_input_limit));
				contentNumber.setText(String.format("%d/%d", length, maxLength));
			}
		};
	}

	/**
	 * The add tile is appended at the end of the list; updateAddPhotoText and onImagesChanged rely
	 * on it being last.
	 */
	private void addAddPhotoItem() {
		FeedbackImage feedbackImage = new FeedbackImage();
		feedbackImage.setItemType(FeedbackImageAdapter.ITEM_TYPE_ADD);
		feedbackImage.setResId(R.drawable.feedback_add_photo);
		imageAdapter.addImage(feedbackImage, imageAdapter.getImages().size());
		updateAddPhotoText();
	}

	private void showLoading() {
		loadingDialog = new LoadingDialog();
		// Not cancelable, so the user can't dismiss it while uploads run; only hideLoading closes
		// it.
		loadingDialog.setCancelable(false);
		Bundle data = new Bundle();
		data.putString("message", getString(R.string.login_please_wait_tips));
		loadingDialog.setArguments(data);
		loadingDialog.show(getChildFragmentManager(), "sendCode");
	}

	private void hideLoading() {
		if (loadingDialog != null) {
			// dismissAllowingStateLoss still dismisses after the fragment's state has been saved,
			// as happens when a callback arrives after the user has left the screen.
			loadingDialog.dismissAllowingStateLoss();
		}
	}

}
