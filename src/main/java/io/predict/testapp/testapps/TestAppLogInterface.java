package io.predict.testapp.testapps;

/**
 * Receives the messages {@link TestAppLog#sendLog(String, boolean)} lets through.
 */
public interface TestAppLogInterface {

    void logMsg(String msg);
}
