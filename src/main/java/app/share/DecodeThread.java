/*
 * Starts a thread with its own Looper that hosts a DecodeHandler built from the hints assembled in
 * the constructor. Callers start the thread, block in waitForHandler until run has created the
 * handler, and later stop the loop with a quit message.
 */
package app.share;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * zxing解析线程。
 */
final class DecodeThread extends Thread {

	private final DecodeListener callback;
	private final Hashtable<DecodeHintType, Object> hints;
	private final CountDownLatch handlerLatch;

	private Handler handler;

	DecodeThread(DecodeListener activity, Vector<BarcodeFormat> decodeFormats, String characterSet,
			FinderResultAdapter resultPointCallback) {
		// 当前界面
		this.callback = activity;
		this.handlerLatch = new CountDownLatch(1);

		hints = new Hashtable<DecodeHintType, Object>(4);
		// 支持的条码格式。
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = new Vector<BarcodeFormat>();
			decodeFormats.addAll(DecodeFormats.SUPPORTED_FORMATS);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		// A later TRY_HARDER entry replaces this value with Boolean.TRUE.
		hints.put(DecodeHintType.TRY_HARDER, BarcodeFormat.QR_CODE);

		// 字符集。
		if (characterSet != null) {
			// Hashtable rejects null values, hence this check; a null resultPointCallback would
			// throw below.
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}

		// 结果点。
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
	}

	/**
	 * 等待线程启动，并返回线程的处理器。
	 * 
	 * @return 线程的处理器。
	 */
	Handler waitForHandler() {
		try {
			handlerLatch.await();
		} catch (InterruptedException ie) {
			// interrupted: return whatever handler is set
		}
		// If the wait is interrupted before run counts down, this can return null.
		return handler;
	}

	/**
	 * 子线程的入口函数。
	 */
	@Override
	public void run() {
		Looper.prepare();
		handler = new DecodeHandler(callback, hints);
		// Counted down only after the handler is assigned, so a woken waiter sees it.
		handlerLatch.countDown();
		Looper.loop();
	}

}
