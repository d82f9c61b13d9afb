/*
 * Runs a camera capture screen. Setup adds a preview fragment and a toolbar fragment, wires the
 * toolbar's capture, filter and record callbacks to the preview, and builds an orientation
 * listener that tracks the device angle. Below API 18 recording goes to a shared
 * VideoRecorderManager; otherwise it goes to the preview fragment. Stopping a recording opens
 * PreviewVideoActivity with request code 257, and a photo capture opens PreviewPhotoActivity with
 * 256. When either editor returns OK, the chosen path is passed back as this activity's result,
 * the activity finishes, and a file item is dispatched through FileEventCenter.
 */
package com.meldalia.imt.snap;

import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.widget.Toast;

import app.share.BaseActivity2;
import app.share.CameraFragment;
import app.share.FileEventCenter;
import app.share.FileInfoFactory;
import app.share.FilterAdapter;
import app.share.FilterCatalog;
import app.share.OrientationSnapper;
import app.share.PreviewFragment;
import app.share.SessionManager;
import app.share.VideoRecorderManager;

import com.blizchat.R;
import com.meldalia.imt.snap.base.OESGLView;
import com.meldalia.imt.snap.preview.PreviewPhotoActivity;
import com.meldalia.imt.snap.preview.PreviewVideoActivity;

import java.io.File;

public class SnapActivity extends BaseActivity2 {

    // 视频录制输出路径
    private String videoPath = null;
    // 录制类
    private VideoRecorderManager legacyRecorder;
    // 界面旋转角度
    private int rotation;
    // 录实时屏幕方向监听
    private OrientationEventListener orientationListener;
    // 图片和视频按钮Layout
    private CameraFragment toolbarFragment;

    // 窗口所在方向
    private int orientation;
    // 录播放器和预览界面
    private PreviewFragment previewFragment;
    // 确保预览界面和按钮渲染完成
    private boolean previewReady = false;
    // 视频录制时长
    private long recordDuration;

    /**
     * The fragments are added before the orientation listener is built, so the listener's toolbar
     * rotation can rely on previewReady already being true.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowFlagIfSupported();
        // 设置资源页面
        setContentView(R.layout.activity_record);
        // 添加预览界面和按钮
        getBarColorForSdk();
        // 创建屏幕方向监听
        getBarColorDefault();

        // Used only on devices below JELLY_BEAN_MR2 (API 18); newer devices record through
        // previewFragment instead.
        legacyRecorder = VideoRecorderManager.getInstance();
    }


    @Override
    public void onResume() {
        // The listener is only enabled between onResume and onPause, so no angle updates reach the
        // toolbar while the screen is not in the foreground.
        if (orientationListener != null) {
            // 监听屏幕角度
            orientationListener.enable();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (orientationListener != null) {
            // 停止监听
            orientationListener.disable();
        }
        super.onPause();
    }

    private FilterAdapter.OnFilterSelectedListener filterListener = new FilterAdapter.OnFilterSelectedListener() {
        @Override
        public void onSelected(FilterCatalog.FilterType filterType) {
            previewFragment.setFilter(filterType);
        }
    };

    /**
     * Request codes 256 (photo) and 257 (video) match the startActivityForResult calls made from
     * recordListener; any other code falls through to the superclass call only.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 256:
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent();
                    // The path is read once and used both for the returned Intent and for the
                    // dispatched chat item.
                    String finalPath = data.getStringExtra("key_path");
                    intent.putExtra("key_path", finalPath);
                    intent.putExtra("key_type", "photo");
                    // A result is set only when the path is non-empty, but finish() runs either
                    // way. The chat message is dispatched afterwards, also only for a non-empty
                    // path, because finish() does not end this method.
                    if (!TextUtils.isEmpty(data.getStringExtra("key_path"))) {
                        setResult(RESULT_OK, intent);
                    }
                    finish();

                    if (!TextUtils.isEmpty(finalPath)) {
                        FileEventCenter.getInstance().dispatchMessage(FileInfoFactory.createPhotoItem(finalPath));
                    }
                }
                break;
            case 257:
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent();
                    String finalPath = data.getStringExtra("key_path");
                    intent.putExtra("key_path", finalPath);
                    intent.putExtra("key_type", "video");
                    if (!TextUtils.isEmpty(data.getStringExtra("key_path"))) {
                        setResult(RESULT_OK, intent);
                    }
                    finish();

                    if (!TextUtils.isEmpty(finalPath)) {
                        // recordDuration is the wall-clock length in milliseconds that stopRecord
                        // measured just before launching the video editor.
                        FileEventCenter.getInstance().dispatchMessage(FileInfoFactory.createVideoItem(finalPath, recordDuration));
                    }
                }
                break;
        }

        // Runs for every request code, after this activity has possibly already called finish().
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean isLightTheme() {
        return false;
    }

    @Override
    public int getFallbackBarColor() {
        // Transparent bars let the camera preview show behind the system bars.
        return android.R.color.transparent;
    }

    @Override
    public int getBarColor() {
        return android.R.color.transparent;
    }

    /**
     * Creates the listener but does not enable it; onResume does that.
     */
    private void getBarColorDefault() {
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Skipping unknown angles keeps the last rotation and orientation. For known
                // angles the raw value is also rounded below, e.g. 134 gives ((134+45)/90)*90 =
                // 90, and 330 gives (375/90)*90 % 360 = 0.
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }

                // The previous rotation is passed in, so the snapped value can depend on the
                // current one as well as the new angle.
                rotation = OrientationSnapper.snapRotation(orientation, rotation);

                // toolbarFragment is only touched once the fragments have been created and
                // committed.
                if (previewReady) {
                    toolbarFragment.setRotation(rotation);
                }

                // Normalizes to the closest angle to 0, 90, 180, or 270 degrees.
                SnapActivity.this.orientation = (((orientation + 45) / 90) * 90) % 360;
            }
        };
    }

    /**
     * Each call builds fresh fragments and replaces whatever sits in the two containers.
     * commitAllowingStateLoss lets this run even after state has been saved, as happens when
     * stopRecord calls it right after launching the editor.
     */
    private void getBarColorForSdk() {
        previewFragment = new PreviewFragment();
        toolbarFragment = new CameraFragment();
        // 工具栏操作监听
        toolbarFragment.setCaptureListener(toolbarListener);
        // 切换滤镜
        toolbarFragment.setFilterChangeListener(filterListener);
        // 录制按钮监听
        toolbarFragment.setRecordController(recordListener);
        // 添加播放器
        getSupportFragmentManager().beginTransaction().
                replace(R.id.preview_view_layout, previewFragment).
                commitAllowingStateLoss();
        // 添加图片和视频按钮
        getSupportFragmentManager().beginTransaction().
                replace(R.id.toolbar_view_layout, toolbarFragment).
                commitAllowingStateLoss();

        // Opens the gate for the orientation listener to rotate the toolbar.
        previewReady = true;
    }

    /**
     * Forwards each toolbar gesture straight to previewFragment; as a field initializer it already
     * exists when onCreate hands it to the toolbar.
     */
    private CameraFragment.CaptureListener toolbarListener = new CameraFragment.CaptureListener() {
        @Override
        public void onSwitchCamera() {
            previewFragment.getLegacyColor();
        }

        @Override
        public void onBeautyToggled() {
            previewFragment.updateBeautyLevel();
        }

        @Override
        public void onMultiTouch(MotionEvent event) {
            previewFragment.handleTouch(event);
        }

        @Override
        public void onFocusPoint(Point point) {
            previewFragment.focusAt(point);
        }
    };


    /**
     * Wall-clock start of the current recording, used to compute recordDuration.
     */
    private long startTime;
    /**
     * videoPath is the recording state here: non-null between a successful canStartRecord and the
     * next stop, cancel or short-record call, each of which clears it.
     */
    private CameraFragment.RecordController recordListener = new CameraFragment.RecordController() {
        @Override
        public boolean canStartRecord() {
            // If previewFragment.getPreviousFragment() is false, no path is created and no
            // recording starts; isRecording reports the same value.
            if (!previewFragment.getPreviousFragment()) {
                return false;
            }

            // Names the file by the current milliseconds under session four's root, i.e.
            // "<root>/<millis>.mp4".
            videoPath = SessionManager.getSessionFour().getRootPath() + File.separator + System.currentTimeMillis() + ".mp4";
            // The legacy recorder is given 0 for both size arguments together with the snapped
            // orientation.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                legacyRecorder.startRecord(videoPath, 0, 0, orientation);
            } else {
                previewFragment.applyIntParam(videoPath, orientation);
            }
            startTime = System.currentTimeMillis();
            return true;
        }

        @Override
        public void stopRecord() {
            // A stop without a prior start, or a second stop, does nothing because videoPath is
            // then null.
            if (videoPath == null) {
                return;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                legacyRecorder.stopRecord();
            } else {
                previewFragment.popFromStack();
            }
            // The toolbar gate is closed while the editor launches; the getBarColorForSdk call
            // below reopens it with new fragments.
            previewReady = false;
            // 跳转到视频编辑界面
            Intent intent = new Intent(SnapActivity.this, PreviewVideoActivity.class);
            intent.putExtra("key_path", videoPath);
            // For example, starting at 1000 ms and stopping at 4500 ms gives 3500 ms, which
            // onActivityResult later passes to createVideoItem.
            recordDuration = System.currentTimeMillis() - startTime;
            startActivityForResult(intent, 257);
            getBarColorForSdk();
            // Clearing the path marks the listener idle, so further stop, cancel or short-record
            // calls return early.
            videoPath = null;
        }

        // Stops the recording and closes the screen without calling setResult, so the caller
        // receives RESULT_CANCELED.
        @Override
        public void cancelRecord() {
            if (videoPath == null) {
                return;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                legacyRecorder.stopRecord();
            } else {
                previewFragment.popFromStack();
            }
            videoPath = null;
            startTime = 0;
            finish();
        }

        // Stops the recording and drops its path without opening the editor, then shows the
        // short-recording message.
        @Override
        public void takePhoto() {
            if (videoPath == null) {
                return;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                legacyRecorder.stopRecord();
            } else {
                previewFragment.popFromStack();
            }
            videoPath = null;
            Toast.makeText(SnapActivity.this, R.string.chat_camera_video_record_short, Toast.LENGTH_SHORT).show();
        }


        // Captures a filtered still through previewFragment into a ".jpg" named by the current
        // milliseconds under session two's root, using the current snapped orientation.
        @Override
        public void pauseRecord() {
            // 拍照并生成文件路径
            final String photoPath = SessionManager.getSessionTwo().getRootPath() + File.separator + System.currentTimeMillis() + ".jpg";
            previewFragment.applyEffect(photoPath, new OESGLView.PhotoCallback() {
                @Override
                public void onDone() {
                    // 跳转到图片编辑界面
                    Intent intent = new Intent(SnapActivity.this, PreviewPhotoActivity.class);
                    intent.putExtra("key_path", photoPath);
                    // The photo editor's result returns through onActivityResult case 256.
                    startActivityForResult(intent, 256);
                    toolbarFragment.popFromStack();
                }
            }, orientation);
        }


        @Override
        public boolean isRecording() {
            return previewFragment.getPreviousFragment();
        }
    };


}
