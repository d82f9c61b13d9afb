package app.share;

import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.meldalia.imt.qrcode.view.FinderSurfaceView;

/**
 * DecodeHandler posts its decode_succeeded and decode_failed messages to the handler returned by
 * getHandler().
 */
public interface DecodeListener {
    /**
     * 获取扫描视图。
     * 
     * @return 扫描视图。
     */
    FinderSurfaceView getViewfinderView();

    /**
     * 获取捕获处理器。
     * 
     * @return 捕获处理器。
     */
    CaptureHandler getHandler();

    /**
     * 处理解码后的结果。
     * 
     * @param rawResult
     *            解码结果。
     * @param barcode
     *            二维码图片。
     */
    void handleDecode(Result rawResult, Bitmap barcode);

    /**
     * 重新开始预览。
     */
    void restartPreview();
}
