/*
 * Forwards each camera auto-focus result to the registered Handler as a delayed message whose obj
 * is the success flag. The handler is dropped after one delivery, so setHandler must be called
 * again before every focus request; useLongFocusDelay raises the delay from 1500 to 3000 ms.
 */
package app.share;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

public final class AutoFocusManager implements Camera.AutoFocusCallback {
  private static final String TAG = "cqb";

  private Handler handler;
  private long delayMillis = 1500L;
  private int messageWhat;

  public void setHandler(Handler h, int what) {
    this.handler = h;
    this.messageWhat = what;
  }

  public void useLongFocusDelay() {
    this.delayMillis = 3000L;
  }

  @Override
  public void onAutoFocus(boolean success, Camera camera) {
    if (success) {
      try {
        camera.cancelAutoFocus();
      } catch (Exception e) {
      }
    }
    if (this.handler != null) {
      Message msg = this.handler.obtainMessage(this.messageWhat, Boolean.valueOf(success));

      this.handler.sendMessageDelayed(msg, this.delayMillis);

      this.handler = null;
    } else {
      Logger.debug(TAG, "Got auto-focus callback, but no handler for it");
    }
  }
}
