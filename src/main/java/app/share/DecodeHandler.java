/*
 * Runs on the decode thread's Looper and turns a raw preview frame into a QR result. A decode
 * message's bytes are cropped to a square around CameraManager's framing rectangle, binarized and
 * passed to MultiFormatReader. The outcome is posted to the listener's handler as
 * decode_succeeded, with the result and a grayscale crop, or as decode_failed. A quit message
 * stops the Looper, which ends DecodeThread.run.
 */
package app.share;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.blizchat.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;

/**
 * 二维码解码器。
 * 
 */
final class DecodeHandler extends Handler {

    private static final String TAG = "cqi";

    private final DecodeListener listener;
    private final MultiFormatReader decoder;

    /**
     * The reader is configured once with the thread's hints and is reused for every frame.
     */
    DecodeHandler(DecodeListener activity, Hashtable<DecodeHintType, Object> hints) {
        decoder = new MultiFormatReader();
        decoder.setHints(hints);
        this.listener = activity;
    }

    @Override
    public void handleMessage(Message message) {
        int id = message.what;
        // 解码
        if (id == R.id.decode) {
            // A decode message without bytes is dropped, and nothing is posted back for it.
            if (message.obj != null) {
                decode((byte[]) message.obj, message.arg1, message.arg2);
            }
        }
        // 退出
        else if (id == R.id.quit) {
            Looper.myLooper().quit();
        }
    }

    /**
     * Returns a square whose side is the frame's shorter side times RECT_SCALE, capped at the
     * smaller of width plus twice left and height plus twice top, and centred on the frame's
     * centre with its axes swapped. Example: frame (100,200)-(300,400) gives side 280 and cap
     * min(400,600), so the centre is (200,300) and the result is left 160, top 60, right 440,
     * bottom 340.
     */
    private Rect buildScanRect(final Rect frame, float RECT_SCALE) {

        int min = frame.width() + frame.left * 2;
        int max = frame.height() + frame.top * 2;

        if (min > max) {
            min = max;
        }
        Rect rect = new Rect(frame);
        int edge = rect.width() > rect.height() ? rect.height() : rect.width();
        int edge1 = (int) (edge * RECT_SCALE);
        edge = (edge1 > min ? min : edge1);

        int x = (rect.left + rect.right) / 2;
        int y = (rect.top + rect.bottom) / 2;
        rect.top = x - edge / 2;
        rect.bottom = x + edge / 2;
        rect.left = y - edge / 2;
        rect.right = y + edge / 2;
        return rect;
    }

    /**
     * 解码。
     * 
     * @param data
     *            二进制数据。
     * @param width
     *            图像的宽度。
     * @param height
     *            图像的高度。
     */
    private void decode(byte[] data, int width, int height) {

        long start = System.currentTimeMillis();
        // Copied so that the scaling below leaves the manager's framing rectangle unchanged.
        Rect rect = new Rect(CameraManager.get().getFramingRect());
        // The frame is the camera's, the screen turned a quarter (buildScanRect turns the square):
        // the screen's rectangle, centred on it, is scaled to the frame's size first.
        float toFrameY = (float) height / (rect.width() + rect.left * 2);
        float toFrameX = (float) width / (rect.height() + rect.top * 2);
        // Left and right are scaled by the height ratio and top and bottom by the width ratio,
        // matching the quarter turn.
        rect.set((int) (rect.left * toFrameY), (int) (rect.top * toFrameX), (int) (rect.right * toFrameY), (int) (rect.bottom * toFrameX));

        Rect rect1 = buildScanRect(rect, 1.4f);

        YuvCropSource source = null;
        try {
            source = CameraManager.get().buildLuminanceSource(data, width, height, rect1);
        } catch (Exception e) {
            // A crop that cannot be built still posts decode_failed, so the listener hears back
            // for this frame.
            Message message = Message.obtain(listener.getHandler(), R.id.decode_failed);
            message.sendToTarget();
            return;
        }

        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

        Result rawResult = null;
        try {
            // Any exception from the reader counts as no code in this frame and leaves rawResult
            // null.
            rawResult = decoder.decodeWithState(bitmap);
        } catch (Exception re) {
            // no code found in this frame
        } finally {
            // Reset runs whether or not decoding threw, before the reader is used for the next
            // frame.
            decoder.reset();
        }

        // 解码成功。
        if (rawResult != null) {
            long end = System.currentTimeMillis();
            Logger.i(TAG, "Found barcode (" + (end - start) + " ms):\n" + rawResult.toString());
            // The result travels as the message object, and the grayscale crop travels in the
            // bundle under barcode_bitmap.
            Message message = Message.obtain(listener.getHandler(), R.id.decode_succeeded, rawResult);

            Bundle bundle = new Bundle();
            bundle.putParcelable("barcode_bitmap", source.renderBitmap());
            message.setData(bundle);

            message.sendToTarget();
        }
        // 解码失败。
        else {
            Message message = Message.obtain(listener.getHandler(), R.id.decode_failed);
            // A failure carries a bitmap only when Logger.isDebug() is true.
            if (Logger.isDebug()) {
                // 调试状态返回带条码的bitmap。
                Bundle bundle = new Bundle();
                bundle.putParcelable("barcode_bitmap", source.renderBitmap());
                message.setData(bundle);
            }
            message.sendToTarget();
        }
    }

}
