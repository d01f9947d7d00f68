package fr.galmezo;

/**
 * Told when a trip's post (BackgroundPostDataTask) begins, on its background thread, and when it
 * has ended, on the UI thread.
 */
public interface ServiceStateListener {

	void onStarted();

	void onStopped();
}
