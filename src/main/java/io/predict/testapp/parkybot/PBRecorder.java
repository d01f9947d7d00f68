/*
 * Singleton that lets one metrics report be sent per recording session. startRecording enables
 * recording, clears the logged flag and resets the shared SearchTracker.
 * onSDKParkedEventOrFinishedRecording then copies the tracker's start time, peek time and score
 * into an SDKEventMetrics, resets the tracker and passes the event to the listener. It does this
 * at most once until startRecording is called again.
 */
package io.predict.testapp.parkybot;

import android.content.Context;

import io.predict.SdkController;
import io.predict.SearchTracker;

public class PBRecorder {

	private static PBRecorder mInstance = null;

	private boolean mIsRecordingEnabled = false;
	private boolean mIsSdkEventMetricsLogged = false;

	private PBRecorderInterface mRecorderInterface;

	private PBRecorder() {
	}

	/**
	 * Creates the instance on first use; synchronized so concurrent first calls get the same
	 * object.
	 */
	public static synchronized PBRecorder getInstance() {
		if (mInstance == null)
			mInstance = new PBRecorder();
		return mInstance;
	}

	/**
	 * Any exception from SdkController.reset is printed and swallowed, so callers never see the
	 * failure.
	 */
	public void resetTracker(Context c) {
		try {
			SdkController.reset(c);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clearing the logged flag here lets the next parked event or stop produce exactly one report
	 * for this session.
	 */
	public void startRecording() {
		mIsRecordingEnabled = true;
		mIsSdkEventMetricsLogged = false;
		SearchTracker.getInstance().reset();
	}

	/**
	 * Reports before disabling, because the report method does nothing once recording is off; if a
	 * parked event already reported, nothing is sent again.
	 */
	public void stopRecording() {
		onSDKParkedEventOrFinishedRecording();
		mIsRecordingEnabled = false;
	}

	public boolean isSdkEventMetricsLogged() {
		return mIsSdkEventMetricsLogged;
	}

	public void markSdkEventMetricsLogged() {
		mIsSdkEventMetricsLogged = true;
	}

	public boolean isRecordingEnabled() {
		return mIsRecordingEnabled;
	}

	public PBRecorderInterface getListener() {
		return mRecorderInterface;
	}

	public void setListener(PBRecorderInterface mRecorderInterface) {
		this.mRecorderInterface = mRecorderInterface;
	}

	public double getSearchPredictionValue() {
		return SearchTracker.getInstance().getScore();
	}

	/**
	 * Static so it can be called from an SDK event without first obtaining the recorder.
	 */
	public static void onSDKParkedEventOrFinishedRecording() {
		PBRecorder recorder = PBRecorder.getInstance();
		if (recorder.isRecordingEnabled()
				&& !recorder.isSdkEventMetricsLogged()) {
			// Marked before building the event, so any later call in the same session skips the
			// report.
			recorder.markSdkEventMetricsLogged();

			SDKEventMetrics event = new SDKEventMetrics();

			SearchTracker searchTracker = SearchTracker.getInstance();

			event.finalSearchStartTime = searchTracker.getStartTime();
			event.peekTime = searchTracker.getPeekTime();
			event.finalScore = searchTracker.getScore();

			// Reset after reading, so the next session starts from a fresh tracker.
			searchTracker.reset();

			// A listener must have been set with setListener beforehand, because the returned
			// value is used directly.
			recorder.getListener().logSDKEventMetrics(event);
		}
	}
}
