package app.share;

import android.os.Handler;
import android.os.Looper;

import app.share.cjv;
import app.share.cjz;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * zxing解析线程。
 */
final class DecodeThread extends Thread {

	private final DecodeListener callback;
	private final Hashtable<cjz, Object> hints;
	private final CountDownLatch handlerLatch;

	private Handler handler;

	DecodeThread(DecodeListener activity, Vector<cjv> decodeFormats, String characterSet,
			FinderResultAdapter resultPointCallback) {
		// 当前界面
		this.callback = activity;
		// Count 1 is released in run once the handler exists, and waitForHandler blocks until
		// then.
		this.handlerLatch = new CountDownLatch(1);

		hints = new Hashtable<cjz, Object>(4);
		// 支持的条码格式。
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = new Vector<cjv>();
			decodeFormats.addAll(DecodeFormats.SUPPORTED_FORMATS);
		}
		hints.put(cjz.POSSIBLE_FORMATS, decodeFormats);
		hints.put(cjz.TRY_HARDER, cjv.QR_CODE);

		// 字符集。
		if (characterSet != null) {
			hints.put(cjz.CHARACTER_SET, characterSet);
		}

		// 结果点。
		hints.put(cjz.TRY_HARDER, Boolean.TRUE);
		// Hashtable rejects null values, so a null resultPointCallback makes this put throw
		// NullPointerException. characterSet is checked for the same reason.
		hints.put(cjz.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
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
		// After an interrupt this may still be null.
		return handler;
	}

	/**
	 * 子线程的入口函数。
	 */
	@Override
	public void run() {
		Looper.prepare();
		// The handler is created after Looper.prepare on this thread, so its messages are handled
		// here.
		handler = new DecodeHandler(callback, hints);
		handlerLatch.countDown();
		Looper.loop();
	}

}
