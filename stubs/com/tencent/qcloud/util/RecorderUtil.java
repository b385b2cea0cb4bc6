package com.tencent.qcloud.util;

import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Log;

/** Stand-in for the IM demo's RecorderUtil: records the microphone into a new cache file with MediaRecorder. */
public class RecorderUtil {
	private MediaRecorder recorder;
	private String filePath;
	private long startTime;
	private long timeInterval;

	public void startRecording() {
		filePath = FileUtil.getTempFile(FileUtil.FileType.AUDIO).getAbsolutePath();
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setOutputFile(filePath);
		startTime = SystemClock.elapsedRealtime();
		try {
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			Log.e("RecorderUtil", "record failed", e);
		}
	}

	public void stopRecording() {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stopped before any sound was taken
		}
		recorder.release();
		recorder = null;
		timeInterval = (SystemClock.elapsedRealtime() - startTime) / 1000;
	}

	/** Length of the last recording, in seconds. */
	public long getTimeInterval() {
		return timeInterval;
	}

	public String getFilePath() {
		return filePath;
	}
}
