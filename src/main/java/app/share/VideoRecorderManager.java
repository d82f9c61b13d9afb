/*
 * Process-wide manager for one MediaRecorder recording camera video with microphone audio to an
 * MP4 file. startRecord sets up and starts the recorder and marks recording; stopRecord tears it
 * down and clears all state. The info listener calls stopRecord itself when the maximum duration
 * is hit. The recording flag keeps a second start from running while one is active.
 */
package app.share;

import android.hardware.Camera;
import android.media.MediaRecorder;

public class VideoRecorderManager {

	private static VideoRecorderManager instance = null;
	private MediaRecorder recorder;
	private boolean recording = false;
	private long recordStartTime;
	private long recordStopTime;
	private long maxFileSize = 0;
	private int maxDuration = 0;

	private VideoRecorderManager() {
	}

	public static VideoRecorderManager getInstance() {
		if (instance == null) {
			instance = new VideoRecorderManager();
		}
		return instance;
	}

	public synchronized boolean startRecord(String outputPath, int maxDuration,
			long maxSize, int wh) {
		Logger.error("UI.VideoRecorderManager",
				"startRecord: isRecording=" + recording);
		// Only one recording at a time; a second start returns false without touching the running
		// recorder.
		if (recording) {
			return false;
		}
		recorder = new MediaRecorder();
		Camera cam = CameraEngine.getCamera();
		if (null != cam) {
			// The camera must be unlocked before MediaRecorder can use it; it is locked again
			// below if start fails.
			cam.unlock();
			recorder.setCamera(cam);
		}
		// MediaRecorder requires this order: sources before the output format, encoders and sizes
		// after it, and prepare last.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		recorder.setAudioSamplingRate(44100);
		recorder.setAudioEncodingBitRate(128000);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setVideoFrameRate(20);
		recorder.setVideoEncodingBitRate(1 * 1024 * 1024);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		recorder.setVideoSize(640, 480);
		recorder.setOrientationHint(computeOrientation(wh));
		recorder.setOutputFile(outputPath);
		recorder.setOnInfoListener(infoListener);
		recorder.setOnErrorListener(errorListener);
		// Limits are applied and stored only when positive; the stored values are used for
		// logging, and stopRecord clears them.
		if (maxSize > 0) {
			this.maxFileSize = maxSize;
			recorder.setMaxFileSize(maxFileSize);
		}
		if (maxDuration > 0) {
			this.maxDuration = maxDuration;
			recorder.setMaxDuration(maxDuration);
		}
		try {
			recorder.prepare();
			recorder.start(); // Recording is now started
		} catch (Exception e) {
			Logger.error("UI.VideoRecorderManager", "start() failed");
			recorder.release();
			recorder = null;
			if (null != cam) {
				cam.lock();
			}
			return false;
		}
		// Set only after start succeeded, so a failed start leaves the manager able to start
		// again.
		recording = true;
		recordStartTime = System.currentTimeMillis();
		return true;
	}

	public synchronized void stopRecord() {
		recording = false;
		maxFileSize = 0;
		maxDuration = 0;
		recordStartTime = 0;
		recordStopTime = 0;
		if (null != recorder) {
			// stop can throw, for example when no data was recorded; the exception is swallowed so
			// release still runs.
			try {
				recorder.stop();
			} catch (Exception e) {
			}
			recorder.release();
			recorder = null;
		}
	}

	private MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {

		@Override
		public void onInfo(MediaRecorder mr, int what, int extra) {
			switch (what) {
			// Reaching the file-size limit is only logged; unlike the duration limit it does not
			// call stopRecord.
			case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
				Logger.error("UI.VideoRecorderManager",
						"media record info max file size reached. "
								+ maxFileSize);
				break;
			case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
				recordStopTime = System.currentTimeMillis();
				// stopRecord() resets the timestamps, so take the elapsed time first
				long elapsedSeconds = (recordStopTime - recordStartTime) / 1000;
				stopRecord();
				Logger.error("UI.VideoRecorderManager",
						"media record info max duration reached. "
								+ elapsedSeconds);
				break;
			case MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN:
				Logger.error("UI.VideoRecorderManager",
						"media record info unknown");
				break;
			default:
				break;
			}
		}
	};

	private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {

		@Override
		public void onError(MediaRecorder mr, int what, int extra) {
			switch (what) {
			case MediaRecorder.MEDIA_ERROR_SERVER_DIED:
				Logger.error("UI.VideoRecorderManager",
						"media record error server died");
				break;
			case MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN:
				Logger.error("UI.VideoRecorderManager", "media record error unknown");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Maps the wh argument, used as a rotation in degrees, to the orientation hint for the output:
	 * 0 gives 90 on the back camera and 270 on the front, 90 gives 180, 180 gives 270 back and 90
	 * front, 270 gives 0, and anything else gives 90.
	 */
	private int computeOrientation(int degree) {
		int orientation = 0;
		switch (degree) {
		case 0:
			orientation = CameraEngine.isBackCamera() ? 90 : 270;
			break;
		case 90:
			orientation = 180;
			break;
		case 180:
			orientation = CameraEngine.isBackCamera() ? 270 : 90;
			break;
		case 270:
			orientation = 0;
			break;
		default:
			orientation = 90;
			break;
		}
		return orientation;
	}
}
