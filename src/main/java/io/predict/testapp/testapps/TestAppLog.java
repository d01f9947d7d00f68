/*
 * Process-wide logging switches and one listener that receives test-app log messages. The static
 * flags turn logging categories on or off. sendLog forwards a message only when its isType
 * argument is true and a listener is set.
 */
package io.predict.testapp.testapps;

/**
 * 테스트 앱에서 주요 데이터를 Log로 보여주기 위한 기능
 */
public class TestAppLog {
    /**
     * Static, so the instance setters below change them for the whole process; all start disabled.
     */
    public static boolean LOGGING_BASE = false;
    public static boolean LOGGING_ACTIVITY_RECOGNITION = false;
    public static boolean LOGGING_DETAIL = false;
    public static boolean LOGGING_WIFI = false;

    private TestAppLogInterface mTestSDKInterface;
    private static TestAppLog instance = null;

    private TestAppLog() {
    }

    public void setWifiLog(boolean enable){
        LOGGING_WIFI = enable;
    }

    public void setBaseLog(boolean enable){
        LOGGING_BASE = enable;
    }

    public void setDetailLog(boolean enable) { LOGGING_DETAIL = enable; }

    public void setActivityRecognitionLog(boolean enable){
        LOGGING_ACTIVITY_RECOGNITION = enable;
    }

    public static synchronized TestAppLog getInstance() {
        if (instance == null)
            instance = new TestAppLog();
        return instance;
    }

    public TestAppLogInterface getListener() {
        return mTestSDKInterface;
    }

    public void setListener(TestAppLogInterface logInterface) {
        this.mTestSDKInterface = logInterface;
    }

    /**
     * Creates the singleton if needed, so it works before getInstance is called. With no listener
     * the message is dropped, and exceptions thrown by the listener are printed rather than
     * propagated.
     */
    public static void sendLog(String msg, boolean isType){
        try{
            if(instance == null){
                instance = new TestAppLog();
            }
            if(isType && instance.mTestSDKInterface != null){
                instance.mTestSDKInterface.logMsg(msg);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
