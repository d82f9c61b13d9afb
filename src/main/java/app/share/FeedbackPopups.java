/*
 * Static helpers that open the two feedback dialog fragments on a BaseActivity3 under fixed tags,
 * report whether either is attached, and capture the activity's screen for the content dialog. The
 * tags used when adding must match the ones isPopupShowing looks up. The show and check helpers
 * return early for a finishing activity, and they swallow fragment-transaction errors, so a failed
 * show simply does nothing.
 */
package app.share;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;

public class FeedbackPopups {

    public static void showMainPopup(BaseActivity3 activity) {
        if (activity.isFinishing()) {
            return;
        }

        try {
            FeedbackDialog feedbackDialog = new FeedbackDialog();
            activity.getSupportFragmentManager().beginTransaction().add(feedbackDialog, "PopupFeedbackMainDialog").show(feedbackDialog).commit();
        } catch (Exception e) {
        }
    }

    public static void showContentPopup(BaseActivity3 activity) {
        if (activity.isFinishing()) {
            return;
        }

        try {
            FeedbackContentDialog feedbackDialog = new FeedbackContentDialog();
            activity.getSupportFragmentManager().beginTransaction().add(feedbackDialog, "PopupFeedbackContentDialog").show(feedbackDialog).commit();
        } catch (Exception e) {
        }
    }

    public static boolean isPopupShowing(BaseActivity3 activity){
        if (activity.isFinishing()) {
            return false;
        }

        try{
            boolean isMainShowing = activity.getSupportFragmentManager().findFragmentByTag("PopupFeedbackMainDialog") != null;
            boolean isContentShowing = activity.getSupportFragmentManager().findFragmentByTag("PopupFeedbackContentDialog") != null;
            // True while either fragment is still added to the manager, found by its tag.
            return isContentShowing || isMainShowing;
        }catch (Exception e){}

        return false;
    }

    public static Bitmap captureScreen(BaseActivity3 activity){
        View view = activity.getWindow().getDecorView();
        view.buildDrawingCache();
        Rect frame = new Rect();
        view.getWindowVisibleDisplayFrame(frame);
        // The top of the visible frame is taken as the status bar height, and the capture starts
        // below it; a 1080x1920 display with frame.top 63 gives a 1080x1857 bitmap taken from y
        // 63.
        int statusBarHeight = frame.top;

        Display display = activity.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        //去掉状态栏
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache(), 0, statusBarHeight, width, height - statusBarHeight);
        view.destroyDrawingCache();

        return bitmap;
    }
}
