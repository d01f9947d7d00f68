/*
 * Holds the SearchTracker values reported for one recording session.
 */
package io.predict.testapp.parkybot;

public class SDKEventMetrics {

	public long finalSearchStartTime;
	public long peekTime;
	public double finalScore;
}
