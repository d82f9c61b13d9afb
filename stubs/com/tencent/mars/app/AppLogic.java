package com.tencent.mars.app;

/**
 * Stand-in for Tencent Mars's AppLogic, for running the app under Robolectric. The Java network
 * stack here asks the app for nothing through this callback (the client version and addresses are
 * set on StnLogic), so it is only kept.
 */
public class AppLogic {

    public interface ICallBack {
    }

    private static volatile ICallBack callBack;

    public static void setCallBack(ICallBack cb) {
        callBack = cb;
    }
}
