/*
 * Runs an image crop screen: it reads the input and output URIs and crop settings from the
 * launching intent, shows the image in a crop view, and on the done button crops and saves it,
 * copies the saved file into app storage and returns the paths. A full-screen blocking view laid
 * over the content absorbs touches until the image has loaded, and again after done is tapped. A
 * failure at any step sets result code 96 with the throwable under an error extra, then finishes.
 * The order in onCreate matters: the crop views are looked up inside registerExitReceiver, reached
 * through readRootBackgroundColor, before readIntentExtras and unregisterExitReceiver use them.
 */
package com.meldalia.imt.widget.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import app.share.AspectRatio;
import app.share.BaseActivity2;
import android.support.v4.content.ContextCompat;
import app.share.CropResultCallback;
import app.share.ImageTransform;
import app.share.AppState;
import app.share.Preconditions;
import app.share.TaskRunner;

import com.blizchat.R;
import com.meldalia.imt.widget.crop.view.GestureCropImageView;
import com.meldalia.imt.widget.crop.view.OverlayView;
import com.meldalia.imt.widget.crop.view.UCropView;
import com.meldalia.uikit.fragment.BaseTitleBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class MaskActivity extends BaseActivity2 {
  /**
   * Used when the intent gives no format name.
   */
  public static final Bitmap.CompressFormat defaultFormat = Bitmap.CompressFormat.JPEG;

  private int rootBackgroundColor;
  private UCropView cropView;
  private GestureCropImageView cropImageView;
  private OverlayView overlayView;
  private View blockingView;

  private Uri outputUri;
  private Bitmap.CompressFormat compressFormat = defaultFormat;
  /**
   * Default quality, replaced by the intent extra in applyCropOptions.
   */
  private int compressQuality = 90;



    @Override
    public int getFallbackBarColor() {
        return (!isLightTheme()) ? R.color.common_black_transparent_70 : R.color.color_ffffff;
    }


    @Override
    public int getBarColor() {
        // isLightTheme always returns true, so this gives runExitAnimation's colour: white on API
        // 23 and up, grey below.
        return !isLightTheme() ? R.color.common_black_transparent_70 : runExitAnimation();
    }

    @Override
  public boolean isLightTheme() {
    return true;
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setWindowFlagIfSupported();
    setContentView(R.layout.mask_activity_photobox);

      Intent intent = getIntent();
      // Besides storing the colour, this call sets up the title bar and finds the crop views
      // through registerExitReceiver, which the next calls need.
      readRootBackgroundColor(intent);
      readIntentExtras(intent);
      // Turns on pinch scaling and turns off rotation for the crop image.
      unregisterExitReceiver();

      // Added last, so it lies over the crop content; onLoadComplete makes it non-clickable.
      ensureBlockingView();

  }



  @Override
  public void onStop() {
    super.onStop();
    if(cropImageView != null){
      cropImageView.stopAnimations();
    }
  }



  private int runExitAnimation(){
      return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
             R.color.color_ffffff : R.color.color_d8d8d8;
  }

  private void readIntentExtras(Intent intent) {
    Uri inputUri = intent.getParcelableExtra("com.meldalia.mask.crop.InputUri");
      outputUri = intent.getParcelableExtra("com.meldalia.mask.crop.OutputUri");
      applyCropOptions(intent);

      Preconditions.checkNotNull(inputUri);
      startCrop(inputUri);
  }

  private void startCrop(Uri uri) {

      // A null input or output URI, or any exception from setImageUri, ends the activity with an
      // error result.
      if(uri != null){
          if(outputUri != null){
              try {
                  cropImageView.setImageUri(uri, outputUri);
              }catch (Exception e){
                  setResultError(e);
                  finish();
              }
          }else {
              setResultError(new NullPointerException("setResultError"));
              finish();
          }
      }else {
          setResultError(new NullPointerException("setResultError"));
          finish();
      }
  }

  private void applyCropOptions(Intent intent){

      final String compressionFormatName = intent.getStringExtra("com.meldalia.mask.crop.CompressionFormatName");

      // An unknown non-empty name makes Bitmap.CompressFormat.valueOf throw
      // IllegalArgumentException, which is not caught here.
      Bitmap.CompressFormat bitmapCompressFormat = !TextUtils.isEmpty(compressionFormatName)
              ? Bitmap.CompressFormat.valueOf(compressionFormatName)
              : null;

      compressFormat = (bitmapCompressFormat == null) ? defaultFormat : bitmapCompressFormat;
      compressQuality = intent.getIntExtra("com.meldalia.mask.crop.CompressionQuality", 90);

      // Without these extras the values are 0, 10 and 500.
      cropImageView.setMaxBitmapSize(intent.getIntExtra("com.meldalia.mask.crop.MaxBitmapSize", 0));
      cropImageView.setMaxScaleMultiplier(intent.getFloatExtra("com.meldalia.mask.crop.MaxScaleMultiplier", 10));
      cropImageView.setImageToWrapCropBoundsAnimDuration(intent.getIntExtra("com.meldalia.mask.crop.ImageToCropBoundsAnimDuration", 500));

      overlayView.setFreestyleCropEnabled(intent.getBooleanExtra("com.meldalia.mask.crop.FreeStyleCrop", false));
      overlayView.setDimmedColor(intent.getIntExtra("com.meldalia.mask.crop.DimmedLayerColor", getResources().getColor(R.color.mask_color_default_dimmed)));

      String type = intent.getStringExtra("crop_type");

      // Only "circle" gives a circular dimmed layer; "rect", any other value or a missing extra
      // all give the rectangular one.
      if (TextUtils.equals(type, "circle")) {
          overlayView.setCircleDimmedLayer(true);
      } else if (TextUtils.equals(type, "rect")) {
          overlayView.setCircleDimmedLayer(false);
      } else {
          overlayView.setCircleDimmedLayer(false);
      }
      overlayView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
      overlayView.setShowCropFrame(false);
      overlayView.setShowCropGrid(false);

      final float aspectRatioX = intent.getFloatExtra("com.meldalia.mask.crop.AspectRatioX", 0);
      final float aspectRatioY = intent.getFloatExtra("com.meldalia.mask.crop.AspectRatioY", 0);

      final int aspectRatioSelectedByDefault = intent.getIntExtra("com.meldalia.mask.crop.AspectRatioSelectedByDefault", 0);
      final ArrayList<AspectRatio> aspectRatioList = intent.getParcelableArrayListExtra("com.meldalia.mask.crop.AspectRatioOptions");

      // Explicit X and Y take priority, e.g. 4 and 3 give 1.333; otherwise the list entry at the
      // default index is used if that index is below the list size, else 0.
      if (aspectRatioX > 0 && aspectRatioY > 0) {

          cropImageView.setTargetAspectRatio(aspectRatioX / aspectRatioY);
      } else if (aspectRatioList != null && aspectRatioSelectedByDefault < aspectRatioList.size()) {
          cropImageView.setTargetAspectRatio(aspectRatioList.get(aspectRatioSelectedByDefault).getX() /
                  aspectRatioList.get(aspectRatioSelectedByDefault).getY());
      } else {
          cropImageView.setTargetAspectRatio(0.0F);
      }


      final int maxSizeX = intent.getIntExtra("com.meldalia.mask.crop.MaxSizeX", 0);
      final int maxSizeY = intent.getIntExtra("com.meldalia.mask.crop.MaxSizeY", 0);

      // Both limits must be positive; if either is missing or zero, neither is set.
      if (maxSizeX > 0 && maxSizeY > 0) {
          cropImageView.setMaxResultImageSizeX(maxSizeX);
          cropImageView.setMaxResultImageSizeY(maxSizeY);
      }

  }

  private void readRootBackgroundColor(Intent intent){
      this.rootBackgroundColor = intent.getIntExtra("com.meldalia.mask.crop.UcropRootViewBackgroundColor", ContextCompat.getColor(this, R.color.mask_color_crop_background));
      registerExitReceiver();
  }

  /**
   * Sent back in the OK result; avatarPath is filled by copyToAvatar.
   */
  private String maskId  = "";
  private String avatarPath = "";

  /**
   * Configures the title bar with a transparent background, a title and a back button that calls
   * onBackPressed.
   */
  private void runEnterAnimation(){
      ((BaseTitleBar)findViewById(R.id.title_bar)).setConfig(
              new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
                      .title(getString(R.string.prof_crop_photo))
                      .backgroundColor(this.getResources().getColor(R.color.transparent))
                      .titleColor(this.getResources().getColor(R.color.common_textcolor_ffffff))
                      .backIcon(R.drawable.daily_titlebar_back).showBack(true)
                      .backClickListener(view -> onBackClick(view))
                      .build()
      );
  }

  private void onBackClick(View v) {
      onBackPressed();
  }

  private void registerExitReceiver(){
      runEnterAnimation();

    // These lookups must happen before applyCropOptions and unregisterExitReceiver dereference
    // cropImageView and overlayView.
    cropView = findViewById(R.id.ucrop);
    cropImageView = cropView.getCropImageView();
    overlayView = cropView.getOverlayView();

    cropImageView.setTransformImageListener(transformListener);
    findViewById(R.id.ucrop_frame).setBackgroundColor(rootBackgroundColor);

    // The done button starts the crop-and-save flow.
    findViewById(R.id.mask_done).setOnClickListener( v->{ onDoneClick(v); });
  }
  private void onDoneClick(View v) {
        getBarColorDefault();
  }
  private void unregisterExitReceiver(){
    cropImageView.setScaleEnabled(true);
    cropImageView.setRotateEnabled(false);
  }



  /**
   * Reuses an existing blocking view, but every call adds it to the ucrop_photobox layout;
   * onCreate calls it once.
   */
  private void ensureBlockingView(){

      if (blockingView == null) {
          blockingView = new View(this);
          ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
          blockingView.setLayoutParams(params);
          blockingView.setClickable(true);
      }

      ((ConstraintLayout)findViewById(R.id.ucrop_photobox)).addView(blockingView);
  }



  private String maskAvatarPath = "";

  /**
   * Blocks touches again while cropping runs, then crops and saves with the chosen format and
   * quality.
   */
  protected void getBarColorDefault() {
      blockingView.setClickable(true);
      invalidateOptionsMenu();


      cropImageView.cropAndSaveImage(
              compressFormat,
              compressQuality,
              new CropResultCallback() {
                  @Override
                  public void onCropFinished(Uri resultUri, int recommendStep, int type) {

                      // The file copy is handed to TaskRunner; its onError callback finishes the
                      // activity in both outcomes.
                      TaskRunner.execute(new TaskRunner.TaskCallback() {
                          @Override
                          public void run() throws java.io.IOException {
                              copyToAvatar(resultUri);
                          }

                          @Override
                          public void onError(Exception e) {
                              // The result part: e is null when the copy succeeded. A copy
                              // error returns the error result instead of RESULT_OK.
                              if (e != null) {
                                  setResultError(e);
                              } else {
                                  getBarColorForSdk();
                              }
                              finish();
                          }
                      });
                  }

                  @Override
                  public void onCropError(Throwable e) {
                      setResultError(e);
                      finish();
                  }
              }
      );
  }

  /**
   * Returns the three stored strings; any not set are still empty strings.
   */
  protected void getBarColorForSdk() {
      setResult(
              RESULT_OK,
              new Intent()
                      .putExtra("result_mask_id", maskId)
                      .putExtra("result_avatar_path", avatarPath)
                      .putExtra("result_mask_avatar_path", maskAvatarPath)
      );
  }


  protected void setResultError(Throwable throwable) {
      // Result code 96 marks failure; the caller reads the throwable from the error extra.
      setResult(96, new Intent().putExtra("com.meldalia.mask.crop.Error", throwable));
  }

    /**
     * Copies the cropped file, read by its local path from the URI, into a new file in app
     * storage; avatarPath is set before the copy, and a single transferTo covers the whole file
     * size.
     */
    private void copyToAvatar(Uri dataUri) throws IOException {
        File phtotFile = createAvatarFile();
        avatarPath = phtotFile.getAbsolutePath();
        FileInputStream inStream = new FileInputStream(new File(dataUri.getPath()));
        FileOutputStream outStream = new FileOutputStream(phtotFile);
        FileChannel inChannel = inStream.getChannel();
        FileChannel outChannel = outStream.getChannel();
        inChannel.transferTo(0, inChannel.size(), outChannel);
        inStream.close();//关闭输入流
        outStream.close();//关闭输出流
        inChannel.close();
        outChannel.close();
    }


    private File createAvatarFile() {

        String dPath = AppState.getInstance().getStoragePath();
        // The millisecond timestamp prefix gives saves in different milliseconds different names,
        // e.g. the millis followed by avatar_img.jpg in the storage directory.
        String fPath = dPath + File.separator + System.currentTimeMillis() + "avatar_img.jpg";
        return new File(fPath);
    }


    /**
     * Rotation and scale changes are ignored; a finished load fades the crop view to full opacity
     * and releases the blocking view, and a failed load returns an error result.
     */
    private ImageTransform.TransformListener transformListener = new ImageTransform.TransformListener() {

    @Override
    public void onRotate(float currentAngle) {
  }

    @Override
    public void onScale(float currentScale) {
  }

    @Override
    public void onLoadComplete() {
      cropView.animate().alpha(1).setDuration(300).
          setInterpolator(new AccelerateInterpolator());
      blockingView.setClickable(false);
      invalidateOptionsMenu();
  }

    @Override
    public void onLoadFailure(Exception e) {
        setResultError(e);
        finish();
    }
  };
}
