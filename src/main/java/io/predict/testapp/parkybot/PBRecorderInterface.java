package io.predict.testapp.parkybot;

/**
 * Receives the metrics {@link PBRecorder} sends once per recording.
 */
public interface PBRecorderInterface {

	void logSDKEventMetrics(SDKEventMetrics event);
}
